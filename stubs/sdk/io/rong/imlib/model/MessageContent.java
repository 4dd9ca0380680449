// Stand-in for the Rong Cloud IM SDK, in-process.
package io.rong.imlib.model;

import android.os.Parcelable;

/**
 * Body of a message. Each subclass carries @MessageTag and is Parcelable (writeToParcel + CREATOR).
 */
public abstract class MessageContent implements Parcelable {

    private MentionedInfo mentionedInfo;

    public MentionedInfo getMentionedInfo() {
        return mentionedInfo;
    }

    public void setMentionedInfo(MentionedInfo mentionedInfo) {
        this.mentionedInfo = mentionedInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
