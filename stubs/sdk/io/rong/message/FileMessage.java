// Stand-in for the Rong Cloud IM SDK, in-process.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.File;

/**
 * A file message: the local file, its name, size and type, and the media URL once it has one.
 */
@MessageTag("RC:FileMsg")
public class FileMessage extends MessageContent {
    private Uri localPath;
    private Uri mediaUrl;
    private String name;
    private long size;
    private String type;

    /**
     * Name and size are read from the file the URI points at.
     */
    public static FileMessage obtain(Uri localUrl) {
        FileMessage message = new FileMessage();
        message.localPath = localUrl;
        if (localUrl != null) {
            message.name = localUrl.getLastPathSegment();
            if (localUrl.getPath() != null) {
                message.size = new File(localUrl.getPath()).length();
            }
        }
        return message;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Uri getMediaUrl() {
        return mediaUrl;
    }

    public String getName() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(localPath, flags);
        dest.writeParcelable(mediaUrl, flags);
        dest.writeString(name);
        dest.writeLong(size);
        dest.writeString(type);
    }

    public static final Creator<FileMessage> CREATOR = new Creator<FileMessage>() {
        @Override
        public FileMessage createFromParcel(Parcel source) {
            FileMessage message = new FileMessage();
            message.localPath = source.readParcelable(Uri.class.getClassLoader());
            message.mediaUrl = source.readParcelable(Uri.class.getClassLoader());
            message.name = source.readString();
            message.size = source.readLong();
            message.type = source.readString();
            return message;
        }

        @Override
        public FileMessage[] newArray(int size) {
            return new FileMessage[size];
        }
    };
}
