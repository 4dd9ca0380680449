/*
 * Lets the user pick people to add to a group or remove from it, depending on the
 * "isDeleteGroupMember" extra. loadCandidates fetches the group's members and, in add mode, the
 * friend list too, and showCandidates fills the list. Tapping a row toggles it in selectedFriends,
 * which the adapter reads to tick each checkbox. The confirm text in the title bar sends the
 * chosen ids and names to CommunicationApi, refreshes the member cache and returns the chosen
 * Friend objects under "newAddMember" or "deleteMember".
 */
package com.valrinia.intelligenceschool.module.communication.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.app.AppDataManager;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.db.Friend;
import com.valrinia.intelligenceschool.db.GroupMember;
import com.valrinia.intelligenceschool.module.communication.api.CommunicationApi;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.util.PreferenceUtils;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.dialog.LoadingDialog;
import com.valrinia.intelligenceschool.widget.rongyun.SelectableRoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择群成员：添加时列出不在群里的好友，删除时列出除自己以外的群成员；确定后提交服务器，
 * 以 newAddMember / deleteMember 返回所选成员
 */
public class SelectFriendsActivity extends BaseBackActivity {

    private ListView friendListView;
    private TextView emptyView;
    private boolean isDeleteGroupMember;
    private String groupId;
    private String groupName;
    /**
     * These are the rows on screen, and a list position indexes them. showCandidates replaces the
     * whole list.
     */
    private List<Friend> candidates = new ArrayList<Friend>();
    /**
     * Kept in tap order, so the ids and names sent on confirm follow that order.
     */
    private ArrayList<Friend> selectedFriends = new ArrayList<Friend>();
    private SelectAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_friends;
    }

    @Override
    protected void initView() {
        friendListView = (ListView) findView(R.id.lvFriends);
        emptyView = (TextView) findView(R.id.tvEmpty);
        // The right-hand text acts as the confirm button. The icon is made INVISIBLE rather than
        // GONE, so it still takes up its space.
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(R.string.text_confirm);
        ivRight.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initData() {
        errorLayout.setErrorType(4);
        isDeleteGroupMember = getIntent().getBooleanExtra("isDeleteGroupMember", false);
        groupId = getIntent().getStringExtra("GroupId");
        groupName = getIntent().getStringExtra("GroupName");
        tvCenter.setText(isDeleteGroupMember ? R.string.select_friends_delete_title : R.string.select_friends_add_title);

        adapter = new SelectAdapter(this);
        friendListView.setAdapter(adapter);
        friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap adds the row's friend, and a second tap removes it again. The refresh
                // redraws every checkbox from the selection.
                Friend friend = candidates.get(position);
                if (selectedFriends.contains(friend)) {
                    selectedFriends.remove(friend);
                } else {
                    selectedFriends.add(friend);
                }
                adapter.notifyDataSetChanged();
            }
        });

        loadCandidates();
    }

    /**
     * 先取群成员；删除时就是候选，添加时再取好友并去掉已在群里的
     */
    private void loadCandidates() {
        // Both modes start from the group's member list.
        AppDataManager.getInstance().fetchGroupMembers(groupId, new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                @SuppressWarnings("unchecked")
                final List<GroupMember> members = (List<GroupMember>) data;
                if (isDeleteGroupMember) {
                    // The user's own id comes from the "loginid" preference. The matching member
                    // is left out, so the user cannot pick themselves for removal.
                    String loginId = (String) PreferenceUtils.getValue(SelectFriendsActivity.this, "loginid", "");
                    List<Friend> list = new ArrayList<Friend>();
                    for (GroupMember member : members) {
                        if (!member.getUserId().equals(loginId)) {
                            // Members are wrapped as Friend objects, so both modes feed the same
                            // row and result type.
                            list.add(new Friend(member.getUserId(), member.getName(), member.getPortraitUri()));
                        }
                    }
                    showCandidates(list);
                    return;
                }
                // The friend request runs inside the member callback, so the member list is ready
                // for filtering.
                AppDataManager.getInstance().requestFriends(new ApiCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        @SuppressWarnings("unchecked")
                        List<Friend> friends = (List<Friend>) data;
                        List<Friend> list = new ArrayList<Friend>();
                        for (Friend friend : friends) {
                            // Example: with members a and b and friends b and c, only c becomes a
                            // candidate.
                            if (!isMember(members, friend.getUserId())) {
                                list.add(friend);
                            }
                        }
                        showCandidates(list);
                    }

                    @Override
                    public void onError(Integer code, String msg) {
                        // On an error only a toast is shown, and the list keeps its previous
                        // contents.
                        ToastHelper.showShortToast(msg);
                    }
                });
            }

            @Override
            public void onError(Integer code, String msg) {
                ToastHelper.showShortToast(msg);
            }
        });
    }

    /**
     * A linear scan that compares user ids exactly. It is called once per friend.
     */
    private boolean isMember(List<GroupMember> members, String userId) {
        for (GroupMember member : members) {
            if (member.getUserId().equals(userId)) {
                return true;
            }
        }
        return false;
    }

    private void showCandidates(List<Friend> list) {
        candidates = list;
        // The selection is cleared because earlier picks may not be in the new list.
        selectedFriends.clear();
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(candidates.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onRightTextClick(TextView view) {
        // Nothing is sent when nothing is selected.
        if (selectedFriends.isEmpty()) {
            ToastHelper.showShortToast(R.string.select_friends_none);
            return;
        }
        List<String> ids = new ArrayList<String>();
        List<String> names = new ArrayList<String>();
        // The names sent use getName, even though rows show the display name when one is set.
        for (Friend friend : selectedFriends) {
            ids.add(friend.getUserId());
            names.add(friend.getName());
        }
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMessage(getString(R.string.text_saving));
        dialog.show();
        // One callback serves both modes. Only the request below differs.
        ApiCallback callback = new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                dialog.dismiss();
                // 刷新群成员缓存
                AppDataManager.getInstance().fetchGroupMembers(groupId, null);
                Intent intent = new Intent();
                // The result key tells the caller which mode finished, and the value is the full
                // selection.
                intent.putExtra(isDeleteGroupMember ? "deleteMember" : "newAddMember", selectedFriends);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(Integer code, String msg) {
                dialog.dismiss();
                ToastHelper.showShortToast(msg);
            }
        };
        CommunicationApi api = new CommunicationApi();
        if (isDeleteGroupMember) {
            api.removeGroupMembers(ids, names, groupId, groupName, callback);
        } else {
            api.addGroupMembers(ids, names, groupId, groupName, callback);
        }
    }

    private class SelectAdapter extends BaseAdapter {

        private Context context;

        SelectAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return candidates.size();
        }

        @Override
        public Object getItem(int position) {
            return candidates.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.communication_select_friend_item, parent, false);
            }
            SelectableRoundedImageView avatarView = (SelectableRoundedImageView) convertView.findViewById(R.id.ivAvatar);
            TextView nameView = (TextView) convertView.findViewById(R.id.tvName);
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cbSelect);

            Friend friend = candidates.get(position);
            // A non-empty display name is shown; otherwise the plain name.
            nameView.setText(TextUtils.isEmpty(friend.getDisplayName()) ? friend.getName() : friend.getDisplayName());
            // The checkbox is worked out from the selection on every bind, so reused rows never
            // show a stale tick.
            checkBox.setChecked(selectedFriends.contains(friend));
            Glide.with(context)
                    .load(AppDataManager.getInstance().getPortraitUri(friend))
                    .placeholder(R.drawable.communication_default_avater)
                    .error(R.drawable.communication_default_avater)
                    .dontAnimate()
                    .into(avatarView);
            return convertView;
        }
    }
}
