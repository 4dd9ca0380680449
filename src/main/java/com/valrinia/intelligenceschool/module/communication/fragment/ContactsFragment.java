/*
 * Shows the logged-in user's friends sorted by pinyin. The list has a header row for the user, the
 * child list and group chats, plus a letter side bar for jumping and a search box for filtering.
 * loadFriends first shows any cached friends, then asks the server and hands the reply to
 * showFriends on the main thread. showFriends computes letters, sorts, rebuilds the adapter and
 * reapplies the current search text through filterFriends, which keeps filteredFriends and the
 * adapter in step. A local broadcast "action_friend_change" updates the cache for a deleted or
 * added friend and reloads the list; it is registered in initData and unregistered in onDestroy.
 */
package com.valrinia.intelligenceschool.module.communication.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.app.AppDataManager;
import com.valrinia.intelligenceschool.base.BaseFragment;
import com.valrinia.intelligenceschool.db.Friend;
import com.valrinia.intelligenceschool.module.communication.adapter.FriendAdapter;
import com.valrinia.intelligenceschool.module.absence.ui.ChildListActivity;
import com.valrinia.intelligenceschool.module.communication.ui.GroupListActivity;
import com.valrinia.intelligenceschool.module.communication.ui.UserDetailActivity;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.util.PreferenceUtils;
import com.valrinia.intelligenceschool.widget.rongyun.SelectableRoundedImageView;
import com.valrinia.intelligenceschool.widget.rongyun.pinyin.CharacterParser;
import com.valrinia.intelligenceschool.widget.rongyun.pinyin.PinyinComparator;
import com.valrinia.intelligenceschool.widget.rongyun.pinyin.SideBar;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Full sorted friend list last passed to showFriends; after showFriends it is never null,
     * because a null result is swapped for an empty list.
     */
    private List<Friend> friends;
    /**
     * Result of the last filterFriends call; item clicks read it while the search text has removed
     * the header row.
     */
    private List<Friend> filteredFriends;
    /**
     * Rebuilt on every showFriends call; filterFriends and the side bar listener use whichever
     * adapter is current.
     */
    private FriendAdapter adapter;
    private ListView listView;
    private TextView groupDialogText,noFriendText;
    private EditText searchEdit;
    private SideBar sideBar;
    private PinyinComparator pinyinComparator;
    private CharacterParser characterParser;
    /**
     * Inflated once in initViews, then added to or removed from the list as the search text
     * empties or fills, so ListView positions shift by one while it is shown.
     */
    private View headerView;
    private SelectableRoundedImageView avatarImage;
    private TextView nameText;
    private String loginId,loginNickname;
    /**
     * Bound to the main looper so API callbacks can post view updates onto the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private FriendChangeReceiver friendChangeReceiver;
    private LocalBroadcastManager broadcastManager;

    @Override
    protected int getLayoutId() {
        return R.layout.comunication_contacts_fragment;
    }

    @Override
    protected void initViews(View view) {
        searchEdit = ((EditText) findView(R.id.search));
        listView = ((ListView) findView(R.id.listview));
        noFriendText = (TextView) findView(R.id.show_no_friend);
        sideBar = ((SideBar) findView(R.id.sidrbar));
        groupDialogText = (TextView) findView(R.id.group_dialog);
        sideBar.setTextView(groupDialogText);

        // Inflated without a parent because addHeaderView attaches it to the list below.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.communication_item_contact_list_header, null);

        RelativeLayout chatroomLayout = (RelativeLayout) headerView.findViewById(R.id.re_chatroom);
        RelativeLayout childListLayout = (RelativeLayout) headerView.findViewById(R.id.rlChildList);
        RelativeLayout contactMeLayout = (RelativeLayout) headerView.findViewById(R.id.contact_me_item);
        avatarImage = (SelectableRoundedImageView) headerView.findViewById(R.id.contact_me_img);
        nameText = (TextView) headerView.findViewById(R.id.contact_me_name);

        // Must run after nameText and avatarImage are looked up, since it writes into both.
        loadLoginUser();

        listView.addHeaderView(headerView);
        // The empty-list text starts visible and is hidden by showFriends once friends arrive.
        noFriendText.setVisibility(View.VISIBLE);
        // 已连接时才显示自己
        if (RongIM.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            contactMeLayout.setVisibility(View.VISIBLE);
        } else {
            contactMeLayout.setVisibility(View.GONE);
        }
        contactMeLayout.setOnClickListener(this);
        childListLayout.setOnClickListener(this);
        chatroomLayout.setOnClickListener(this);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // getPositionForSection gives -1 when no friend has that letter. The header count
                // is added because ListView positions include header rows. Example: with one
                // header and the letter's first friend at adapter index 4, the list selects
                // position 5.
                if (position != -1) {
                    listView.setSelection(position + listView.getHeaderViewsCount());
                }

            }
        });
    }

    @Override
    protected void initData() {
        // An empty list and adapter are set first so the list has an adapter before loadFriends
        // delivers data; showFriends later replaces both.
        friends = new ArrayList<Friend>();

        FriendAdapter adapter = new FriendAdapter(getActivity(), friends);
        listView.setAdapter(adapter);
        filteredFriends = new ArrayList<Friend>();
        characterParser = CharacterParser.getInstance();
        pinyinComparator = PinyinComparator.getInstance();
        loadFriends();
        friendChangeReceiver = new FriendChangeReceiver();
        // Senders must use this exact action string, with an int extra "type" and a parcelable
        // extra "friend", for FriendChangeReceiver to act on them.
        IntentFilter intentFilter = new IntentFilter("action_friend_change");
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        broadcastManager.registerReceiver(friendChangeReceiver, intentFilter);
    }

    /**
     * 显示当前登录的用户
     */
    private void loadLoginUser() {
        // All three values default to an empty string when missing. The nickname is shown even
        // with an empty id, but the avatar is loaded only when an id exists.
        loginId = (String) PreferenceUtils.getValue(getActivity(), "loginid","");
        loginNickname = (String) PreferenceUtils.getValue(getActivity(),"loginnickname","");
        String loginPortrait = (String) PreferenceUtils.getValue(getActivity(),"loginPortrait","");

        nameText.setText(loginNickname);

        if(!TextUtils.isEmpty(loginId)) {
            UserInfo userInfo = new UserInfo(loginId, loginNickname, Uri.parse(loginPortrait));
            // The portrait URL is resolved by AppDataManager from the UserInfo built out of the
            // three stored values.
            String portraitUrl = AppDataManager.getInstance().getPortraitUri(userInfo);

            // The default avatar shows while loading and on failure; dontAnimate turns off Glide's
            // transition when the image lands.
            Glide.with(getActivity())
                    .load(portraitUrl)
                    .placeholder(R.drawable.communication_default_avater)
                    .error(R.drawable.communication_default_avater)
                    .dontAnimate()
                    .into(avatarImage);
        }
    }

    /**
     * 加载好友列表
     */
    private void loadFriends() {
        /**
         * 先从缓存中获取好友数据
         */
        final List<Friend> tempList = AppDataManager.getInstance()
                .getCachedFriends();
        // A null cache is skipped, so the screen keeps its current state until the server replies.
        if (tempList != null) {
            showFriends(tempList);
        }
        /**
         * 请求服务器获取好友数据来更新界面
         */
        AppDataManager.getInstance().requestFriends(new ApiCallback() {
            @Override
            public void onSuccess(final Object obj) {
                // Posting to the main-looper handler keeps showFriends on the main thread whatever
                // thread the callback arrives on.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        @SuppressWarnings("unchecked")
                        List<Friend> list = (List<Friend>) obj;
                        showFriends(list);
                    }
                });
            }
            @Override
            public void onError(Integer errorCode, final String msg) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed request shows an empty list with the no-friend text, replacing
                        // any cached friends shown before.
                        showFriends(null);
                    }
                });
            }
        });
    }

    /**
     * 显示好友列表
     *
     * @param list
     */
    private void showFriends(List<Friend> list) {
        if (friends != null&&friends.size()>=0) {
            friends.clear();
        }
        friends = list;
        // Letters are computed only for a non-empty list; a null or empty list shows the no-friend
        // text instead.
        if (friends != null && friends.size() > 0) {
            computeLetters();
            noFriendText.setVisibility(View.GONE);
        } else {
            noFriendText.setVisibility(View.VISIBLE);
        }
        // Null becomes a fresh empty list, so the sort, the adapter and later clicks never see
        // null.
        if (friends == null) {
            friends = new ArrayList<Friend>();
        }
        Collections.sort(friends, pinyinComparator);
        sideBar.setVisibility(View.VISIBLE);

        // A new adapter is built for each result. filterFriends then reapplies whatever is already
        // typed in the search box, so a refresh keeps the current filter.
        adapter = new FriendAdapter(getActivity(), friends);
        listView.setAdapter(adapter);
        filterFriends(searchEdit.getText().toString());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // While the header is shown (empty search), position 0 is the header, so positions
                // are offset by one into the full friends list. With the header removed, position
                // indexes filteredFriends directly. Example: tapping the third row under the
                // header gives position 3 and friends.get(2).
                if(listView.getHeaderViewsCount()>0){
                    Friend friend = friends.get(position-1);
                    openUserDetail(friend);
                }else {
                    Friend friend = filteredFriends.get(position);
                    openUserDetail(friend);
                }

            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Friend friend;
                // Uses the same position mapping as the click listener; returning true consumes
                // the long press.
                if (listView.getHeaderViewsCount() > 0) {
                    friend = friends.get(position - 1);
                } else {
                    friend = filteredFriends.get(position);
                }
                openUserDetail(friend);
                return true;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                filterFriends(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The header is shown only when the search box is empty, which keeps the click
                // listeners' position mapping in line with the visible rows.
                if(s.length()==0){
                    if(listView.getHeaderViewsCount()==0){
                        listView.addHeaderView(headerView);
                    }
                }else if(listView.getHeaderViewsCount()>0){
                    listView.removeHeaderView(headerView);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contact_me_item:
                // Without a stored login id there is no user to chat with, so the tap is ignored.
                if(TextUtils.isEmpty(loginId)){
                    return;
                }
                // Opens a private chat whose target is the logged-in user's own id.
                RongIM.getInstance().startPrivateChat(getActivity(), loginId, loginNickname);
                break;
            case R.id.rlChildList:
                startActivity(new Intent(getActivity(),ChildListActivity.class));
                break;
            case R.id.re_chatroom:
                startActivity(new Intent(getActivity(), GroupListActivity.class));
                break;
        }
    }


    /**
     * 好友名字拼音
     */
    private void computeLetters() {

        // Each friend takes letters from the display-name spelling when isExitsDisplayName is
        // true, otherwise from the name spelling.
        for (Friend friend : friends) {
            if (friend.isExitsDisplayName()) {
                friend.setLetters(getFirstLetter(friend
                        .getDisplayNameSpelling()));

            } else {
                friend.setLetters(getFirstLetter(friend.getNameSpelling()));
            }

        }

    }

    /**
     * 获取首字母
     *
     * @param name
     * @return
     */
    private String getFirstLetter(String name) {
        if (!TextUtils.isEmpty(name)) {
            char first = name.charAt(0);
            char c = first;

            // 小写字母转换为大写字母
            if (c >= 'a' && c <= 'z') {
                // 32 is the ASCII gap between lowercase and uppercase, so 'z' (122) becomes 'Z'
                // (90). For example, "zhang" gives "Zhang" and "Li" stays "Li".
                c -= 32;
            }
            // The rest of the name is kept as it is.
            return c + name.substring(1);
        }

        // A null or empty spelling gets "#" as its letters.
        return "#";
    }

    // 输入的字符与对方名字匹配
    private void filterFriends(String filterStr) {
        List<Friend> filterDateList = new ArrayList<Friend>();
        try {
            // An empty filter reuses the friends list itself, so every friend is shown and the
            // sort below reorders friends in place.
            if (TextUtils.isEmpty(filterStr)) {
                filterDateList = friends;
            } else {
                filterDateList.clear();
                for (Friend friendModel : friends) {
                    String name = friendModel.getName();
                    String displayName = friendModel.getDisplayName();
                    // A friend matches when the filter occurs anywhere in the name or begins its
                    // characterParser spelling. Friends with a display name may also match on that
                    // name the same way. Example: "li" matches a spelling that starts with "li"
                    // but not one that only contains "li" later.
                    if (!TextUtils.isEmpty(displayName)) {
                        if (name.contains(filterStr)
                                || characterParser.getSpelling(name)
                                .startsWith(filterStr)
                                || displayName.contains(filterStr)
                                || characterParser.getSpelling(displayName)
                                .startsWith(filterStr)) {
                            filterDateList.add(friendModel);
                        }
                    } else if (name.contains(filterStr)
                            || characterParser.getSpelling(name).startsWith(
                            filterStr)) {
                        filterDateList.add(friendModel);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 根据拼音进行排序
        Collections.sort(filterDateList, pinyinComparator);
        // Stored so clicks made with the header removed index the same list the adapter shows.
        filteredFriends = filterDateList;
        adapter.setFriends(filterDateList);
    }

    /**
     * 打开用户详情页
     *
     * @param friend
     */
    private void openUserDetail(Friend friend) {
        Intent intent = new Intent(getActivity(), UserDetailActivity.class);
        // UserDetailActivity receives type 2 and the Friend parcelable as extras.
        intent.putExtra("type", 2);
        intent.putExtra("friend", friend);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both may be null if the fragment is destroyed before initData ran.
        if (broadcastManager != null&&friendChangeReceiver!=null) {
            broadcastManager.unregisterReceiver(friendChangeReceiver);
        }
    }

    class FriendChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing type defaults to 1, so an intent without it is handled as a deletion.
            int type = intent.getIntExtra("type", 1);
            Friend friend = intent.getParcelableExtra("friend");
            switch (type) {
                case 1:// 删除
                    if (friend != null) {
                        AppDataManager.getInstance().deleteFriend(friend);
                    }
                    break;
                case 2:// 添加
                    if (friend != null) {
                        // Added friends are stored with status "20" before going into the cache.
                        friend.setStatus("20");
                        AppDataManager.getInstance().addFriend(friend);
                    }
                    break;
                default:
                    break;
            }
            try{
                // After the cache change the server is asked again, and on success loadFriends
                // reruns, which shows the cache and then requests once more. Reported errors and
                // thrown exceptions are both ignored and leave the list as it was.
                AppDataManager.getInstance().requestFriends(new ApiCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadFriends();
                            }
                        });
                    }

                    @Override
                    public void onError(Integer code, String msg) {

                    }
                });
            }catch (Exception e){

            }

        }
    }
}
