// Stand-in for the Rong Cloud IM SDK, in-process.
package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * A voice message; the app only reads its object name.
 */
@MessageTag("RC:VcMsg")
public class VoiceMessage extends MessageContent {

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<VoiceMessage> CREATOR = new Creator<VoiceMessage>() {
        @Override
        public VoiceMessage createFromParcel(Parcel source) {
            return new VoiceMessage();
        }

        @Override
        public VoiceMessage[] newArray(int size) {
            return new VoiceMessage[size];
        }
    };
}
