// Stand-in for the Rong Cloud IM SDK, in-process.
package io.rong.imlib.model;

import java.util.List;

/**
 * Who a message mentions (@): everybody, or the listed users.
 */
public class MentionedInfo {

    public enum MentionedType {
        ALL
    }

    private MentionedType type;
    private List<String> userIdList;
    private String mentionedContent;

    public MentionedInfo(MentionedType type, List<String> userIdList, String mentionedContent) {
        this.type = type;
        this.userIdList = userIdList;
        this.mentionedContent = mentionedContent;
    }

    public MentionedType getType() {
        return type;
    }

    public List<String> getMentionedUserIdList() {
        return userIdList;
    }

    public String getMentionedContent() {
        return mentionedContent;
    }
}
