// Stand-in for the Rong Cloud IM SDK, in-process.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * An image message: local, remote, thumbnail and media URIs.
 */
@MessageTag("RC:ImgMsg")
public class ImageMessage extends MessageContent {
    private Uri localUri;
    private Uri remoteUri;
    private Uri thumUri;
    private Uri mediaUrl;

    public ImageMessage() {
    }

    public void setLocalUri(Uri localUri) {
        this.localUri = localUri;
    }

    public void setRemoteUri(Uri remoteUri) {
        this.remoteUri = remoteUri;
    }

    public void setThumUri(Uri thumUri) {
        this.thumUri = thumUri;
    }

    public void setMediaUrl(Uri mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public Uri getMediaUrl() {
        return mediaUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(localUri, flags);
        dest.writeParcelable(remoteUri, flags);
        dest.writeParcelable(thumUri, flags);
        dest.writeParcelable(mediaUrl, flags);
    }

    public static final Creator<ImageMessage> CREATOR = new Creator<ImageMessage>() {
        @Override
        public ImageMessage createFromParcel(Parcel source) {
            ImageMessage message = new ImageMessage();
            message.localUri = source.readParcelable(Uri.class.getClassLoader());
            message.remoteUri = source.readParcelable(Uri.class.getClassLoader());
            message.thumUri = source.readParcelable(Uri.class.getClassLoader());
            message.mediaUrl = source.readParcelable(Uri.class.getClassLoader());
            return message;
        }

        @Override
        public ImageMessage[] newArray(int size) {
            return new ImageMessage[size];
        }
    };
}
