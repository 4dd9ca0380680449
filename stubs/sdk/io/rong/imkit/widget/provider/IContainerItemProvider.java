// Stand-in for the Rong Cloud IM SDK, in-process.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

/**
 * Item providers of the kit's lists.
 */
public interface IContainerItemProvider {

    /**
     * Draws one kind of message content (named by the subclass's @ProviderTag) in the
     * conversation screen and summarises it for the conversation list.
     */
    abstract class MessageProvider<K extends MessageContent> {

        public abstract View newView(Context context, ViewGroup group);

        public abstract void bindView(View v, int position, K content, UIMessage message);

        public abstract Spannable getContentSummary(K data);

        public abstract void onItemClick(View view, int position, K content, UIMessage message);

        public abstract void onItemLongClick(View view, int position, K content, UIMessage message);

        /**
         * The push text of a message: its summary.
         */
        @SuppressWarnings("unchecked")
        public String getPushContent(Context context, UIMessage message) {
            Spannable summary = getContentSummary((K) message.getContent());
            return summary == null ? null : summary.toString();
        }
    }
}
