// Stand-in for the Rong Cloud IM SDK, in-process.
package io.rong.imlib.typingmessage;

/**
 * One user typing in a conversation, with the object name of what is being typed.
 */
public class TypingStatus {
    private String userId;
    private String typingContentType;
    private long sentTime;

    public TypingStatus(String userId, String typingContentType, long sentTime) {
        this.userId = userId;
        this.typingContentType = typingContentType;
        this.sentTime = sentTime;
    }

    public String getTypingContentType() {
        return typingContentType;
    }
}
