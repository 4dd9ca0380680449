// Stand-in for the Rong Cloud IM SDK, in-process.
package io.rong.imkit.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's conversations, kept up to date. A tap goes to the app's list behaviour
 * listener first, else opens the conversation.
 */
public class ConversationListFragment extends UriFragment {
    private ConversationListAdapter adapter;
    private final Runnable refresher = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    /**
     * The adapter drawing the rows; set before the fragment is shown.
     */
    public void setAdapter(ConversationListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        if (adapter == null) {
            adapter = new ConversationListAdapter(getActivity());
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UIConversation conversation = adapter.getItem(position);
                RongIM.ConversationListBehaviorListener listener = RongContext.getInstance().getConversationListBehaviorListener();
                if (listener == null || !listener.onConversationClick(getActivity(), view, conversation)) {
                    RongIM.getInstance().startConversation(getActivity(), conversation.getConversationType(),
                            conversation.getConversationTargetId(), conversation.getUIConversationTitle());
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                RongIM.ConversationListBehaviorListener listener = RongContext.getInstance().getConversationListBehaviorListener();
                if (listener != null) {
                    listener.onConversationLongClick(getActivity(), view, adapter.getItem(position));
                }
                return true;
            }
        });
        RongIMClient.getInstance().addStoreObserver(refresher);
        refresh();
        return listView;
    }

    @Override
    public void onDestroyView() {
        RongIMClient.getInstance().removeStoreObserver(refresher);
        super.onDestroyView();
    }

    private void refresh() {
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                List<UIConversation> rows = new ArrayList<UIConversation>();
                for (Conversation conversation : conversations) {
                    rows.add(UIConversation.obtain(conversation));
                }
                adapter.clear();
                adapter.addCollection(rows);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }
}
