/*
 * Shows the logged-in user's avatar and nickname and three badges counting orders that wait for
 * payment, receipt and comment, with the counts fetched through EmallApi. initData binds the
 * clicks, fills the header from UserSession and starts the first count request. Pull-to-refresh
 * repeats only the count request. Tapping an order row opens MyOrderActivity with that row's type
 * code under "type_order", and the address row opens ReceiptsLocationActivity.
 */
package com.valrinia.intelligenceschool.module.emall.fragment;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseFragment;
import com.valrinia.intelligenceschool.entity.LoginUser;
import com.valrinia.intelligenceschool.entity.emall.OrderWaitCountData;
import com.valrinia.intelligenceschool.entity.emall.OrderWaitCountResponse;
import com.valrinia.intelligenceschool.module.emall.api.EmallApi;
import com.valrinia.intelligenceschool.module.emall.ui.MyOrderActivity;
import com.valrinia.intelligenceschool.module.emall.ui.ReceiptsLocationActivity;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.session.UserSession;

import de.hdodenhof.circleimageview.CircleImageView;

public class PersonalCenterFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View
        .OnClickListener {
    private SwipeRefreshLayout refreshLayout;
    private CircleImageView avatarView;
    private TextView userNameView;
    private RelativeLayout allOrdersLayout;
    private RelativeLayout waitPayLayout;
    /**
     * Badge views; showOrderCounts hides each one whose count is zero.
     */
    private TextView waitPayCountView;
    private RelativeLayout waitReceiptsLayout;
    private TextView waitReceiptsCountView;
    private RelativeLayout waitCommentLayout;
    private TextView waitCommentCountView;
    private RelativeLayout returnedLayout;
    private RelativeLayout receiptsLocationLayout;

    @Override
    protected void initViews(View rootView) {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refreshLayout);
        avatarView = (CircleImageView) findView(R.id.civAvater);
        userNameView = (TextView) findView(R.id.tvUserName);
        allOrdersLayout = (RelativeLayout) findView(R.id.rlAllOrders);
        waitPayLayout = (RelativeLayout) findView(R.id.rlWaitPay);
        waitPayCountView = (TextView) findView(R.id.tvWaitPayUnReadCount);
        waitReceiptsLayout = (RelativeLayout) findView(R.id.rlWaitReceipts);
        waitReceiptsCountView = (TextView) findView(R.id.tvWaitReceiptsUnReadCount);
        waitCommentLayout = (RelativeLayout) findView(R.id.rlWaitComment);
        waitCommentCountView = (TextView) findView(R.id.tvWaitCommentUnReadCount);
        returnedLayout = (RelativeLayout) findView(R.id.rlReturned);
        receiptsLocationLayout = (RelativeLayout) findView(R.id.rlReceiptsLocation);
    }

    /**
     * The header is filled once here from the session; a refresh reloads only the counts, not the
     * name or avatar.
     */
    @Override
    protected void initData() {
        refreshLayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2, R.color.swiperefresh_color3, R.color.swiperefresh_color4);
        allOrdersLayout.setOnClickListener(this);
        waitPayLayout.setOnClickListener(this);
        waitReceiptsLayout.setOnClickListener(this);
        waitCommentLayout.setOnClickListener(this);
        returnedLayout.setOnClickListener(this);
        receiptsLocationLayout.setOnClickListener(this);
        //加载用户头像和用户名
        LoginUser loginUser = UserSession.getInstance().getLoginUser();
        // With no login user the header keeps its layout defaults while the counts still load.
        if (loginUser != null) {
            userNameView.setText(loginUser.nickName);
            // Glide shows the default avatar while loading and also when the photo fails to load.
            Glide.with(getActivity()).load(loginUser.headPhoto).dontAnimate().placeholder(R.drawable.default_avater).error(R.drawable.default_avater).into(avatarView);
        }
        loadOrderCounts();
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_personal_center;
    }

    /**
     * Fetches the three pending counts; nothing is requested when the session is not initialized.
     */
    private void loadOrderCounts() {
        if (UserSession.getInstance().isInitialized()) {
            new EmallApi().getOrderWaitCount(new ApiCallback() {
                @Override
                public void onSuccess(Object t) {
                    OrderWaitCountData waitCountData = ((OrderWaitCountResponse) t).data;
                    // Success also ends a pull-to-refresh started in onRefresh. onError only
                    // ends it, so the counts already shown stay as they are.
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    showOrderCounts(waitCountData);
                }

                @Override
                public void onError(Integer failCode, String message) {
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                }
            });
        }
    }

    /**
     * Fills each badge from a count that arrives as a string and is parsed with Integer.parseInt.
     * Zero hides the badge and any other value is shown as text: waitPay "3" shows 3, while "0"
     * hides it. A null data object leaves all three badges unchanged.
     */
    private void showOrderCounts(OrderWaitCountData waitCountData) {
        if (waitCountData != null) {
            int waitPayCount = Integer.parseInt(waitCountData.waitPay);
            if (waitPayCount == 0) {
                waitPayCountView.setVisibility(View.GONE);
            } else {
                waitPayCountView.setVisibility(View.VISIBLE);
                waitPayCountView.setText("" + waitPayCount);
            }

            int waitReceiptsCount = Integer.parseInt(waitCountData.waitReceipts);
            if (waitReceiptsCount == 0) {
                waitReceiptsCountView.setVisibility(View.GONE);
            } else {
                waitReceiptsCountView.setVisibility(View.VISIBLE);
                waitReceiptsCountView.setText("" + waitReceiptsCount);
            }

            int waitCommentCount = Integer.parseInt(waitCountData.waitComment);
            if (waitCommentCount == 0) {
                waitCommentCountView.setVisibility(View.GONE);
            } else {
                waitCommentCountView.setVisibility(View.VISIBLE);
                waitCommentCountView.setText("" + waitCommentCount);
            }
        }
    }

    /**
     * Only the listed ids act. The order rows differ only in the type code they pass, which
     * reaches MyOrderActivity as a string extra.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlAllOrders:
                Intent allOrderIntent = new Intent(getActivity(), MyOrderActivity.class);
                allOrderIntent.putExtra("type_order", "0");
                startActivity(allOrderIntent);
                break;
            case R.id.rlWaitPay:
                Intent waitPayIntent = new Intent(getActivity(), MyOrderActivity.class);
                waitPayIntent.putExtra("type_order", "10");
                startActivity(waitPayIntent);
                break;
            case R.id.rlWaitReceipts:
                Intent waitReceiptsIntent = new Intent(getActivity(), MyOrderActivity.class);
                waitReceiptsIntent.putExtra("type_order", "30");
                startActivity(waitReceiptsIntent);
                break;
            case R.id.rlWaitComment:
                Intent waitCommentIntent = new Intent(getActivity(), MyOrderActivity.class);
                waitCommentIntent.putExtra("type_order", "40");
                startActivity(waitCommentIntent);
                break;
            case R.id.rlReceiptsLocation:
                Intent receiptsLocationIntent = new Intent(getActivity(), ReceiptsLocationActivity.class);
                startActivity(receiptsLocationIntent);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Posted to the message queue, so the spinner and request start after the current callback
        // returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // The spinner is turned on here and turned off by loadOrderCounts' onSuccess or onError.
                refreshLayout.setRefreshing(true);
                loadOrderCounts();
            }
        });
    }
}
