// Stand-in for the Rong Cloud IM SDK, in-process.
package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * A group notification: operation ("Create", "Kicked" ...), JSON data and display text.
 */
@MessageTag("RC:GrpNtf")
public class GroupNotificationMessage extends MessageContent {
    private String operatorUserId;
    private String operation;
    private String data;
    private String message;

    public static GroupNotificationMessage obtain(String operatorUserId, String operation, String data, String message) {
        GroupNotificationMessage content = new GroupNotificationMessage();
        content.operatorUserId = operatorUserId;
        content.operation = operation;
        content.data = data;
        content.message = message;
        return content;
    }

    public String getOperation() {
        return operation;
    }

    public String getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(operatorUserId);
        dest.writeString(operation);
        dest.writeString(data);
        dest.writeString(message);
    }

    public static final Creator<GroupNotificationMessage> CREATOR = new Creator<GroupNotificationMessage>() {
        @Override
        public GroupNotificationMessage createFromParcel(Parcel source) {
            return obtain(source.readString(), source.readString(), source.readString(), source.readString());
        }

        @Override
        public GroupNotificationMessage[] newArray(int size) {
            return new GroupNotificationMessage[size];
        }
    };
}
