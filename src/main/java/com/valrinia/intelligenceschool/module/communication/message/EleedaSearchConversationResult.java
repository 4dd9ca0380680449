/*
 * Bundle of a conversation with its target id, title and portrait address that can pass between
 * Activities as a Parcelable. Fields are filled through setters after the no-arg constructor.
 * writeToParcel and CREATOR write and read the four values in one fixed order, conversation first.
 */
package com.valrinia.intelligenceschool.module.communication.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.model.Conversation;

/**
 * 查找聊天记录的目标会话：会话、目标编号、标题、头像
 */
public class EleedaSearchConversationResult implements Parcelable {

    private Conversation conversation;

    private String targetId;

    private String title;

    private String portraitUri;

    public EleedaSearchConversationResult() {
    }

    public Conversation getConversation() {
        return conversation;
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPortraitUri(String portraitUri) {
        this.portraitUri = portraitUri;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so this returns 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order (conversation, targetId, title, portraitUri) must match the read order
        // in createFromParcel, or strings land in the wrong fields.
        dest.writeParcelable(conversation, flags);
        dest.writeString(targetId);
        dest.writeString(title);
        dest.writeString(portraitUri);
    }

    public static final Creator<EleedaSearchConversationResult> CREATOR = new Creator<EleedaSearchConversationResult>() {
        @Override
        public EleedaSearchConversationResult createFromParcel(Parcel source) {
            EleedaSearchConversationResult result = new EleedaSearchConversationResult();
            // Conversation's own class loader is passed so the parcel can resolve that library
            // class while unmarshalling.
            result.conversation = source.readParcelable(Conversation.class.getClassLoader());
            result.targetId = source.readString();
            result.title = source.readString();
            result.portraitUri = source.readString();
            return result;
        }

        @Override
        public EleedaSearchConversationResult[] newArray(int size) {
            return new EleedaSearchConversationResult[size];
        }
    };
}
