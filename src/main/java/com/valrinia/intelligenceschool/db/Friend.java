/*
 * Friend entry built on UserInfoBean, whose id, name and portrait fields it reads directly, plus a
 * display name, status and sidebar letters. It can be passed in Intents and Bundles as a
 * Parcelable. writeToParcel writes six strings in a fixed order, and CREATOR reads them back in
 * that same order.
 */
package com.valrinia.intelligenceschool.db;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valrinia.intelligenceschool.widget.rongyun.pinyin.CharacterParser;

/**
 * 好友记录：编号、名称、备注名、头像、好友状态（"20" 已是好友）及侧边栏首字母
 */
public class Friend extends UserInfoBean implements Parcelable {

    private String displayName;

    private String status;

    private String letters;

    public Friend(String userId, String name, Uri portraitUri) {
        // The constructor stores a null Uri as an empty string, so portrait isn't null after
        // construction.
        super(userId, name, portraitUri == null ? "" : portraitUri.toString());
    }

    public String getUserId() {
        return id;
    }

    public Uri getPortraitUri() {
        // When no portrait was given, this returns an empty Uri rather than null.
        return Uri.parse(portrait);
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * 是否设置了备注名
     */
    public boolean isExitsDisplayName() {
        return !TextUtils.isEmpty(displayName);
    }

    public String getNameSpelling() {
        return CharacterParser.getInstance().getSpelling(name);
    }

    public String getDisplayNameSpelling() {
        return CharacterParser.getInstance().getSpelling(displayName);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLetters() {
        return letters;
    }

    public void setLetters(String letters) {
        this.letters = letters;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the reads in createFromParcel. Changing one without the
        // other would mix up the values.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(portrait);
        dest.writeString(displayName);
        dest.writeString(status);
        dest.writeString(letters);
    }

    public static final Creator<Friend> CREATOR = new Creator<Friend>() {
        @Override
        public Friend createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so these three reads get id, name and
            // portrait in that order.
            Friend friend = new Friend(source.readString(), source.readString(), Uri.parse(source.readString()));
            friend.displayName = source.readString();
            friend.status = source.readString();
            friend.letters = source.readString();
            return friend;
        }

        @Override
        public Friend[] newArray(int size) {
            return new Friend[size];
        }
    };
}
