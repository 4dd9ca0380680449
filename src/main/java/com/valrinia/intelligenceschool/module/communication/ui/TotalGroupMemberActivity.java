package com.valrinia.intelligenceschool.module.communication.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.app.AppDataManager;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.db.Friend;
import com.valrinia.intelligenceschool.db.GroupMember;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.util.avatar.AvatarGenerator;
import com.valrinia.intelligenceschool.widget.rongyun.SelectableRoundedImageView;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shows the members of group targetId, searchable by name. Each row opens UserDetailActivity for
 * that member.
 */
public class TotalGroupMemberActivity extends BaseBackActivity
{
  private ListView listView;
  private List<GroupMember> members;
  private MemberAdapter memberAdapter;
  private String targetId;
  private EditText searchInput;

  protected int getLayoutId()
  {
    return R.layout.activity_total_group_member;
  }

  protected void initView()
  {
    this.listView = ((ListView)findViewById(R.id.total_listview));
    this.searchInput = ((EditText)findViewById(R.id.group_member_search));
  }

  protected void initData()
  {
    this.tvCenter.setText("群成员");
    this.errorLayout.setErrorType(4);
    this.targetId = getIntent().getStringExtra("targetId");
    // Cached members are shown at once. The fetch below replaces them when it returns, and on
    // error the cached list stays.
    this.members = AppDataManager.getInstance().getGroupMembers(this.targetId);
    if (this.members != null)
      showMembers(this.members);

    AppDataManager.getInstance().fetchGroupMembers(this.targetId, new ApiCallback()
    {
      public void onSuccess(Object paramAnonymousObject) {
        List localList1 = (List<GroupMember>)paramAnonymousObject;
        TotalGroupMemberActivity.this.members = localList1;
        if (TotalGroupMemberActivity.this.members != null)
          TotalGroupMemberActivity.this.showMembers(TotalGroupMemberActivity.this.members);
      }

      public void onError(Integer paramAnonymousInteger, String paramAnonymousString)
      {
        if ((TotalGroupMemberActivity.this.members == null) || (TotalGroupMemberActivity.this.members.isEmpty()))
          Toast.makeText(TotalGroupMemberActivity.this, paramAnonymousString, Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * A null or empty list changes nothing: no adapter, no click handler, and no search watcher are
   * set. Each non-empty call builds a fresh adapter and adds one more TextWatcher. After both the
   * cache and the fetch succeed, every keystroke runs filterMembers twice.
   */
  private void showMembers(List<GroupMember> paramList)
  {
    if ((paramList != null) && (paramList.size() > 0))
    {
      // With 12 members the title reads total_member + "(12)".
      setTitle(getString(R.string.total_member) + "(" + paramList.size() + ")");
      this.memberAdapter = new MemberAdapter(paramList, this);
      this.listView.setAdapter(this.memberAdapter);
      this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
      {
        public void onItemClick(AdapterView<?> paramAnonymousAdapterView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong)
        {
          // Reads from the adapter, so the position refers to the currently filtered list, not to
          // members.
          GroupMember localGroupMember = (GroupMember)TotalGroupMemberActivity.this.memberAdapter.getItem(paramAnonymousInt);
          Object localObject = localGroupMember.getPortraitUri();
          // An empty portrait URI is replaced with an avatar generated from the member's name and
          // userId.
          if (TextUtils.isEmpty(localGroupMember.getPortraitUri().toString()))
          {
            String str = localGroupMember.getName();
            localObject = Uri.parse(AvatarGenerator.generate(str, localGroupMember.getUserId()));
          }
          UserInfo localUserInfo = new UserInfo(localGroupMember.getUserId(), localGroupMember.getName(), (Uri)localObject);
          Intent localIntent = new Intent(TotalGroupMemberActivity.this, UserDetailActivity.class);
          // An existing friend record is preferred so the detail page sees its status and display
          // name. Otherwise a Friend is built from the UserInfo.
          Friend localFriend = AppDataManager.getInstance().getFriendByUserId(localUserInfo.getUserId());
          if (localFriend == null)
          {
            Friend localObject2 = new Friend(localUserInfo.getUserId(), localUserInfo.getName(), localUserInfo.getPortraitUri());
            localFriend = localObject2;
          }
          localIntent.putExtra("friend", localFriend);
          // type 1 makes UserDetailActivity register itself with RongManager. No isCreated extra
          // is sent, so the ban section there is hidden.
          localIntent.putExtra("type", 1);
          localIntent.putExtra("conversationType", Conversation.ConversationType.GROUP.getValue());
          TotalGroupMemberActivity.this.startActivity(localIntent);
        }
      });
      this.searchInput.addTextChangedListener(new TextWatcher()
      {
        public void onTextChanged(CharSequence paramAnonymousCharSequence, int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3)
        {
          String str = paramAnonymousCharSequence.toString();
          TotalGroupMemberActivity.this.filterMembers(str);
        }

        public void beforeTextChanged(CharSequence paramAnonymousCharSequence, int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3)
        {
        }

        public void afterTextChanged(Editable paramAnonymousEditable)
        {
        }
      });
    }
  }

  /**
   * An empty query restores the full member list. Otherwise a member matches when its display name
   * or name contains the query (case-sensitive substring). this.members itself is never changed,
   * so clearing the field brings everyone back.
   */
  private void filterMembers(String paramString)
  {
    List<GroupMember> localArrayList = new ArrayList();
    if (TextUtils.isEmpty(paramString))
    {
      localArrayList = this.members;
    } 
    else {
      Iterator localIterator = this.members.iterator();
      while (localIterator.hasNext())
      {
        GroupMember localGroupMember = (GroupMember)localIterator.next();
        if ((localGroupMember.getDisplayName().contains(paramString)) || (localGroupMember.getName().contains(paramString)))
          localArrayList.add(localGroupMember);
      }
    }
    this.memberAdapter.updateMembers(localArrayList);
  }

  protected void onDestroy()
  {
    super.onDestroy();
  }

  /**
   * The list adapter for members. Its list is swapped by updateMembers when filtering.
   */
  class MemberAdapter extends BaseAdapter
  {
    private List<GroupMember> members;
    /**
     * A single holder field is reassigned on every getView call; it is valid only within that
     * call.
     */
    private MemberViewHolder holder;
    private Context context;

    public MemberAdapter(List<GroupMember> paramList, Context paramContext)
    {
      this.members = paramList;
      this.context = paramContext;
    }

    public int getCount()
    {
      return this.members.size();
    }

    public Object getItem(int paramInt)
    {
      return this.members.get(paramInt);
    }

    public long getItemId(int paramInt)
    {
      // The item id is just the position, so it changes whenever the filter changes.
      return paramInt;
    }

    public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
    {
      if (paramView == null)
      {
        this.holder = new MemberViewHolder();
        paramView = LayoutInflater.from(this.context).inflate(R.layout.share_item, paramViewGroup, false);
        this.holder.portrait = ((SelectableRoundedImageView)paramView.findViewById(R.id.share_icon));
        this.holder.nameText = ((TextView)paramView.findViewById(R.id.share_name));
        paramView.setTag(this.holder);
      }
      else
      {
        this.holder = ((MemberViewHolder)paramView.getTag());
      }
      GroupMember localGroupMember = (GroupMember)this.members.get(paramInt);
      Friend localFriend = AppDataManager.getInstance().getFriendByUserId(localGroupMember.getUserId());
      // A friend's non-empty display name takes priority over the member's own name.
      if ((localFriend != null) && (!TextUtils.isEmpty(localFriend.getDisplayName())))
      {
        this.holder.nameText.setText(localFriend.getDisplayName());
      }
      else
      {
        this.holder.nameText.setText(localGroupMember.getName());
      }
      String str = AppDataManager.getInstance().getPortraitUri(localGroupMember);
      Glide.with(TotalGroupMemberActivity.this).load(str).dontAnimate().placeholder(R.drawable.default_avater).error(R.drawable.default_avater).into(this.holder.portrait);

      return paramView;
    }

    public void updateMembers(List<GroupMember> paramList)
    {
      this.members = paramList;
      notifyDataSetChanged();
    }
  }

  static final class MemberViewHolder
  {
    SelectableRoundedImageView portrait;
    TextView nameText;
  }
}
