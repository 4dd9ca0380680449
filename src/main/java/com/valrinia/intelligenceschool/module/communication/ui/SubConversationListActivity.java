/*
 * Shows a pull-to-refresh list of friend and group applications loaded from the server, and lets
 * the user accept or reject each one. initData wires the adapter and refresh listener, starts the
 * first load, and registers a receiver that reloads on "action_apply_message_list_change";
 * onDestroy unregisters it. Every reload goes through onRefresh, which posts to the handler to
 * show the spinner and then call loadApplyMessages. A successful answer reloads the list again,
 * and a friend answer also sends a local "action_friend_change" broadcast.
 */
package com.valrinia.intelligenceschool.module.communication.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.rongyun.ApplyMessageData;
import com.valrinia.intelligenceschool.entity.rongyun.ApplyMessageResponse;
import com.valrinia.intelligenceschool.module.communication.adapter.ApplyMessageAdapter;
import com.valrinia.intelligenceschool.module.communication.api.CommunicationApi;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.entity.CommonResponse;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.recyclerview.decoration.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class SubConversationListActivity
  extends BaseBackActivity
  implements SwipeRefreshLayout.OnRefreshListener, ApplyMessageAdapter.ApplyClickListener
{
  /**
   * Empty list handed to the adapter when it is built; later loads reach the adapter through
   * setItems, not through this field.
   */
  private List<ApplyMessageData> applyMessages = new ArrayList();
  private ApplyMessageAdapter applyAdapter;
  /**
   * Created while the activity is constructed on the main thread, so posted runnables run on the
   * main looper.
   */
  private Handler handler = new Handler();
  private LocalBroadcastManager localBroadcastManager;
  private ApplyMessageReceiver receiver;
  private SwipeRefreshLayout refreshLayout;
  private RecyclerView recyclerView;

  protected int getLayoutId()
  {
    return R.layout.activity_rong;
  }

  protected void initView()
  {
    this.refreshLayout = ((SwipeRefreshLayout)findView(R.id.refreshLayout));
    this.recyclerView = ((RecyclerView)findView(R.id.recyclerView));
  }

  protected void initData()
  {
    this.tvCenter.setText(R.string.de_actionbar_sub_system);
    this.errorLayout.setErrorType(4);
    this.refreshLayout.setColorSchemeResources(new int[] { R.color.swiperefresh_color1, R.color.swiperefresh_color2, R.color.swiperefresh_color3, R.color.swiperefresh_color4 });

    this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
    this.applyAdapter = new ApplyMessageAdapter(this, this.applyMessages);
    this.applyAdapter.setOnApplyClickListener(this);
    this.recyclerView.setAdapter(this.applyAdapter);
    this.recyclerView.addItemDecoration(new DividerItemDecoration(this));
    this.refreshLayout.setOnRefreshListener(this);

    // The first load starts here; after that, the receiver registered below triggers reloads when
    // another component sends the change action.
    onRefresh();
    this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
    this.receiver = new ApplyMessageReceiver();
    IntentFilter filter = new IntentFilter("action_apply_message_list_change");
    // Registered on the context with a permission string, not on localBroadcastManager, so
    // onDestroy has to use the matching unregisterReceiver.
    registerReceiver(this.receiver, filter, "com.eleeda.define.permission.broadcast.receiver", null);
  }

  private void loadApplyMessages()
  {
    new CommunicationApi().getApplyList(new ApiCallback()
    {
      public void onSuccess(Object data)
      {
        List<ApplyMessageData> applies = ((ApplyMessageResponse)data).data;
        SubConversationListActivity.this.refreshLayout.setRefreshing(false);
        // size() is never negative, so only a null list is skipped; an empty list is still passed
        // to the adapter.
        if ((applies != null) && (applies.size() >= 0))
          SubConversationListActivity.this.applyAdapter.setItems(applies);
      }

      // The spinner is stopped on both paths so it never stays on after a failed load.
      public void onError(Integer code, String msg)
      {
        SubConversationListActivity.this.refreshLayout.setRefreshing(false);
        ToastHelper.showShortToast(msg);
      }
    });
  }

  public void onRefresh()
  {
    // Posting sends the initial call, receiver calls and reloads after an answer through the same
    // main-thread path: spinner first, then the request.
    this.handler.post(new Runnable()
    {
      public void run()
      {
        SubConversationListActivity.this.refreshLayout.setRefreshing(true);
        SubConversationListActivity.this.loadApplyMessages();
      }
    });
  }

  @Override
  public void onApplyClick(View v, int position, ApplyMessageData data)
  {
    // tvAgree sends "1" and tvRefuse sends "0"; messageType "1" goes to the friend API and "2" to
    // the group API, and any other type or view does nothing.
    switch (v.getId())
    {
    default:
      break;
    case R.id.tvAgree:
      if ("1".equals(data.messageType))
        respondFriendApply(data.id, "1");
      else if ("2".equals(data.messageType))
        respondGroupApply(data.id, "1");
      break;
    case R.id.tvRefuse:
      if ("1".equals(data.messageType))
        respondFriendApply(data.id, "0");
      else if ("2".equals(data.messageType))
        respondGroupApply(data.id, "0");
      break;
    }
  }

  private void respondFriendApply(String id, String opt)
  {
    new CommunicationApi().respondFriendApply(id, opt, new ApiCallback()
    {
      public void onSuccess(Object data)
      {
        CommonResponse localCommonResponse = (CommonResponse)data;
        SubConversationListActivity.this.onRefresh();
        // The extra type 2 marks an accepted or rejected application; UserDetailActivity sends the
        // same action with type 1 after a deletion.
        Intent intent = new Intent("action_friend_change");
        intent.putExtra("type", 2);
        SubConversationListActivity.this.localBroadcastManager.sendBroadcast(intent);
      }

      public void onError(Integer code, String msg)
      {
        // On failure the list is not reloaded, so the item keeps its buttons and the user can try
        // again.
        ToastHelper.showShortToast(msg);
      }
    });
  }

  private void respondGroupApply(String id, String opt)
  {
    new CommunicationApi().respondGroupApply(id, opt, new ApiCallback()
    {
      public void onSuccess(Object data)
      {
        CommonResponse localCommonResponse = (CommonResponse)data;
        // Group answers only reload the list; no friend-change broadcast is sent.
        SubConversationListActivity.this.onRefresh();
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
    // The receiver is null if the activity is destroyed before initData ran.
    if (this.receiver != null)
    {
      unregisterReceiver(this.receiver);
    }
  }

  /**
   * The intent's content is ignored; any matching broadcast just triggers a full reload through
   * onRefresh.
   */
  class ApplyMessageReceiver extends BroadcastReceiver
  {
    ApplyMessageReceiver()
    {
    }

    public void onReceive(Context context, Intent intent)
    {
      SubConversationListActivity.this.onRefresh();
    }
  }
}
