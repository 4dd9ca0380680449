// Stand-in for the Rong Cloud IM SDK, in-process.
package io.rong.imkit.model;

import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

/**
 * A conversation as one row of the conversation list.
 */
public class UIConversation {

    public enum UnreadRemindType {
        NO_REMIND, REMIND_ONLY, REMIND_WITH_COUNTING
    }

    private Conversation conversation;
    private String title;
    private UnreadRemindType unreadType = UnreadRemindType.REMIND_WITH_COUNTING;
    private boolean gathered;
    private int unread;

    /**
     * The title is the user's or group's name from the info cache, else the target id. A
     * conversation set to do-not-disturb marks its unread messages without a count.
     */
    public static UIConversation obtain(Conversation conversation) {
        UIConversation uiConversation = new UIConversation();
        uiConversation.conversation = conversation;
        uiConversation.unread = conversation.getUnreadMessageCount();
        if (conversation.getNotificationStatus() == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB) {
            uiConversation.unreadType = UnreadRemindType.REMIND_ONLY;
        }
        uiConversation.title = conversation.getTargetId();
        if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
            UserInfo user = RongUserInfoManager.getInstance().getUserInfo(conversation.getTargetId());
            if (user != null && user.getName() != null) {
                uiConversation.title = user.getName();
            }
        } else if (conversation.getConversationType() == Conversation.ConversationType.GROUP) {
            Group group = RongUserInfoManager.getInstance().getGroupInfo(conversation.getTargetId());
            if (group != null && group.getName() != null) {
                uiConversation.title = group.getName();
            }
        }
        return uiConversation;
    }

    /**
     * One row for all conversations of one type, shown with the latest of them (the first).
     */
    public static UIConversation obtainGathered(java.util.List<Conversation> conversations) {
        UIConversation uiConversation = new UIConversation();
        uiConversation.conversation = conversations.get(0);
        uiConversation.gathered = true;
        // The gathered title is a fixed Chinese string for system messages and the raw type name
        // otherwise, while the kit takes these titles from its string resources.
        uiConversation.title = uiConversation.getConversationType() == Conversation.ConversationType.SYSTEM
                ? "系统消息" : uiConversation.getConversationType().getName();
        for (Conversation conversation : conversations) {
            uiConversation.unread += conversation.getUnreadMessageCount();
        }
        return uiConversation;
    }

    public boolean getConversationGatherState() {
        return gathered;
    }

    public int getMentionedCount() {
        return gathered ? 0 : conversation.getMentionedCount();
    }

    public Conversation.ConversationType getConversationType() {
        return conversation.getConversationType();
    }

    public String getConversationTargetId() {
        return conversation.getTargetId();
    }

    public String getUIConversationTitle() {
        return title;
    }

    public MessageContent getMessageContent() {
        return conversation.getLatestMessage();
    }

    public String getConversationSenderId() {
        return conversation.getSenderUserId();
    }

    public int getUnReadMessageCount() {
        return unread;
    }

    public UnreadRemindType getUnReadType() {
        return unreadType;
    }

    public void setUnreadType(UnreadRemindType unreadType) {
        this.unreadType = unreadType;
    }
}
