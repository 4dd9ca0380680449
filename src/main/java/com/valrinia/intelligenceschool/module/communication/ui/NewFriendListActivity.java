/*
 * Shows the new-friend entries fetched from the server, newest activity first, while a connecting
 * dialog covers the load. initData checks the network, shows the dialog, starts loadFriends and
 * attaches a FriendShipAdapter. loadFriends sorts the reply by the time from parseLastTime, fills
 * the adapter, and closes the dialog. Row actions come back through onShipAction, and onDestroy
 * clears the adapter so late replies are ignored.
 */
package com.valrinia.intelligenceschool.module.communication.ui;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.rongyun.FriendData;
import com.valrinia.intelligenceschool.entity.rongyun.FriendListResponse;
import com.valrinia.intelligenceschool.module.communication.adapter.FriendShipAdapter;
import com.valrinia.intelligenceschool.module.communication.api.CommunicationApi;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.util.NetworkUtils;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.rongyun.ConnectingDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * @类描述： 新朋友列表
 */
public class NewFriendListActivity extends BaseBackActivity implements FriendShipAdapter.ShipActionListener {

    private ListView friendListView;
    private TextView emptyView;


    private FriendShipAdapter adapter;


    @Override
    protected void initView() {
        friendListView = (ListView) findViewById(R.id.shiplistview);
        emptyView = (TextView) findViewById(R.id.isData);
    }

    @Override
    protected void initData() {
        tvCenter.setText(R.string.new_friends);
        errorLayout.setErrorType(4);
        // Without network only a toast is shown; no dialog appears and no adapter is set on the
        // list.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastHelper.showShortToast(R.string.check_network);
        } else {
            // The connecting dialog is dismissed by loadFriends when the request ends or is not made.
            ConnectingDialog.show(NewFriendListActivity.this);
            loadFriends();

            // onSuccess returns early when adapter is null, which is also the case after
            // onDestroy.
            adapter = new FriendShipAdapter(this);
            friendListView.setAdapter(adapter);
        }
    }


    private void loadFriends() {
        // With no initialized session, no request is made and the dialog is closed at once.
        if (UserSession.getInstance().isInitialized()) {
            CommunicationApi chatApi = new CommunicationApi();
            chatApi.getFriends(new ApiCallback() {
                @Override
                public void onSuccess(Object data) {
                    // onDestroy clears adapter, so a reply arriving after the screen closed is
                    // dropped here.
                    if (adapter == null) {
                        return;
                    }
                    List<FriendData> list = ((FriendListResponse) data).data;
                    // An empty reply shows the empty-state text and leaves any rows already in the
                    // adapter untouched.
                    if (list.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        ConnectingDialog.dismiss(NewFriendListActivity.this);
                        return;
                    }
                    //排序
                    Collections.sort(list, new Comparator<FriendData>() {
                        @Override
                        public int compare(FriendData o1, FriendData o2) {
                            // The arguments are swapped (o2 against o1) so the latest lastTime
                            // sorts first.
                            return parseLastTime(o2).compareTo(parseLastTime(o1));
                        }
                    });
                    // Clears before adding so a reload does not duplicate rows; the action
                    // listener is attached only after the items are in place.
                    adapter.clear();
                    adapter.addItems(list);
                    adapter.notifyDataSetChanged();

                    adapter.setListener(NewFriendListActivity.this);
                    ConnectingDialog.dismiss(NewFriendListActivity.this);
                }

                @Override
                public void onError(Integer errorCode, String errorMessage) {
                    ConnectingDialog.dismiss(NewFriendListActivity.this);
                    ToastHelper.showShortToast(errorMessage);
                }
            });
        } else {
            ConnectingDialog.dismiss(NewFriendListActivity.this);
        }
    }


    private Date parseLastTime(FriendData data) {
        String time = data.lastTime;
        // Keeps characters 0 to 9 and 11 to 15 of lastTime joined by a space, dropping the
        // separator at index 10 and anything past the minutes before parsing with yyyy-MM-dd
        // HH:mm. The string must be at least 16 characters long, or substring throws.
        String mtime = time.substring(0, 10) + " " + time.substring(11, 16);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date tempDate = null;
        try {
            // On a ParseException the stack trace is printed and null is returned.
            tempDate = sdf.parse(mtime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return tempDate;
    }


    @Override
    public boolean onShipAction(int type, View view, String error) {
        // The code string from the adapter picks the branch, and every branch returns false. Only
        // "11" acts: it warns about the network when offline and otherwise shows the connecting
        // dialog.
        switch (error) {
            case "10":
                return false;
            case "11":
                if (!NetworkUtils.isNetworkConnected()) {
                    ToastHelper.showShortToast(R.string.check_network);
                } else {
                    ConnectingDialog.show(NewFriendListActivity.this);
                }
                return false;
            case "20":
                return false;
            case "21":
                return false;
            case "30":
                return false;
        }
        return false;
    }


    @Override
    protected void onDestroy() {
        // Clearing adapter makes any later fetch callback return early in onSuccess.
        if (adapter != null) {
            adapter = null;
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_friendlist;
    }
}
