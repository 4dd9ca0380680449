/*
 * Lists the members of the group named by the "targetId" extra, with a search box and tap-to-open
 * profiles. initData first shows the members cached in AppDataManager, then fetches fresh ones and
 * shows them again on success; a failure shows a toast only when no members are known. showMembers
 * builds a new MemberAdapter and attaches the item-click and text listeners, and filterMembers
 * narrows the full members list into that adapter. Tapping a row opens UserDetailActivity with a
 * Friend built from the member.
 */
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

public class TotalGroupMemberActivity extends BaseBackActivity
{
  private ListView listView;
  /**
   * Full, unfiltered member list that filterMembers searches; the adapter may hold a filtered
   * subset.
   */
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
    // The cached copy may be null; showing it first keeps the screen filled while the fetch runs.
    this.members = AppDataManager.getInstance().getGroupMembers(this.targetId);
    if (this.members != null)
      showMembers(this.members);

    AppDataManager.getInstance().fetchGroupMembers(this.targetId, new ApiCallback()
    {
      public void onSuccess(Object data) {
        // A null result replaces the cached list with null and leaves whatever adapter is already
        // on screen.
        TotalGroupMemberActivity.this.members = (List<GroupMember>)data;
        if (TotalGroupMemberActivity.this.members != null)
          TotalGroupMemberActivity.this.showMembers(TotalGroupMemberActivity.this.members);
      }

      public void onError(Integer code, String msg)
      {
        // The toast appears only when there is nothing to show, so cached members hide a failed
        // fetch.
        if ((TotalGroupMemberActivity.this.members == null) || (TotalGroupMemberActivity.this.members.isEmpty()))
          Toast.makeText(TotalGroupMemberActivity.this, msg, Toast.LENGTH_SHORT).show();
      }
    });
  }

  private void showMembers(List<GroupMember> memberList)
  {
    // A null or empty list does nothing: no title, adapter or listeners are set, so the search box
    // has no effect until a non-empty list arrives.
    if ((memberList != null) && (memberList.size() > 0))
    {
      // For example, 12 members give the total_member string followed by "(12)".
      setTitle(getString(R.string.total_member) + "(" + memberList.size() + ")");
      this.memberAdapter = new MemberAdapter(memberList, this);
      this.listView.setAdapter(this.memberAdapter);
      this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
      {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
          // Reads from the adapter, so the position matches the filtered rows currently displayed.
          GroupMember member = (GroupMember)TotalGroupMemberActivity.this.memberAdapter.getItem(position);
          Uri portraitUri = member.getPortraitUri();
          // A member with an empty portrait gets an avatar URI generated from its name and user
          // id.
          if (TextUtils.isEmpty(member.getPortraitUri().toString()))
          {
            portraitUri = Uri.parse(AvatarGenerator.generate(member.getName(), member.getUserId()));
          }
          UserInfo userInfo = new UserInfo(member.getUserId(), member.getName(), portraitUri);
          Intent intent = new Intent(TotalGroupMemberActivity.this, UserDetailActivity.class);
          // Prefers the locally stored friend record so the profile gets its stored fields;
          // otherwise a Friend is built from the member's id, name and portrait.
          Friend friend = AppDataManager.getInstance().getFriendByUserId(userInfo.getUserId());
          if (friend == null)
          {
            friend = new Friend(userInfo.getUserId(), userInfo.getName(), userInfo.getPortraitUri());
          }
          intent.putExtra("friend", friend);
          // Type 1 makes UserDetailActivity register itself with RongManager. No "isCreated" extra
          // is sent, so the profile hides its ban controls.
          intent.putExtra("type", 1);
          intent.putExtra("conversationType", Conversation.ConversationType.GROUP.getValue());
          TotalGroupMemberActivity.this.startActivity(intent);
        }
      });
      this.searchInput.addTextChangedListener(new TextWatcher()
      {
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
          // Filters on every keystroke, using the whole current text.
          TotalGroupMemberActivity.this.filterMembers(s.toString());
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        public void afterTextChanged(Editable s)
        {
        }
      });
    }
  }

  private void filterMembers(String query)
  {
    List<GroupMember> filtered = new ArrayList();
    if (TextUtils.isEmpty(query))
    {
      // An empty query restores the full list itself, not a copy.
      filtered = this.members;
    } 
    else {
      Iterator iterator = this.members.iterator();
      while (iterator.hasNext())
      {
        GroupMember member = (GroupMember)iterator.next();
        // Plain case-sensitive substring match on either name: "Li" matches "Li Wei" but not "li
        // wei".
        if ((member.getDisplayName().contains(query)) || (member.getName().contains(query)))
          filtered.add(member);
      }
    }
    this.memberAdapter.updateMembers(filtered);
  }

  protected void onDestroy()
  {
    super.onDestroy();
  }

  class MemberAdapter extends BaseAdapter
  {
    /**
     * List currently displayed; at first it is the same object as the activity's members, and
     * after a search it is the filtered list.
     */
    private List<GroupMember> members;
    /**
     * Shared across calls and reassigned in every getView, so it is only valid within one call.
     */
    private MemberViewHolder holder;
    private Context context;

    public MemberAdapter(List<GroupMember> members, Context context)
    {
      this.members = members;
      this.context = context;
    }

    public int getCount()
    {
      return this.members.size();
    }

    public Object getItem(int position)
    {
      return this.members.get(position);
    }

    public long getItemId(int position)
    {
      // The position is used as the id, so ids shift whenever the filter changes the list.
      return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
      // New rows are inflated and tagged with a fresh holder; recycled rows reuse the holder
      // stored in their tag.
      if (convertView == null)
      {
        this.holder = new MemberViewHolder();
        convertView = LayoutInflater.from(this.context).inflate(R.layout.share_item, parent, false);
        this.holder.portrait = ((SelectableRoundedImageView)convertView.findViewById(R.id.share_icon));
        this.holder.nameText = ((TextView)convertView.findViewById(R.id.share_name));
        convertView.setTag(this.holder);
      }
      else
      {
        this.holder = ((MemberViewHolder)convertView.getTag());
      }
      GroupMember member = this.members.get(position);
      Friend friend = AppDataManager.getInstance().getFriendByUserId(member.getUserId());
      // A friend's non-empty display name takes precedence over the member's own name.
      if ((friend != null) && (!TextUtils.isEmpty(friend.getDisplayName())))
      {
        this.holder.nameText.setText(friend.getDisplayName());
      }
      else
      {
        this.holder.nameText.setText(member.getName());
      }
      String portraitUri = AppDataManager.getInstance().getPortraitUri(member);
      // The default avatar is shown while loading and also when the load fails.
      Glide.with(TotalGroupMemberActivity.this).load(portraitUri).dontAnimate().placeholder(R.drawable.default_avater).error(R.drawable.default_avater).into(this.holder.portrait);

      return convertView;
    }

    public void updateMembers(List<GroupMember> members)
    {
      this.members = members;
      // Tells the ListView to redraw from the new list.
      notifyDataSetChanged();
    }
  }

  /**
   * Caches the two view lookups per row so recycled rows skip findViewById.
   */
  static final class MemberViewHolder
  {
    SelectableRoundedImageView portrait;
    TextView nameText;
  }
}
