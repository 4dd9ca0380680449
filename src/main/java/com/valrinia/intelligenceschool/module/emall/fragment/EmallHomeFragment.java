/*
 * Shows the mall home screen: a one-image banner above a three-column grid of top-level sorts
 * loaded from EmallApi, with pull-to-refresh and an error layout that can retry. initViews binds
 * the widgets, then initData wires the adapter, banner and listeners and starts the first load
 * through onRefresh. A pull, reloadData and a tap on the error layout all lead to loadRootSorts,
 * which refills rootSorts in place. The adapter and onItemClick share that list, so a tapped grid
 * position maps straight to the RootSortData sent to EmallSortActivity.
 */
package com.valrinia.intelligenceschool.module.emall.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseFragment;
import com.valrinia.intelligenceschool.entity.emall.sort.RootSortData;
import com.valrinia.intelligenceschool.entity.emall.sort.SortResponse;
import com.valrinia.intelligenceschool.module.emall.adapter.RootSortAdapter;
import com.valrinia.intelligenceschool.module.emall.api.EmallApi;
import com.valrinia.intelligenceschool.module.emall.ui.EmallSortActivity;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.widget.EmptyLayout;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.emall.banner.BannerImageLoader;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

public class EmallHomeFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, RootSortAdapter.OnItemClickListener {
    private TextView titleView;
    private ImageView backIcon;
    private EmptyLayout errorLayout;

    private SwipeRefreshLayout refreshLayout;
    private NestedScrollView scrollView;
    private RecyclerView recyclerView;
    private Banner banner;

    /**
     * Set by the first setupBanner call, so any later call passes new images to update instead of
     * starting the banner again.
     */
    private boolean bannerLoaded;
    private RootSortAdapter sortAdapter;
    /**
     * Shared with sortAdapter and read by onItemClick; loadRootSorts replaces its contents rather
     * than the list object, so grid positions stay aligned with indexes here.
     */
    private ArrayList<RootSortData> rootSorts = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_emall_home;
    }

    @Override
    protected void initViews(View view) {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refreshLayout);
        scrollView = (NestedScrollView) findView(R.id.scrollView);

        backIcon = (ImageView) findView(R.id.ivLeft);
        titleView = (TextView) findView(R.id.tvTitle);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);

        errorLayout = (EmptyLayout) findView(R.id.errorLayout);
        banner = (Banner) findView(R.id.banner);
    }

    @Override
    protected void initData() {
        hideStatusBar();
        titleView.setText("共育商城");
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        refreshLayout.setColorSchemeResources(
                R.color.swiperefresh_color1,
                R.color.swiperefresh_color2,
                R.color.swiperefresh_color3,
                R.color.swiperefresh_color4
        );
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        // With nested scrolling off, the enclosing NestedScrollView scrolls the grid together with
        // the banner instead of the grid scrolling on its own.
        recyclerView.setNestedScrollingEnabled(false);
        sortAdapter = new RootSortAdapter(getActivity(), rootSorts);
        sortAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(sortAdapter);
        //设置banner
        this.setupBanner();
        //设置刷新
        refreshLayout.setOnRefreshListener(this);
        //刷新加载数据
        onRefresh();
        //错误处理
        errorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap acts only while the layout is in error state 1, which onError sets: it
                // moves to state 2 and runs the same path as a pull. Taps in other states are
                // ignored.
                if (errorLayout.getErrorState() == 1) {
                    errorLayout.setErrorType(2);
                    reloadData();
                }
            }
        });
    }

    private void hideStatusBar() {
        View view = findView(R.id.statusBarView);
        // The status bar spacer is removed only below API 19 (KitKat); on newer releases it stays
        // visible.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            view.setVisibility(View.GONE);
        }
    }

    private void setupBanner() {
        final List<Integer> images = new ArrayList<>();
        images.add(R.drawable.emall_home_banner);
        // Only one image is added above, so size is 1 and style 0 is chosen here.
        if (images.size() == 1) {
            banner.setBannerStyle(0);
        } else {
            banner.setBannerStyle(1);
        }
        banner.setImageLoader(new BannerImageLoader());
        if (bannerLoaded) {
            banner.update(images);
        } else {
            banner.setImages(images);
            banner.start();
            bannerLoaded = true;
        }
    }

    private void loadRootSorts() {
        // Without an initialized session no request is sent, and the refresh indicator turned on
        // by onRefresh is left on.
        if (UserSession.getInstance().isInitialized()) {
            new EmallApi().getSortTree(new ApiCallback() {
                @Override
                public void onSuccess(Object data) {
                    List<RootSortData> rootSortDatas = ((SortResponse) data).data;
                    // A null payload keeps the previous sorts, but the indicator is still stopped
                    // and the layout set to state 4, as on any success.
                    if (null != rootSortDatas) {
                        rootSorts.clear();
                        rootSorts.addAll(rootSortDatas);
                        sortAdapter.setData(rootSorts);
                    }
                    refreshLayout.setRefreshing(false);
                    errorLayout.setErrorType(4);
                }

                @Override
                public void onError(Integer errorCode, String msg) {
                    refreshLayout.setRefreshing(false);
                    ToastHelper.showShortToast(msg);
                    errorLayout.setErrorType(1);
                }
            });
        }
    }

    protected void reloadData() {
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Posting defers the indicator and the request to a later pass of the main-thread queue,
        // after the caller (initData on first load) has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadRootSorts();
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(getActivity(), EmallSortActivity.class);
        // position comes from the adapter built on rootSorts, so it indexes this same list.
        intent.putExtra("RootSortData", rootSorts.get(position));
        startActivity(intent);
    }

}
