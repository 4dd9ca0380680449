// Stand-in for the Rong Cloud IM SDK, in-process.
package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;

/**
 * A text message, with an optional extra (JSON the app reads).
 */
@MessageTag("RC:TxtMsg")
public class TextMessage extends MessageContent {
    private String content;
    private String extra;

    public static TextMessage obtain(String text) {
        TextMessage message = new TextMessage();
        message.content = text;
        return message;
    }

    public String getContent() {
        return content;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(extra);
        MentionedInfo info = getMentionedInfo();
        dest.writeInt(info == null ? 0 : 1);
        if (info != null) {
            dest.writeSerializable(info.getType());
            dest.writeStringList(info.getMentionedUserIdList());
            dest.writeString(info.getMentionedContent());
        }
    }

    public static final Creator<TextMessage> CREATOR = new Creator<TextMessage>() {
        @Override
        public TextMessage createFromParcel(Parcel source) {
            TextMessage message = obtain(source.readString());
            message.extra = source.readString();
            if (source.readInt() == 1) {
                MentionedInfo.MentionedType type = (MentionedInfo.MentionedType) source.readSerializable();
                ArrayList<String> userIds = source.createStringArrayList();
                message.setMentionedInfo(new MentionedInfo(type, userIds, source.readString()));
            }
            return message;
        }

        @Override
        public TextMessage[] newArray(int size) {
            return new TextMessage[size];
        }
    };
}
