/*
 * Custom message content carrying one text string. writeToParcel writes the string out, and
 * CREATOR rebuilds the message from it.
 */
package com.valrinia.intelligenceschool.module.communication.TestMessage;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 自定义融云文本消息，由 TestMessageProvider 展示
 */
@MessageTag("app:TestMsg")
public class TestMessage extends MessageContent {

    private String content;

    public TestMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only content is written, and createFromParcel reads that one string back. Adding a field
        // means changing both sides in the same order.
        dest.writeString(content);
    }

    /**
     * Parcelable requires this public static field named CREATOR.
     */
    public static final Creator<TestMessage> CREATOR = new Creator<TestMessage>() {
        @Override
        public TestMessage createFromParcel(Parcel source) {
            return new TestMessage(source.readString());
        }

        @Override
        public TestMessage[] newArray(int size) {
            return new TestMessage[size];
        }
    };
}
