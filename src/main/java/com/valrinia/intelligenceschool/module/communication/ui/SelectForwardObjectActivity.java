/*
 * Lets the user pick a contact to receive either a forwarded chat message or content shared in
 * from another app, then sends it to that contact as a RongIM private-conversation message and
 * closes. initView builds the list, a clickable header row and the letter sidebar, and registers a
 * broadcast receiver; initData reads the intent extras, and parseShareIntent turns shared text,
 * file or image URIs into Message objects. loadFriends fetches contacts asynchronously and hands
 * them to showFriends on the main thread, which sorts them and wires up item clicks and search. A
 * tap on a contact goes through forwardTo to sendMessageToFriend and finishes the screen. The
 * group row instead passes the same extras on to SelectForwardGroupActivity.
 */
package com.valrinia.intelligenceschool.module.communication.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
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
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.db.Friend;
import com.valrinia.intelligenceschool.module.communication.adapter.FriendAdapter;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.util.PreferenceUtils;
import com.valrinia.intelligenceschool.util.MediaUtils;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.rongyun.SelectableRoundedImageView;
import com.valrinia.intelligenceschool.widget.rongyun.pinyin.CharacterParser;
import com.valrinia.intelligenceschool.widget.rongyun.pinyin.PinyinComparator;
import com.valrinia.intelligenceschool.widget.rongyun.pinyin.SideBar;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectForwardObjectActivity extends BaseBackActivity implements View.OnClickListener {

    private EditText searchEdit;
    private ListView listView;
    private TextView noFriendText;
    //可点击的列表头
    private View headerView;

    /**
     * Full contact list; replaced outright by showFriends and also read by the click listeners
     * whenever the header is shown.
     */
    private List<Friend> friends;
    /**
     * Result of the latest search, read by the click listeners while the header is hidden; it
     * stays empty until the first filterFriends call.
     */
    private List<Friend> filteredFriends;

    /**
     * Main-looper handler used to move the friend-request callbacks onto the UI thread before any
     * view is touched.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Created in showFriends, so it is null until the first friend response arrives; the sidebar
     * and search both dereference it.
     */
    private FriendAdapter friendAdapter;
    private SideBar sideBar;
    private TextView groupDialog;
    private PinyinComparator pinyinComparator;
    private CharacterParser characterParser;
    private FinishReceiver finishReceiver;

    private String loginId;
    private String loginNickname;

    /**
     * Message sent when no shared batch applies: taken from the "message" extra, replaced by a
     * fresh private message for shares, and set to null when a shared file path falls inside the
     * app data directory.
     */
    private Message forwardMessage;
    //当前登陆用户
    private TextView nameText;
    private SelectableRoundedImageView avatarImage;

    /**
     * Batch used for image shares; it is built in parseShareIntent and overwrites whatever the
     * "messages" extra supplied.
     */
    private ArrayList<Message> shareMessages;
    private boolean isShare;//判断是否是系统分享过来的数据
    private boolean isFile;//是否是文件
    private String shareType;//MIME 类型
    private String shareUri;//分享 Uri
    private String shareImageUri;//分享 Image Uri, 若是多张图片会用,拼接
    private String shareAction;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_forward_object;
    }

    @Override
    protected void initView() {
        searchEdit = (EditText) findView(R.id.search);
        listView = (ListView) findView(R.id.listview);
        noFriendText = (TextView) findView(R.id.show_no_friend);
        sideBar = (SideBar) findView(R.id.sidrbar);
        groupDialog = (TextView) findView(R.id.group_dialog);
        sideBar.setTextView(groupDialog);
        // A null parent means the header's root layout params are not applied from a container.
        headerView = LayoutInflater.from(this).inflate(
                R.layout.communication_item_select_friend_list_header, null);
        RelativeLayout reChatRoom = (RelativeLayout) headerView.findViewById(R.id.re_chatroom);
        RelativeLayout reMe = (RelativeLayout) headerView.findViewById(R.id.contact_me_item);
        avatarImage = (SelectableRoundedImageView) headerView.findViewById(R.id.contact_me_img);
        nameText = (TextView) headerView.findViewById(R.id.contact_me_name);
        loadLoginUser();

        // The header must be added before any adapter is set and it shifts item positions by one,
        // which the item listeners correct for.
        listView.addHeaderView(headerView);
        noFriendText.setVisibility(View.VISIBLE);
        if(RongIM.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED){
            reMe.setVisibility(View.GONE);
        } else {
            reMe.setVisibility(View.GONE);
        }
        reMe.setOnClickListener(this);
        reChatRoom.setOnClickListener(this);
        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // The adapter reports -1 when no contact sorts under the touched letter, in which
                // case the list is not scrolled.
                int position = friendAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    // Adding the header count turns the adapter position into a ListView position;
                    // for example, adapter position 5 with one header selects row 6.
                    listView.setSelection(position + listView.getHeaderViewsCount());
                }

            }
        });
        // This receiver closes this screen when an "action_select_forward_group" broadcast
        // arrives; the sender must hold the named permission, and onDestroy unregisters it.
        finishReceiver = new FinishReceiver();
        IntentFilter intentFilter = new IntentFilter("action_select_forward_group");
        registerReceiver(finishReceiver, intentFilter, "com.eleeda.define.permission.broadcast.receiver", null);
    }

    @Override
    protected void initData() {
        tvCenter.setText("发送到");
        errorLayout.setErrorType(4);
        // Forwarding within the app supplies a Parcelable message here; parseShareIntent replaces
        // it for shares from outside.
        this.forwardMessage = getIntent().getParcelableExtra("message");
        this.shareMessages = (ArrayList<Message>) getIntent().getSerializableExtra("messages");
        this.isShare = getIntent().getBooleanExtra("is_share", false);

        friends = new ArrayList<>();
        // A placeholder adapter on an empty list so the ListView has content until showFriends
        // installs the real adapter.
        FriendAdapter adapter = new FriendAdapter(SelectForwardObjectActivity.this, friends);
        listView.setAdapter(adapter);

        filteredFriends = new ArrayList<>();
        characterParser = CharacterParser.getInstance();
        pinyinComparator = PinyinComparator.getInstance();

        parseShareIntent();
        // Shares must be parsed before the friend request returns, because the click listeners
        // installed by showFriends read the prepared messages.
        loadFriends();
    }

    /**
     * 解析分享数据
     */
    private void parseShareIntent() {
        this.isShare = getIntent().getBooleanExtra("is_share", false);
        if (isShare) {
            isFile = getIntent().getBooleanExtra("is_file", false);
            shareType = getIntent().getStringExtra("shareType");
            shareUri = getIntent().getStringExtra("shareUri");
            shareImageUri = getIntent().getStringExtra("shareImageUri");
            shareAction = getIntent().getStringExtra("shareAction");

            // A private-conversation message with no target yet; sendMessageToFriend fills in the target
            // and sender for each recipient.
            forwardMessage = Message.obtain(null, Conversation.ConversationType.PRIVATE, null);
            forwardMessage.setConversationType(Conversation.ConversationType.PRIVATE);
            // For an image share, shareImageUri can hold several comma-joined URIs, and shareUri
            // is used when it is empty; each URI becomes its own ImageMessage.
            if (shareType != null && shareType.startsWith("image/")) {
                if (TextUtils.isEmpty(shareImageUri)) {
                    shareImageUri = shareUri;
                }
                String[] imageList = shareImageUri.split(",");

                shareMessages = new ArrayList<>();
                for (String imageUri : imageList) {
                    String imagePath;
                    // A content: URI is resolved to a file path through MediaUtils; any other
                    // string is used directly as a path.
                    if (imageUri != null && imageUri.startsWith("content:")) {
                        imagePath = MediaUtils.getFilePathFromUri(this, Uri.parse(imageUri));
                    } else {
                        imagePath = imageUri;
                    }
                    // Images inside the app's own data directory are skipped, so the batch can end
                    // up empty, and forwardTo then finishes without sending.
                    if (isInsideDataDir(imagePath)) {
                        continue;
                    }
                    Message message = Message.obtain(null, Conversation.ConversationType.PRIVATE, null);
                    message.setConversationType(Conversation.ConversationType.PRIVATE);
                    ImageMessage imageMessage = new ImageMessage();
                    // The local, remote, thumbnail and media URIs all point at the same local
                    // file; sendMessageToFriend routes images whose media URL is not http through
                    // the media-upload call.
                    imageMessage.setLocalUri(Uri.fromFile(new File(imagePath)));
                    imageMessage.setRemoteUri(Uri.fromFile(new File(imagePath)));
                    imageMessage.setThumUri(Uri.fromFile(new File(imagePath)));
                    imageMessage.setMediaUrl(Uri.fromFile(new File(imagePath)));
                    message.setContent(imageMessage);
                    // The object name is what sendMessageToFriend matches against to choose the
                    // send path.
                    message.setObjectName("RC:ImgMsg");
                    shareMessages.add(message);
                }
            } else if ("text/plain".equals(shareType) && !isFile) {
                // For a plain-text share the text itself arrives in shareUri and becomes the
                // message body.
                TextMessage textMessage = TextMessage.obtain(shareUri);
                forwardMessage.setContent(textMessage);
                forwardMessage.setObjectName("RC:TxtMsg");
            } else if ("*/*".equals(shareType) || shareUri.startsWith("file:")) {
                // The URI is decoded before parsing, so percent-escaped characters in the path are
                // compared and sent in their decoded form.
                Uri fileUri = Uri.parse(Uri.decode(shareUri));
                String scheme = fileUri.getScheme();
                // Only scheme-less or file: URIs are checked against the data directory. A hit
                // clears forwardMessage, and sendMessageToFriend then sends nothing.
                if ((scheme == null || "file".equalsIgnoreCase(scheme)) && isInsideDataDir(fileUri.getPath())) {
                    forwardMessage = null;
                    return;
                }
                FileMessage fileMessage = FileMessage.obtain(fileUri);
                String fileType = shareUri.substring(shareUri.lastIndexOf(".") + 1);
                if (!TextUtils.isEmpty(fileType)) {
                    fileMessage.setType(fileType);
                }
                forwardMessage.setContent(fileMessage);
                forwardMessage.setObjectName("RC:FileMsg");
            }
        }
    }

    /**
     * Canonical paths resolve symlinks and ".." segments before the prefix test, so a path such as
     * dataDir/../data/x compares as where it really points; an empty path returns false.
     */
    private boolean isInsideDataDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String canonical = new File(path).getCanonicalPath();
            // The separator suffix keeps a sibling directory whose name only starts with the data
            // directory's name from matching.
            return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // When canonicalizing fails, the path is treated as inside the data directory, so
            // callers skip it.
            return true;
        }
    }

    /**
     * Reads the logged-in user's id, nickname and portrait from preferences to fill the header
     * row; the avatar is loaded only when an id is stored.
     */
    private void loadLoginUser() {
        loginId = (String) PreferenceUtils.getValue(this, "loginid", "");
        loginNickname = (String) PreferenceUtils.getValue(this, "loginnickname", "");
        String loginPortrait = (String) PreferenceUtils.getValue(this, "loginPortrait", "");
        nameText.setText(loginNickname);
        if (!TextUtils.isEmpty(loginId)) {
            UserInfo user = new UserInfo(loginId, loginNickname, Uri.parse(loginPortrait));
            // The portrait URI is resolved through AppDataManager from the stored fields; Glide
            // falls back to the default avatar for a placeholder or an error.
            String portraitUri = AppDataManager.getInstance().getPortraitUri(user);
            Glide.with(this).load(portraitUri).placeholder(R.drawable.communication_default_avater)
                    .error(R.drawable.communication_default_avater).dontAnimate().into(avatarImage);
        }
    }

    private void loadFriends() {
        // Both outcomes post to the main handler so showFriends always runs on the UI thread
        // whichever thread the callback used.
        AppDataManager.getInstance().requestFriends(new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                final List<Friend> friendList = (List<Friend>) data;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showFriends(friendList);
                    }
                });
            }

            @Override
            public void onError(Integer code, String msg) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On error, showFriends receives null and the screen shows the empty-list
                        // text with no contacts.
                        showFriends(null);
                    }
                });
            }
        });
    }


    /**
     * Installs a new contact list; null is replaced by an empty list, and letters are computed
     * only when there is at least one contact.
     */
    private void showFriends(List<Friend> data) {
        if (friends != null && friends.size() >= 0) {
            friends.clear();
        }
        // The incoming list is used directly rather than copied, so later sorting reorders the
        // caller's list.
        friends = data;
        if (friends == null) {
            friends = new ArrayList<>();
        }
        if (friends != null && friends.size() > 0) {
            computeLetters();
            noFriendText.setVisibility(View.GONE);
        } else {
            noFriendText.setVisibility(View.VISIBLE);
        }
        // 根据a-z进行排序源数据
        Collections.sort(friends, pinyinComparator);

        sideBar.setVisibility(View.VISIBLE);
        // This replaces the placeholder adapter from initData; the sidebar listener uses this
        // instance.
        friendAdapter = new FriendAdapter(SelectForwardObjectActivity.this, friends);
        listView.setAdapter(friendAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
                // The header is present only while the search box is empty, so a header means the
                // full list with a one-row offset; without it, pos indexes the filtered list
                // directly.
                if (listView.getHeaderViewsCount() > 0) {
                    Friend friend = friends.get(pos - 1);
                    forwardTo(friend);
                } else {
                    forwardTo(filteredFriends.get(pos));
                }
            }
        });
        // A long press forwards exactly like a tap and returns true so no further handling of the
        // gesture occurs.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long dd) {
                Friend friend;
                if (listView.getHeaderViewsCount() > 0) {
                    friend = friends.get(pos - 1);
                } else {
                    friend = filteredFriends.get(pos);
                }
                forwardTo(friend);
                return true;
            }
        });
        //设置搜索
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs on every edit, and afterTextChanged then hides or restores the
                // header to match.
                filterFriends(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Removing the header while searching keeps ListView positions equal to indices in
                // filteredFriends.
                if (s.length() != 0) {
                    if (listView.getHeaderViewsCount() > 0) {
                        listView.removeHeaderView(headerView);
                    }
                } else {
                    if (listView.getHeaderViewsCount() == 0) {
                        listView.addHeaderView(headerView);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the group row is handled here; the self row gets this listener but is hidden in
        // initView.
        int id = view.getId();
        if (id == R.id.re_chatroom) {
            //选择群
            Intent intentSelectForwardGroup = new Intent(this, SelectForwardGroupActivity.class);
            intentSelectForwardGroup.putExtra("is_share", isShare);
            intentSelectForwardGroup.putExtra("is_file", isFile);
            intentSelectForwardGroup.putExtra("shareType", shareType);
            intentSelectForwardGroup.putExtra("shareUri", shareUri);
            intentSelectForwardGroup.putExtra("shareImageUri", shareImageUri);
            intentSelectForwardGroup.putExtra("shareAction", shareAction);
            // The group screen receives the raw share fields as well as forwardMessage, so it can
            // rebuild shared content itself.
            intentSelectForwardGroup.putExtra("message", forwardMessage);
            startActivity(intentSelectForwardGroup);
        }
    }

    /**
     * Stores on each contact the spelling of the display name when one exists, otherwise of the
     * name, with its first character upper-cased; the comparator and sidebar use this value.
     */
    private void computeLetters() {
        for (Friend friend : friends) {
            if (friend.isExitsDisplayName()) {
                String displayName = friend.getDisplayNameSpelling();
                friend.setLetters(firstLetterOf(displayName));
            } else {
                String name = friend.getNameSpelling();
                friend.setLetters(firstLetterOf(name));
            }
        }
    }

    /**
     * Upper-cases only an ASCII first character and keeps the rest, for example "zhangsan" becomes
     * "Zhangsan"; an empty or null name gives "#".
     */
    private String firstLetterOf(String name) {
        if (!TextUtils.isEmpty(name)) {
            char c = name.charAt(0);
            char upper = c;
            if (c >= 'a' && c <= 'z') {
                // Subtracting 32 maps ASCII lowercase to uppercase: 'z' (122) becomes 'Z' (90).
                upper = (char) (c - 32);
            }
            return String.valueOf(upper) + name.substring(1);
        }
        return "#";
    }

    /**
     * 为ListView填充数据
     */
    private void filterFriends(String filterStr) {
        List<Friend> filterDateList = new ArrayList<>();
        try {
            if (TextUtils.isEmpty(filterStr)) {
                // An empty query reuses the full list itself, not a copy, so the header-less click
                // path and the full list then share one object.
                filterDateList = friends;
            } else {
                filterDateList.clear();
                for (Friend friend : friends) {
                    String name = friend.getName();
                    String displayName = friend.getDisplayName();
                    if (!TextUtils.isEmpty(displayName)) {
                        if (name.contains(filterStr) || characterParser.getSpelling(name).startsWith(filterStr)
                                || displayName.contains(filterStr) || characterParser.getSpelling(displayName).startsWith(filterStr)) {
                            filterDateList.add(friend);
                        }
                    } else {
                        if (name.contains(filterStr) || characterParser.getSpelling(name).startsWith(filterStr)) {
                            filterDateList.add(friend);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        filteredFriends = filterDateList;
        // Only the adapter's data changes here; the adapter instance stays, so the sidebar keeps
        // working on it.
        friendAdapter.setFriends(filterDateList);
    }

    /**
     * Sends the pending content to one contact and always finishes the screen.
     */
    private void forwardTo(Friend friend) {
        if (isShare) {
            // Cleared after sending so the shared batch goes out at most once while images still
            // take the media path. An empty batch sends nothing.
            if (shareMessages != null && shareMessages.size() > 0) {
                for (Message message : shareMessages) {
                    sendMessageToFriend(message, friend);
                }
                isShare = false;
                finish();
                ToastHelper.showShortToast("已发送");
                return;
            }
            // When shareMessages is null, as for text and file shares, control falls through and
            // forwardMessage is sent.
            isShare = false;
            if (shareMessages != null) {
                finish();
                return;
            }
        }
        // For an in-app forward this is the message from the intent; a null message makes the call
        // send nothing, yet the screen still finishes and shows the sent toast.
        sendMessageToFriend(forwardMessage, friend);
        finish();
        ToastHelper.showShortToast("已发送");
    }

    /**
     * The same Message object is reused for each recipient, so the target, sender and conversation
     * type are overwritten on every call.
     */
    private void sendMessageToFriend(Message message, Friend friend) {
        if (message != null && friend != null) {
            message.setTargetId(friend.getUserId());
            message.setSenderUserId(RongIM.getInstance().getCurrentUserId());
            message.setConversationType(Conversation.ConversationType.PRIVATE);
            // A file whose media URL is missing or not http goes through sendMediaMessage, which
            // handles the local file; a file already on http falls through to the plain send.
            if ("RC:FileMsg".equals(message.getObjectName())) {
                FileMessage fileMessage = (FileMessage) message.getContent();
                Uri uri = fileMessage.getMediaUrl();
                if (uri == null || !uri.toString().startsWith("http")) {
                    RongIM.getInstance()
                            .sendMediaMessage(message, null, null, new IRongCallback.ISendMediaMessageCallback() {
                                @Override
                                public void onProgress(Message message, int i) {
                                }

                                @Override
                                public void onCanceled(Message message) {
                                }

                                @Override
                                public void onAttached(Message message) {
                                }

                                @Override
                                public void onSuccess(Message message) {
                                }

                                @Override
                                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                                }
                            });
                    return;
                }
            }
            // Images take the media path only while isShare is still true; forwardTo sends the
            // batch before clearing the flag, and in-app forwarded images use the plain send.
            if ("RC:ImgMsg".equals(message.getObjectName()) && isShare) {
                ImageMessage imageMessage = (ImageMessage) message.getContent();
                Uri uri = imageMessage.getMediaUrl();
                if (uri == null || !uri.toString().startsWith("http")) {
                    RongIM.getInstance()
                            .sendMediaMessage(message, null, null, new IRongCallback.ISendMediaMessageCallback() {

                                @Override
                                public void onProgress(Message arg0, int arg1) {
                                    // Each media callback only shows a toast naming the event;
                                    // none of them changes state or retries.
                                    ToastHelper.showShortToast("onProgress");
                                }

                                @Override
                                public void onSuccess(Message arg0) {
                                    ToastHelper.showShortToast("onSuccess");
                                }

                                @Override
                                public void onError(Message arg0, RongIMClient.ErrorCode arg1) {
                                    ToastHelper.showShortToast("onError");
                                }

                                @Override
                                public void onCanceled(Message arg0) {
                                    ToastHelper.showShortToast("onCanceled");
                                }

                                @Override
                                public void onAttached(Message arg0) {
                                    ToastHelper.showShortToast("onAttached");
                                }

                            });

                    return;
                }
            }
            // Results of the plain send are not handled; the screen has usually finished by the
            // time they arrive.
            RongIM.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
                @Override
                public void onSuccess(Message message) {

                }

                @Override
                public void onError(Message message, RongIMClient.ErrorCode errorCode) {

                }

                @Override
                public void onAttached(Message message) {

                }
            });
        }
    }

    // 广播接收器
    class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes this screen when the group flow broadcasts its action.
            SelectForwardObjectActivity.this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is registered in initView, so the null check covers a destroy that happens
        // before initView has run.
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
        }
    }
}
