// Stand-in for the Rong Cloud IM SDK, in-process.
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One conversation of the signed-in user: its target, latest message, unread count and settings.
 */
public class Conversation implements Parcelable {

    /**
     * Conversation types. Not Parcelable: intents carry it as a Serializable.
     */
    public enum ConversationType {
        /**
         * Only the codes 1 to 8 are defined in this stub. The SDK also has NONE (0) and
         * PUSH_SERVICE (9), so setValue turns those codes into PRIVATE here, where the SDK would
         * return their own types.
         */
        PRIVATE(1), DISCUSSION(2), GROUP(3), CHATROOM(4), CUSTOMER_SERVICE(5), SYSTEM(6),
        APP_PUBLIC_SERVICE(7), PUBLIC_SERVICE(8);

        private int value;

        ConversationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * The name used in conversation URIs, e.g. "private".
         */
        public String getName() {
            return name().toLowerCase();
        }

        /**
         * The type with this value; an unknown value gives PRIVATE.
         */
        public static ConversationType setValue(int code) {
            for (ConversationType type : values()) {
                if (type.value == code) {
                    return type;
                }
            }
            return PRIVATE;
        }
    }

    public enum ConversationNotificationStatus {
        DO_NOT_DISTURB, NOTIFY
    }

    private ConversationType conversationType;
    private String targetId;
    private boolean isTop;
    private int unreadMessageCount;
    private int mentionedCount;
    private ConversationNotificationStatus notificationStatus = ConversationNotificationStatus.NOTIFY;
    /**
     * The SDK class has getLatestMessageId and getObjectName. This stub keeps both values and
     * writes them to the parcel, but offers no getter for either.
     */
    private int latestMessageId;
    private MessageContent latestMessage;
    private String objectName;
    private String senderUserId;
    private long sentTime;

    public Conversation() {
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean isTop) {
        this.isTop = isTop;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    /**
     * Unread messages that mention the user (or everyone).
     */
    public int getMentionedCount() {
        return mentionedCount;
    }

    public void setMentionedCount(int mentionedCount) {
        this.mentionedCount = mentionedCount;
    }

    public ConversationNotificationStatus getNotificationStatus() {
        return notificationStatus;
    }

    public void setNotificationStatus(ConversationNotificationStatus notificationStatus) {
        this.notificationStatus = notificationStatus;
    }

    public void setLatestMessageId(int latestMessageId) {
        this.latestMessageId = latestMessageId;
    }

    public MessageContent getLatestMessage() {
        return latestMessage;
    }

    public void setLatestMessage(MessageContent latestMessage) {
        this.latestMessage = latestMessage;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(conversationType);
        dest.writeString(targetId);
        dest.writeInt(isTop ? 1 : 0);
        dest.writeInt(unreadMessageCount);
        dest.writeInt(mentionedCount);
        dest.writeSerializable(notificationStatus);
        dest.writeInt(latestMessageId);
        dest.writeParcelable(latestMessage, flags);
        dest.writeString(objectName);
        dest.writeString(senderUserId);
        dest.writeLong(sentTime);
    }

    public static final Creator<Conversation> CREATOR = new Creator<Conversation>() {
        @Override
        public Conversation createFromParcel(Parcel source) {
            Conversation conversation = new Conversation();
            conversation.conversationType = (ConversationType) source.readSerializable();
            conversation.targetId = source.readString();
            conversation.isTop = source.readInt() == 1;
            conversation.unreadMessageCount = source.readInt();
            conversation.mentionedCount = source.readInt();
            conversation.notificationStatus = (ConversationNotificationStatus) source.readSerializable();
            conversation.latestMessageId = source.readInt();
            conversation.latestMessage = source.readParcelable(Conversation.class.getClassLoader());
            conversation.objectName = source.readString();
            conversation.senderUserId = source.readString();
            conversation.sentTime = source.readLong();
            return conversation;
        }

        @Override
        public Conversation[] newArray(int size) {
            return new Conversation[size];
        }
    };
}
