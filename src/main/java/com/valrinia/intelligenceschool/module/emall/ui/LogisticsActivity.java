/*
 * Shows delivery tracking for the order number passed in the "orderNo" extra. initData builds a
 * list whose header holds the carrier name, tracking number and status text, then loadLogistics
 * requests the data. When the response carries no data, the list is hidden and the rlLogisticsInfo
 * layout is shown instead; otherwise showLogistics fills the header and the trace list. The trace
 * list always begins with one local entry stamped with the send time, followed by the server's
 * traces.
 */
package com.valrinia.intelligenceschool.module.emall.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.emall.LogisticsData;
import com.valrinia.intelligenceschool.entity.emall.LogisticsResponse;
import com.valrinia.intelligenceschool.entity.emall.TraceData;
import com.valrinia.intelligenceschool.module.emall.api.EmallApi;
import com.valrinia.intelligenceschool.module.emall.adapter.TraceAdapter;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.recyclerview.wrapper.WrapperAdapter;

import java.util.ArrayList;

/**
 * 描述：物流详细信息跟踪页面
 */
public class LogisticsActivity extends BaseBackActivity {

    private RecyclerView recyclerView;
    private TraceAdapter traceAdapter;
    private ArrayList<TraceData> traces = new ArrayList<>();
    private String orderNo; // 订单号
    private TextView statusText;
    private ImageView statusImage;
    private TextView companyText;
    private TextView idText;
    /**
     * Last successful tracking data; null until one arrives. onError uses it to decide between the
     * full error state and a toast.
     */
    private LogisticsData logisticsData;
    private RelativeLayout logisticsInfoLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_emall_logistics;
    }

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        logisticsInfoLayout = (RelativeLayout) findView(R.id.rlLogisticsInfo);
    }

    @Override
    protected void initData() {
        tvCenter.setText("查看物流");
        orderNo = getIntent().getStringExtra("orderNo");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        traceAdapter = new TraceAdapter(this, traces);
        WrapperAdapter wrapperAdapter = new WrapperAdapter(traceAdapter);
        // The header is inflated without a parent and added to the wrapper so it scrolls above the
        // traces; its views are kept in fields for showLogistics.
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_emall_logistics, null);
        statusImage = (ImageView)headerView.findViewById(R.id.ivImage);
        statusText = (TextView)headerView.findViewById(R.id.tvStatus);
        companyText = (TextView)headerView.findViewById(R.id.tvCompany);
        idText = (TextView)headerView.findViewById(R.id.tvId);
        wrapperAdapter.addHeaderView(headerView);
        recyclerView.setAdapter(wrapperAdapter);

        loadLogistics();
    }

    @Override
    protected void onRequestServerFailed() {
        // When the base class calls this hook, the tracking request is sent again.
        loadLogistics();
    }

    private void loadLogistics() {
        if (!UserSession.getInstance().isInitialized()) {
            return;
        }
        new EmallApi().getOrderLogistics(orderNo, new ApiCallback() {
            @Override
            public void onSuccess(Object retVal) {
                LogisticsResponse logisticsResponse = (LogisticsResponse)retVal;
                logisticsData = logisticsResponse.data;
                // A response without data is not an error: the placeholder layout is shown and the
                // error state still becomes 4.
                if (logisticsData == null) {
                    recyclerView.setVisibility(View.INVISIBLE);
                    logisticsInfoLayout.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    logisticsInfoLayout.setVisibility(View.INVISIBLE);
                    showLogistics(logisticsData);
                }
                errorLayout.setErrorType(4);
            }

            @Override
            public void onError(Integer errorCode, String errorMessage) {
                // Error state 1 is set only if nothing has loaded yet, and the toast is skipped
                // while that state is 1. For example, a failed first load shows state 1 with no
                // toast, and a failed reload after data was shown keeps the data and toasts.
                if (logisticsData == null) {
                    errorLayout.setErrorType(1);
                }
                if (errorLayout.getErrorState() != 1) {
                    ToastHelper.showShortToast(getString(R.string.tip_network_error));
                }
            }
        });
    }

    private void showLogistics(LogisticsData logisticsData) {
        companyText.setText(logisticsData.ShipperName);
        idText.setText(logisticsData.LogisticCode);
        //0：暂无相关物流信息 1：已揽收 2：在途中 201：到达派件城市 3：已签收 5：问题件
        ArrayList<TraceData> tracesPass = logisticsData.Traces;  //物流轨迹
        // The list is cleared first so a reload does not duplicate entries.
        traces.clear();
        // A local first entry is always added, with fixed text and the order's send time, even
        // when the server sends no traces.
        TraceData addTrace = new TraceData();
        addTrace.AcceptStation = "您的订单开始处理";
        addTrace.AcceptTime = logisticsData.SendTime;
        traces.add(addTrace);
        if (tracesPass != null) {
            traces.addAll(tracesPass);
        }
        // A state not listed below, or an empty one, leaves the status text unchanged.
        if (!TextUtils.isEmpty(logisticsData.State)) {
            switch (logisticsData.State) {
                case "0":
                    statusText.setText("暂无相关物流信息");
                    break;
                case "1":
                    statusText.setText("已揽收");
                    break;
                case "2":
                    statusText.setText("在途中");
                    break;
                case "3":
                    statusText.setText("已签收");
                    break;
                case "5":
                    statusText.setText("问题件");
                    break;
                case "201":
                    statusText.setText("到达派件城市");
                    break;
            }
        }
        traceAdapter.setTraces(traces);
    }
}
