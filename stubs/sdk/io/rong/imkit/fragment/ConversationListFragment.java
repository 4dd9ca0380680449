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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in user's conversations, kept up to date. The types its URI names "true"
 * (rong://&lt;package&gt;/conversationlist?system=true) are gathered into one row, whose tap reads
 * them and opens their sub-conversation list. Any other tap goes to the app's list behaviour
 * listener first, else opens the conversation.
 */
public class ConversationListFragment extends UriFragment {
    private ConversationListAdapter adapter;
    private final Map<Conversation.ConversationType, List<Conversation>> gatheredConversations =
            new HashMap<Conversation.ConversationType, List<Conversation>>();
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
                if (conversation.getConversationGatherState()) {
                    for (Conversation gathered : gatheredConversations.get(conversation.getConversationType())) {
                        RongIMClient.getInstance().clearMessagesUnreadStatus(gathered.getConversationType(), gathered.getTargetId(), null);
                    }
                    RongIM.getInstance().startSubConversationList(getActivity(), conversation.getConversationType());
                    return;
                }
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
        userId = RongIMClient.getInstance().getCurrentUserId();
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
        // Each store change rebuilds every row from the whole conversation list, and a failed
        // fetch leaves the old rows; the kit's own list updates rows one by one from its events.
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                List<UIConversation> rows = new ArrayList<UIConversation>();
                Map<Conversation.ConversationType, Integer> gatheredRows = new HashMap<Conversation.ConversationType, Integer>();
                gatheredConversations.clear();
                for (Conversation conversation : conversations) {
                    Conversation.ConversationType type = conversation.getConversationType();
                    if (getUri() == null || !"true".equals(getUri().getQueryParameter(type.getName()))) {
                        rows.add(UIConversation.obtain(conversation));
                        continue;
                    }
                    // 聚合行在该类型最新会话的位置
                    if (!gatheredRows.containsKey(type)) {
                        gatheredRows.put(type, rows.size());
                        gatheredConversations.put(type, new ArrayList<Conversation>());
                        rows.add(null);
                    }
                    gatheredConversations.get(type).add(conversation);
                }
                for (Map.Entry<Conversation.ConversationType, Integer> row : gatheredRows.entrySet()) {
                    rows.set(row.getValue(), UIConversation.obtainGathered(gatheredConversations.get(row.getKey())));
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
