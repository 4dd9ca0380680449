// Stand-in for the Rong Cloud IM SDK, in-process.
package io.rong.imkit.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import io.rong.imkit.R;
import io.rong.imkit.RongExtension;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * One conversation (URI rong://&lt;package&gt;/conversation/&lt;type&gt;?targetId=..): its stored
 * messages, kept up to date and marked read while shown, above the input bar.
 */
public class ConversationFragment extends UriFragment {
    private Conversation.ConversationType conversationType;
    private String targetId;
    private MessageListAdapter adapter;
    private RongExtension extension;
    /**
     * The user signed in when the screen was made (or first after); another user's sign-in
     * leaves it as it was.
     */
    private String userId;
    private final Runnable refresher = new Runnable() {
        @Override
        public void run() {
            String current = RongIMClient.getInstance().getCurrentUserId();
            if (userId == null) {
                userId = current;
            }
            if (userId != null && userId.equals(current)) {
                refresh();
            }
        }
    };

    public ConversationFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Uri uri = getUri();
        conversationType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        targetId = uri.getQueryParameter("targetId");
        Context context = getActivity();

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView listView = new ListView(context);
        listView.setId(R.id.rc_list);
        adapter = new MessageListAdapter(context);
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        extension = new RongExtension(context);
        extension.setConversation(this, conversationType, targetId);
        root.addView(extension);

        userId = RongIMClient.getInstance().getCurrentUserId();
        RongIMClient.getInstance().addStoreObserver(refresher);
        refresh();
        return root;
    }

    @Override
    public void onDestroyView() {
        RongIMClient.getInstance().removeStoreObserver(refresher);
        super.onDestroyView();
    }

    private void refresh() {
        // Each refresh here reloads every stored message of the conversation at once and drops any
        // error, while the kit's own screen loads history in pages.
        RongIMClient.getInstance().getHistoryMessages(conversationType, targetId, -1, Integer.MAX_VALUE,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        Collections.reverse(messages);
                        adapter.setMessages(messages);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
        RongIMClient.getInstance().clearMessagesUnreadStatus(conversationType, targetId, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        extension.onActivityPluginResult(requestCode, resultCode, data);
    }

    /**
     * Nothing of the fragment's own (a panel, a recording) to close on back.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Location sharing is not offered here.
     */
    public boolean isLocationSharing() {
        return false;
    }

    public void showQuitLocationSharingDialog(Activity activity) {
    }

    public void onWarningDialog(String msg) {
        new AlertDialog.Builder(getActivity()).setMessage(msg).setPositiveButton("确定", null).show();
    }

    /**
     * Read receipts are not drawn, so there is no state to open.
     */
    public void onReadReceiptStateClick(Message message) {
    }
}
