/*
 * Lets the user pick a group chat and sends that group either a message being forwarded or content
 * shared into the app, through the RongIM client. initData reads the forwarded message or messages
 * from the intent. initShareData then replaces them with freshly built image, text or file
 * messages when the intent is a share. The screen shows the cached group list at once and again
 * when a background fetch returns. Clicking a row sends every prepared message to that group with
 * sendMessageToGroup and closes the screen. The search box filters the adapter's list by group
 * name.
 */
package com.valrinia.intelligenceschool.module.communication.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.valrinia.intelligenceschool.util.MediaUtils;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.rongyun.SelectableRoundedImageView;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectForwardGroupActivity extends BaseBackActivity {

    private ListView groupListView;
    private List<Groups> groups;
    private TextView emptyView;
    /**
     * Single message sent on click when there is no non-empty share image list; it comes from the
     * "message" extra or is rebuilt by initShareData when sharing text or a file.
     */
    private Message forwardMessage;
    private boolean isShare;
    /**
     * One message per shared image; the click handler uses this list only when isShare is true and
     * the list is non-empty, so a "messages" extra alone is never sent.
     */
    private ArrayList<Message> forwardMessages;
    private GroupAdapter groupAdapter;
    /**
     * Created during activity construction, so posted runnables run on that thread's looper, where
     * the views may be touched.
     */
    private Handler handler = new Handler();
    private EditText searchEdit;
    private TextView groupSizeView;

    /***
     * 是否是文件消息
     */
    private boolean isFile;

    /***
     * 分享的数据类型
     */
    private String shareType;

    /***
     * 分享的数据URI
     */
    private String shareUri;

    /**
     * Comma-separated image paths or content URIs; when empty it falls back to shareUri.
     */
    private String shareImageUri;

    private String shareAction;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_list;

    }

    @Override
    protected void initView() {
        groupListView = (ListView) findView(R.id.group_listview);
        emptyView = (TextView) findView(R.id.show_no_group);
        searchEdit = (EditText) findView(R.id.group_search);
        groupSizeView = (TextView) findView(R.id.foot_group_size);
    }

    @Override
    protected void initData() {
        tvCenter.setText("");
        errorLayout.setErrorType(4);

        // These extras are read before initShareData so that, in share mode, the built messages
        // overwrite them.
        forwardMessage = getIntent().getParcelableExtra("message");
        isShare = getIntent().getBooleanExtra("is_share", false);
        forwardMessages = (ArrayList<Message>) getIntent().getSerializableExtra("messages");

        initShareData();

        // The cached list is shown immediately so the screen is filled while fetchGroups runs; the
        // fetched list then replaces it.
        groups = AppDataManager.getInstance().getGroups();

        if (groups != null) {
            showGroups(groups);
        }
        try {
            AppDataManager.getInstance().fetchGroups(new ApiCallback() {
                      @Override
                      public void onSuccess(final Object data) {
                          // The result is posted to the handler so that showGroups, which changes
                          // views, runs on the handler's thread.
                          handler.post(new Runnable() {
                              @Override
                              public void run() {
                                  groups = (List<Groups>) data;
                                  showGroups(groups);
                              }
                          });
                      }

                      // Errors are ignored, so the cached list, or the empty view, stays on
                      // screen.
                      @Override
                      public void onError(Integer code, String msg) {

                      }
                  }
            );
        } catch(Exception e) {
        }

    }

    private void initShareData() {
        isShare = getIntent().getBooleanExtra("is_share", false);
        if (isShare) {
            isFile = getIntent().getBooleanExtra("is_file", false);

            shareType = getIntent().getStringExtra("shareType");
            shareUri = getIntent().getStringExtra("shareUri");
            shareImageUri = getIntent().getStringExtra("shareImageUri");
            shareAction = getIntent().getStringExtra("shareAction");
            // Placeholder private message; sendMessageToGroup later changes its type to GROUP and
            // sets its target.
            forwardMessage = Message.obtain(null, Conversation.ConversationType.PRIVATE, null);
            forwardMessage.setConversationType(Conversation.ConversationType.PRIVATE);
            // Image shares build one message per comma-separated entry, e.g. "a.jpg,b.jpg" gives
            // two ImageMessages in forwardMessages.
            if (shareType != null && shareType.startsWith("image/")) {
                if (TextUtils.isEmpty(shareImageUri)) {
                    shareImageUri = shareUri;
                }
                String[] imgs = shareImageUri.split(",");
                forwardMessages = new ArrayList<>();
                for (String img : imgs) {
                    Message forwardMes = Message.obtain(null, Conversation
                            .ConversationType.PRIVATE, null);
                    forwardMes.setConversationType(Conversation.ConversationType.PRIVATE);
                    ImageMessage imageMessage = new ImageMessage();
                    // Content URIs are resolved to a file path first; in both branches all four
                    // URIs point at the same local file, so the media URL never starts with "http"
                    // and sendMessageToGroup takes the upload path.
                    if (img != null && img.startsWith("content:")) {
                        imageMessage.setLocalUri(Uri.fromFile(new File(MediaUtils.getFilePathFromUri(this, Uri.parse(img)))));
                        imageMessage.setRemoteUri(Uri.fromFile(new File(MediaUtils.getFilePathFromUri(this, Uri.parse(img)))));
                        imageMessage.setThumUri(Uri.fromFile(new File(MediaUtils.getFilePathFromUri(this, Uri.parse(img)))));
                        imageMessage.setMediaUrl(Uri.fromFile(new File(MediaUtils.getFilePathFromUri(this, Uri.parse(img)))));
                    } else {
                        imageMessage.setLocalUri(Uri.fromFile(new File(img)));
                        imageMessage.setRemoteUri(Uri.fromFile(new File(img)));
                        imageMessage.setThumUri(Uri.fromFile(new File(img)));
                        imageMessage.setMediaUrl(Uri.fromFile(new File(img)));
                    }
                    forwardMes.setContent(imageMessage);
                    forwardMes.setObjectName("RC:ImgMsg");
                    forwardMessages.add(forwardMes);
                }

            } else if ("text/plain".equals(shareType) && !isFile) {
                TextMessage content = TextMessage.obtain(shareUri);
                forwardMessage.setContent(content);
                forwardMessage.setObjectName("RC:TxtMsg");

            } else if ("*/*".equals(shareType)
                    || shareUri.startsWith("file:")) {
                FileMessage fileMessage = FileMessage.obtain(Uri.parse(Uri.decode(shareUri)));
                String suffix = shareUri.substring(shareUri.lastIndexOf(".") + 1);
                if (!TextUtils.isEmpty(suffix)) {
                    fileMessage.setType(suffix);
                }
                forwardMessage.setContent(fileMessage);
                forwardMessage.setObjectName("RC:FileMsg");
            }
        }
    }

    private void showGroups(List<Groups> groups) {
        // Stored so filterGroups always filters the most recently shown list.
        this.groups = groups;
        if (this.groups != null && this.groups.size() > 0) {
            // A new adapter is built on each call, and the click handler reads groupAdapter at
            // click time, so positions map to the currently filtered list.
            groupAdapter = new GroupAdapter(this, this.groups);
            groupListView.setAdapter(groupAdapter);
            emptyView.setVisibility(View.GONE);
            groupSizeView.setVisibility(View.VISIBLE);
            groupListView.setVisibility(View.VISIBLE);
            // The footer shows how many groups are listed.
            groupSizeView.setText(getString(R.string.ac_group_list_group_number, this.groups.size()));

            groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View convertView, int position, long checkedId) {
                    Groups group = (Groups) (groupAdapter.getItem(position));
                    // Share mode with images sends each image message separately; every other case
                    // sends the single forwardMessage, which may be null and is then skipped by
                    // sendMessageToGroup.
                    if (isShare && forwardMessages != null && forwardMessages.size() > 0) {
                        for (Message mes : forwardMessages) {
                            sendMessageToGroup(group, mes);
                        }
                        finish();
                        ToastHelper.showShortToast("");
                    } else {
                        sendMessageToGroup(group, forwardMessage);
                        finish();
                        ToastHelper.showShortToast("");
                    }

                }
            });

            searchEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // The list is refiltered on every keystroke.
                    filterGroups(s.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } else {
            // With a null or empty list only the empty view is shown, and no click or search
            // listener is installed.
            emptyView.setVisibility(View.VISIBLE);
            groupListView.setVisibility(View.GONE);
            groupSizeView.setVisibility(View.GONE);
        }
    }

    private void filterGroups(String filterString) {
        List<Groups> filteredGroups = new ArrayList<Groups>();
        // An empty filter restores the full list object rather than a copy.
        if (TextUtils.isEmpty(filterString)) {
            filteredGroups = groups;
        } else {
            for (Groups group : groups) {
                // Matching is a case-sensitive substring test, e.g. "Class" matches "Class 3A" but
                // not "class 3a".
                if (group.getName().contains(filterString)) {
                    filteredGroups.add(group);
                }
            }
        }
        // groupAdapter is set here because this watcher is only added after showGroups created an
        // adapter.
        groupAdapter.setGroups(filteredGroups);
        groupSizeView.setText(getString(R.string.ac_group_list_group_number, filteredGroups.size()));
    }

    private void sendMessageToGroup(final Groups group, Message forwardMessage) {
        // Null group or message is silently ignored.
        if (group == null || forwardMessage == null) {
            return;
        }
        // The passed Message object itself is changed: its sender, target and type are overwritten
        // before sending.
        forwardMessage.setSenderUserId(RongIM.getInstance().getCurrentUserId());
        forwardMessage.setTargetId(group.getGroupsId());
        forwardMessage.setConversationType(Conversation.ConversationType.GROUP);
        // File messages whose media URL is missing or not http are sent with sendMediaMessage,
        // which handles the media; the return skips the plain send and the broadcast.
        if ("RC:FileMsg".equals(forwardMessage.getObjectName())) {
            Uri url = ((FileMessage) forwardMessage.getContent()).getMediaUrl();
            if (url == null || !url.toString().startsWith("http")) {
                RongIM.getInstance().sendMediaMessage(forwardMessage, null, null, new IRongCallback.ISendMediaMessageCallback() {
                    @Override
                    public void onAttached(Message message) {

                    }

                    @Override
                    public void onSuccess(Message message) {

                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {

                    }

                    @Override
                    public void onProgress(Message message, int i) {

                    }

                    @Override
                    public void onCanceled(Message message) {

                    }
                });
                return;
            }
        }
        // Images take the media path only in share mode; images forwarded from a chat always go
        // through sendMessage below.
        if ("RC:ImgMsg".equals(forwardMessage.getObjectName())
                && isShare) {
            Uri url = ((ImageMessage) forwardMessage.getContent()).getMediaUrl();
            if (url == null || !url.toString().startsWith("http")) {
                RongIM.getInstance().sendMediaMessage(forwardMessage, null, null, new IRongCallback.ISendMediaMessageCallback() {
                    @Override
                    public void onAttached(Message message) {

                    }

                    @Override
                    public void onSuccess(Message message) {

                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {

                    }

                    @Override
                    public void onProgress(Message message, int i) {

                    }

                    @Override
                    public void onCanceled(Message message) {

                    }
                });
                return;
            }
        }
        // Plain send for text and other cases; the callbacks are empty, so neither success nor
        // failure is reported to the user.
        RongIM.getInstance().sendMessage(forwardMessage, null, null, new IRongCallback.ISendMessageCallback() {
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
        // The broadcast goes only to receivers holding the named permission, and only after a
        // plain send, never after a media send.
        sendBroadcast(new Intent("action_select_forward_group"), "com.eleeda.define.permission.broadcast.receiver");
    }

    /**
     * Adapter over the current, possibly filtered, group list; getView inflates one row per group
     * with its name and avatar.
     */
    class GroupAdapter extends BaseAdapter {

        private Context context;
        private List<Groups> groups;

        public GroupAdapter(Context context, List<Groups> groups) {
            super();
            this.context = context;
            this.groups = groups;
        }

        /**
         * Replaces the backing list and redraws the ListView.
         */
        public void setGroups(List<Groups> groups) {
            this.groups = groups;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            if (groups != null) {
                return groups.size();
            } else {
                return 0;
            }
        }

        @Override
        public long getItemId(int location) {
            // The row position doubles as the item id.
            return location;
        }

        @Override
        public Object getItem(int location) {
            if (groups == null) {
                return null;
            }

            // Positions past the end return null instead of throwing.
            if (location < groups.size()) {
                return groups.get(location);
            } else {
                return null;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GroupViewHolder holder;

            // getView expects position to be within the list, as the ListView only asks for
            // positions below getCount.
            Groups groupItem = groups.get(position);

            // Rows are recycled: a new view and holder are made only when convertView is null;
            // otherwise the holder is taken from the view's tag.
            if (convertView == null) {
                holder = new GroupViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.communication_group_item_new, parent, false);
                holder.nameView = (TextView) convertView.findViewById(R.id.groupname);
                holder.avatarView = (SelectableRoundedImageView) convertView.findViewById(R.id.groupuri);
                holder.idView = (TextView) convertView.findViewById(R.id.group_id);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            holder.nameView.setText(groupItem.getName());
            // The cast requires each group object to also be a UserInfoBean at runtime.
            String avatarUrl = AppDataManager.getInstance().getPortraitUri((UserInfoBean) groupItem);
            // The default chatroom image is shown while loading and when loading fails, and
            // dontAnimate stops a fade when recycled rows get a new image.
            Glide.with(SelectForwardGroupActivity.this).load(avatarUrl).placeholder(R.drawable.communication_default_chatroom).error(R.drawable.communication_default_chatroom).dontAnimate().into(holder.avatarView);

            return convertView;
        }

        /**
         * Caches row views so findViewById runs only once per inflated row; idView is looked up
         * but never filled.
         */
        class GroupViewHolder {
            TextView nameView;
            SelectableRoundedImageView avatarView;
            TextView idView;
        }

    }

}
