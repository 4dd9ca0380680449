/*
 * Shows a user's profile from the "friend" parcelable extra and offers chat, add or delete friend
 * and, for group screens opened with "isCreated", ban controls. initData reads the extras, fetches
 * the group's gag list to set the ban button, fills name and portrait, and chooses the friend
 * actions from the friend's status and whether the user is the logged-in account. The banned flag
 * is set by the gag list, by a successful unban and by result code 100 from BannedTimeActivity;
 * the ban button reads it to choose between unbanning and opening BannedTimeActivity. Deleting a
 * friend finishes the screen and broadcasts "action_friend_change" with type 1.
 */
package com.valrinia.intelligenceschool.module.communication.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrinia.intelligenceschool.AvaterShowerActivity;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.app.AppDataManager;
import com.valrinia.intelligenceschool.app.RongManager;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.db.Friend;
import com.valrinia.intelligenceschool.entity.BannedUserData;
import com.valrinia.intelligenceschool.entity.BannedUserListResponse;
import com.valrinia.intelligenceschool.module.communication.api.CommunicationApi;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.entity.CommonResponse;
import com.valrinia.intelligenceschool.util.PreferenceUtils;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.dialog.CustomDialog;
import com.valrinia.intelligenceschool.widget.dialog.DialogHelper;
import com.valrinia.intelligenceschool.widget.dialog.LoadingDialog;

import io.rong.imlib.model.Conversation;

import java.util.Iterator;
import java.util.List;

public class UserDetailActivity extends BaseBackActivity
{
  private LinearLayout chatButtonGroup;
  /**
   * Holds -1 when the extra is missing, which never equals the group value.
   */
  private int conversationType;
  private TextView belowNameText;
  private TextView topNameText;
  private Friend friend;
  private LinearLayout addFriendLayout;
  private LinearLayout deleteFriendLayout;
  private LinearLayout noteNameLayout;
  private LinearLayout bannedUserLayout;
  private TextView phoneText;
  private TextView onlineStatusText;
  private ImageView portraitView;
  private String groupId;
  private String groupName;
  private Button bannedButton;
  /**
   * True means the button currently offers to lift the ban ("解除禁言").
   */
  private boolean banned;
  private LocalBroadcastManager localBroadcastManager;
  /**
   * TotalGroupMemberActivity passes 1; a missing extra gives 0.
   */
  private int type;

  protected int getLayoutId()
  {
    return R.layout.activity_communication_user_detail;
  }

  protected void initView()
  {
    this.belowNameText = ((TextView)findView(R.id.contact_below));
    this.topNameText = ((TextView)findView(R.id.contact_top));
    this.phoneText = ((TextView)findView(R.id.contact_phone));
    this.onlineStatusText = ((TextView)findView(R.id.user_online_status));
    this.portraitView = ((ImageView)findView(R.id.ac_iv_user_portrait));
    this.chatButtonGroup = ((LinearLayout)findViewById(R.id.ac_ll_chat_button_group));
    this.addFriendLayout = ((LinearLayout)findViewById(R.id.ac_ll_chat_add_friend));
    this.deleteFriendLayout = ((LinearLayout)findViewById(R.id.ac_ll_chat_delete_friend));
    this.noteNameLayout = ((LinearLayout)findViewById(R.id.ac_ll_note_name));
    this.bannedUserLayout = ((LinearLayout)findViewById(R.id.llBannedUser));
    this.bannedButton = ((Button)findViewById(R.id.btnBannedText));
    this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
  }

  protected void initData()
  {
    this.tvCenter.setText("用户详情");
    this.errorLayout.setErrorType(4);
    this.type = getIntent().getIntExtra("type", 0);
    // Only type 1 registers this activity with RongManager.
    if (this.type == 1)
      RongManager.getInstance().addActivity(this);

    this.groupName = getIntent().getStringExtra("groupName");
    this.friend = ((Friend)getIntent().getParcelableExtra("friend"));

    this.conversationType = getIntent().getIntExtra("conversationType", -1);
    boolean isCreated = getIntent().getBooleanExtra("isCreated", false);
    // Ban controls are considered only for a group conversation flagged isCreated; every other
    // case hides them.
    if ((this.conversationType == Conversation.ConversationType.GROUP.getValue()) && (isCreated))
    {
      this.groupId = getIntent().getStringExtra("groupId");
      String loginId = (String)PreferenceUtils.getValue(this, "loginid", "");
      // When the profile is the logged-in user, or no friend was passed, no request is made and
      // the layout keeps its visibility from the layout file.
      if ((this.friend != null) && (!loginId.equals(this.friend.getUserId())))
      {
        new CommunicationApi().getGagList(this.groupId, new ApiCallback()
        {
          public void onSuccess(Object data)
          {
            final List<BannedUserData> bannedUsers = ((BannedUserListResponse)data).data;
            // An empty or null list means nobody is banned. Otherwise the loop stops at the first
            // entry whose userId matches: for banned users [A, B] and a profile of B, banned ends
            // true and the button reads "解除禁言".
            if ((bannedUsers != null) && (bannedUsers.size() > 0))
            {
              UserDetailActivity.this.bannedButton.setText("设置禁言");
              UserDetailActivity.this.banned = false;
              Iterator iterator = bannedUsers.iterator();
              while (iterator.hasNext())
              {
                BannedUserData bannedUser = (BannedUserData)iterator.next();
                if (bannedUser.userId.equals(UserDetailActivity.this.friend.getUserId()))
                {
                  UserDetailActivity.this.bannedButton.setText("解除禁言");
                  UserDetailActivity.this.banned = true;
                  break;
                }

              }

            }
            else
            {
              UserDetailActivity.this.bannedButton.setText("设置禁言");
              UserDetailActivity.this.banned = false;
            }

            // The ban controls appear only after the gag list has loaded; on error they keep the
            // layout's visibility.
            UserDetailActivity.this.bannedUserLayout.setVisibility(View.VISIBLE);
          }

          public void onError(Integer code, String msg)
          {
          }
        });
      }
    }
    else
    {
      this.bannedUserLayout.setVisibility(View.GONE);
    }
    if (this.friend != null)
    {
      // With a display name set, the top line shows it and the lower line shows the nickname label
      // plus the real name; otherwise the top line shows the name and the lower line keeps its
      // layout visibility.
      if (this.friend.isExitsDisplayName())
      {
        this.belowNameText.setVisibility(View.VISIBLE);
        this.belowNameText.setText(getString(R.string.ac_contact_nick_name) + " " + this.friend.getName());
        this.topNameText.setText(this.friend.getDisplayName());
      }
      else
      {
        this.topNameText.setText(this.friend.getName());
      }

      // The displayed image comes from AppDataManager, but the tap handler below passes the
      // friend's raw portrait URI string.
      String portraitUri = AppDataManager.getInstance().getPortraitUri(this.friend);
      Glide.with(this).load(portraitUri).placeholder(R.drawable.communication_default_avater).error(R.drawable.communication_default_avater).dontAnimate().into(this.portraitView);
    }if (this.friend != null)
    {
      final String portraitUrl = this.friend.getPortraitUri().toString();
      if (portraitUrl != null)
        this.portraitView.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View v)
          {
            Intent intent = new Intent(UserDetailActivity.this, AvaterShowerActivity.class);
            intent.putExtra("avaterUrl", portraitUrl);
            UserDetailActivity.this.startActivity(intent);
          }
        });
    }if ((!"20".equals(this.friend.getStatus())) && (!this.friend.getUserId().equals(PreferenceUtils.getValue(this, "loginid", ""))))
    {
      // The add action shows only when the status is not "20" and the profile is not the logged-in
      // user; otherwise the delete action shows.
      this.addFriendLayout.setVisibility(View.VISIBLE);
      this.deleteFriendLayout.setVisibility(View.GONE);
    }
    else {
      this.addFriendLayout.setVisibility(View.GONE);
      this.deleteFriendLayout.setVisibility(View.VISIBLE);
    }

    // Viewing oneself hides both actions, overriding the choice just made.
    if (this.friend.getUserId().equals(PreferenceUtils.getValue(this, "loginid", "")))
    {
      this.addFriendLayout.setVisibility(View.GONE);
      this.deleteFriendLayout.setVisibility(View.GONE);
    }
    this.bannedButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // Unbanning asks for confirmation first; banning opens BannedTimeActivity with request
        // code 1, and its result is read in onActivityResult.
        if (UserDetailActivity.this.banned)
        {
          UserDetailActivity.this.confirmUnban();
        }
        else
        {
          Intent intent = new Intent(UserDetailActivity.this, BannedTimeActivity.class);
          intent.putExtra("userId", UserDetailActivity.this.friend.getUserId());
          intent.putExtra("groupId", UserDetailActivity.this.groupId);
          UserDetailActivity.this.startActivityForResult(intent, 1);
        }
      }
    });
  }

  private void confirmUnban()
  {
    // removeGag runs only after the user confirms the dialog.
    CustomDialog.Builder builder = DialogHelper.createWithConfirm(this, "确认取消禁言", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        // The loading dialog belongs to this request and is dismissed on both success and error.
        final LoadingDialog loadingDialog = new LoadingDialog(UserDetailActivity.this);
        loadingDialog.setMessage("保存中...");
        loadingDialog.show();

        new CommunicationApi().removeGag(UserDetailActivity.this.friend.getUserId(), UserDetailActivity.this.groupId, new ApiCallback()
        {
          public void onSuccess(Object data)
          {
            CommonResponse localCommonResponse = (CommonResponse)data;
            if ((loadingDialog != null) && (loadingDialog.isShowing()))
              loadingDialog.dismiss();
            // A successful unban flips the button back, so the next click opens
            // BannedTimeActivity.
            UserDetailActivity.this.bannedButton.setText("设置禁言");
            UserDetailActivity.this.banned = false;
            ToastHelper.showShortToast("解除禁言成功");
          }

          public void onError(Integer code, String msg)
          {
            if ((loadingDialog != null) && (loadingDialog.isShowing()))
              loadingDialog.dismiss();
            ToastHelper.showShortToast(msg);
          }
        });
      }
    });
    builder.setTitle("提示");
    builder.create().show();
  }

  public void startChat(View view)
  {
    String displayName = this.friend.getDisplayName();
    Intent intent = new Intent(this, CommunicationActivity.class);

    // Both branches send the same target and type; only the title differs, with the display name
    // preferred over the name.
    if (!TextUtils.isEmpty(displayName))
    {
      intent.putExtra("targetId", this.friend.getUserId());
      intent.putExtra("mConversationType", Conversation.ConversationType.PRIVATE);
      intent.putExtra("title", displayName);
    }
    else
    {
      intent.putExtra("targetId", this.friend.getUserId());
      intent.putExtra("mConversationType", Conversation.ConversationType.PRIVATE);
      intent.putExtra("title", this.friend.getName());
    }
    startActivity(intent);
    // The profile is closed so going back from the chat skips it.
    finish();
  }

  public void addFriend(View view)
  {
    Intent intent = new Intent(this, AddFriendApplyActivity.class);
    // The whole Friend parcelable is forwarded to the apply screen.
    intent.putExtra("friend", this.friend);
    startActivity(intent);
  }

  public void deleteFriend(View view)
  {
    CustomDialog.Builder builder = DialogHelper.createWithMessageAndButtons(this, getString(R.string.confirm_delete_friend), getString(R.string.text_confirm), getString(R.string.text_cancle), new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        UserDetailActivity.this.removeFriend();
      }
    }
    , new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
      }
    });
    builder.setTitle("提示");
    CustomDialog dialog = builder.create();
    // Not cancelable, so the dialog closes only through its buttons; the cancel button does
    // nothing else.
    dialog.setCancelable(false);
    dialog.show();
  }

  private void removeFriend()
  {
    new CommunicationApi().deleteFriend(this.friend.getUserId(), new ApiCallback()
    {
      public void onSuccess(Object data)
      {
        CommonResponse localCommonResponse = (CommonResponse)data;

        // finish only schedules the close, so the broadcast below is still sent.
        UserDetailActivity.this.finish();
        Intent intent = new Intent("action_friend_change");
        // Type 1 with the friend attached marks a deletion, unlike type 2 sent after an
        // application is answered.
        intent.putExtra("type", 1);
        intent.putExtra("friend", UserDetailActivity.this.friend);
        UserDetailActivity.this.localBroadcastManager.sendBroadcast(intent);
      }

      public void onError(Integer code, String msg)
      {
        ToastHelper.showShortToast(msg);
      }
    });
  }

  protected void onDestroy()
  {
    super.onDestroy();
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // result code 100: the user has been banned in BannedTimeActivity
    if (resultCode == 100)
    {
      // The request code is not checked, so any returning activity's result 100 marks the user as
      // banned.
      this.bannedButton.setText("解除禁言");
      this.banned = true;
    }
  }
}
