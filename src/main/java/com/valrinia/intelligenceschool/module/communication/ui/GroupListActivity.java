/*
 * Shows the user's group chats in a list with a count footer, a name filter, and a tap that opens
 * the group conversation. initData first shows any cached groups from AppDataManager, then asks it
 * to fetch groups and redraws on the main thread through handler when they arrive. Nothing happens
 * unless the Rong IM client is connected. showGroups builds the adapter and wires the click and
 * search listeners, and filterGroups narrows the adapter's list against the field groups. A
 * broadcast reloads everything through initData.
 */
package com.valrinia.intelligenceschool.module.communication.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.app.AppDataManager;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.db.Groups;
import com.valrinia.intelligenceschool.db.UserInfoBean;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.widget.rongyun.SelectableRoundedImageView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * @类描述： 群列表
 */
public class GroupListActivity extends BaseBackActivity {

    /**
     * Created as a field of the activity, so posted runnables run on the main thread; the fetch
     * callback uses it to touch views safely from its own thread.
     */
    private Handler handler = new Handler();
    private ListView groupListView;
    private TextView emptyView;
    private TextView groupCountView;
    private EditText searchInput;
    private GroupListAdapter adapter;
    /**
     * The full, unfiltered list; filterGroups searches this and never the adapter's current
     * subset.
     */
    private List<Groups> groups;

    /**
     * Registered in initView and unregistered in onDestroy; it only reruns initData.
     */
    private GroupListReceiver receiver;


    @Override
    protected void initView() {
        groupListView = (ListView) findView(R.id.group_listview);
        emptyView = (TextView) findView(R.id.show_no_group);
        searchInput = (EditText) findView(R.id.group_search);
        groupCountView = (TextView) findView(R.id.foot_group_size);

        receiver = new GroupListReceiver();
        // Only broadcasts with the action update_group_list whose sender holds the permission
        // passed below are delivered, and each one triggers a full reload.
        IntentFilter filter = new IntentFilter("update_group_list");
        //第三个参数用于权限验证
        registerReceiver(receiver, filter, "com.eleeda.define.permission.broadcast.receiver", null);
    }

    @Override
    protected void initData() {
        tvCenter.setText(R.string.group);
        errorLayout.setErrorType(4);
        // When the IM client is not connected, no fetch is made and the views stay as the layout
        // drew them.
        if (isConnected()) {

            // Cached groups are drawn first so the screen fills before the network reply; a null
            // cache skips this and waits for the fetch.
            groups = AppDataManager.getInstance().getGroups();
            if (groups != null) {
                showGroups(groups);
            }

            try {
                AppDataManager.getInstance().fetchGroups(new ApiCallback() {
                    @Override
                    public void onSuccess(final Object data) {
                        // The callback may arrive off the main thread, so the view update is
                        // posted to handler.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                groups = (List) data;
                                showGroups(groups);
                            }
                        });
                    }

                    @Override
                    public void onError(Integer errorCode, String errorMessage) {

                    }

                });
            } catch (Exception e) {
            }


        }
    }

    /**
     * 显示列表
     */
    private void showGroups(List<Groups> groups) {
        // Replaces the field even when the new list is null or empty, so later filtering works on
        // the latest data.
        this.groups = groups;
        // A fresh adapter is built on each call, which drops any filtered list the old adapter
        // held; a null or empty list shows only the empty-state text and hides the list and count.
        if (groups != null && groups.size() > 0) {
            adapter = new GroupListAdapter(this, groups);
            groupListView.setAdapter(adapter);
            emptyView.setVisibility(View.GONE);
            groupCountView.setVisibility(View.VISIBLE);
            groupListView.setVisibility(View.VISIBLE);

            groupCountView.setText(getString(R.string.ac_group_list_group_number, groups.size()));

            // The item is read from the adapter, not from groups, so a tap on a filtered list
            // opens the group at that filtered position.
            groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Groups group = (Groups) adapter.getItem(position);
                    Intent intent = new Intent(GroupListActivity.this, CommunicationActivity.class);
                    intent.putExtra("targetId", group.getGroupsId());
                    // CommunicationActivity receives the target id, the GROUP conversation type
                    // and the group name as its title.
                    intent.putExtra("mConversationType", Conversation.ConversationType.GROUP);
                    intent.putExtra("title", group.getName());
                    startActivity(intent);
                }
            });

            searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Runs on each keystroke; the filter is recomputed from the full list every
                    // time rather than from the previous result.
                    filterGroups(s.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });


        } else {
            emptyView.setVisibility(View.VISIBLE);
            groupListView.setVisibility(View.GONE);
            groupCountView.setVisibility(View.GONE);
        }
    }

    /**
     * 过滤列表
     */
    private void filterGroups(String value) {
        List<Groups> groupsList = new ArrayList<>();

        // Empty text hands the adapter the full list itself, so the count returns to the total.
        if (TextUtils.isEmpty(value)) {
            groupsList = groups;
        } else {
            for (Groups group : groups) {
                // Plain String.contains, so matching is case-sensitive and may hit anywhere in the
                // name: the query "ab" keeps "Cabin" but drops "ABC".
                if (group.getName().contains(value)) {
                    groupsList.add(group);
                }
            }
        }
        // The adapter swaps its list and redraws; the footer shows the filtered size, so 2 matches
        // out of 5 groups shows 2.
        adapter.updateGroups(groupsList);
        groupCountView.setText(getString(R.string.ac_group_list_group_number, groupsList.size()));
    }

    /**
     * 返回键
     */
    @Override
    public void onBackPressed() {
        // Finishes explicitly before the default back handling runs.
        GroupListActivity.this.finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because the receiver is only created in initView.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    private boolean isConnected() {
        // Checks the Rong IM connection state rather than just device network, so the list loads
        // only once the IM client is connected.
        return RongIM.getInstance().getCurrentConnectionStatus() ==
                RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED;
    }


    class GroupListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            initData();
        }
    }

    /**
     * Holds its own list reference, which updateGroups swaps for filter results while the activity
     * keeps the full list.
     */
    class GroupListAdapter extends BaseAdapter {

        private Context context;
        private List<Groups> groups;

        public GroupListAdapter(Context context, List<Groups> groups) {
            this.context = context;
            this.groups = groups;
        }

        public void updateGroups(List<Groups> groups) {
            this.groups = groups;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return (groups != null) ? groups.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for a null list or for positions at or past the end instead of
            // throwing.
            return groups == null ? null : (position >= groups.size() ? null : groups.get(position));
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they change whenever the filter changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Groups group = groups.get(position);
            ViewHolder holder = null;

            // View-holder recycling: a row is inflated and its child views looked up only when no
            // recycled view is offered; otherwise the holder stored in the tag is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.communication_group_item_new, parent, false);

                holder.nameView = (TextView) convertView.findViewById(R.id.groupname);
                holder.avatarView = (SelectableRoundedImageView) convertView.findViewById(R.id.groupuri);
                holder.idView = (TextView) convertView.findViewById(R.id.group_id);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameView.setText(group.getName());

            // The group is cast to UserInfoBean to get its portrait uri from AppDataManager; Glide
            // shows the default chatroom image while loading and when loading fails, and
            // dontAnimate skips the fade-in.
            String groupImagePath = AppDataManager.getInstance().getPortraitUri((UserInfoBean) group);
            Glide.with(GroupListActivity.this).load(groupImagePath).dontAnimate().placeholder(R.drawable.communication_default_chatroom).error(R.drawable.communication_default_chatroom).into(holder.avatarView);

            return convertView;
        }

        /**
         * Caches a row's child views so rebinding a recycled row avoids repeated findViewById
         * calls.
         */
        class ViewHolder {
            TextView nameView;
            SelectableRoundedImageView avatarView;
            TextView idView;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_list;
    }
}
