/*
 * Shows a paged list of activities for the current city, filtered by an activity type chosen from
 * a popup. A pull-to-refresh, a type choice, a city change or a retry all go through onRefresh,
 * which resets to page 1 and calls loadActivities. Scrolling to the end goes through
 * loadMoreListener, which raises page and calls loadActivities again. loadActivities records the
 * page and whether the spinner was on when it sent the request, so its callbacks can tell a
 * refresh from a next-page load and drop stale next-page results. The city receiver is registered
 * in initData and unregistered in onDestroy.
 */
package com.valrinia.intelligenceschool.module.roundlocation.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseFragment;
import com.valrinia.intelligenceschool.entity.ActivityData;
import com.valrinia.intelligenceschool.entity.ActivityListResponse;
import com.valrinia.intelligenceschool.entity.ActivityTypeData;
import com.valrinia.intelligenceschool.entity.ChinaCity;
import com.valrinia.intelligenceschool.module.roundlocation.adapter.ActivityListAdapter;
import com.valrinia.intelligenceschool.module.roundlocation.api.RoundLocationApi;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.util.NetworkUtils;
import com.valrinia.intelligenceschool.widget.EmptyLayout;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.popup.TagSelectPopup;
import com.valrinia.intelligenceschool.widget.recyclerview.footer.LoadingFooterHelper;
import com.valrinia.intelligenceschool.widget.recyclerview.listener.OnLoadMoreListener;
import com.valrinia.intelligenceschool.widget.recyclerview.widget.LoadingFooter;
import com.valrinia.intelligenceschool.widget.recyclerview.wrapper.WrapperAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动
 */
public class ActivityFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        ActivityListAdapter.OnItemClickListener {

    /**
     * Starting labels only; buildSubjectNames replaces this array with "全部" followed by one label
     * per activity type, so any index i > 0 maps to activityTypes.get(i - 1).
     */
    private String[] subjectNames = {"全部", "心理讲座", "教育讲座", "创意生活", "今日关注", "羊城晚报"};

    private EmptyLayout errorLayout;
    private SwipeRefreshLayout refreshLayout;

    private RecyclerView recyclerView;
    private ActivityListAdapter adapter;

    private RelativeLayout subjectLayout; //活动主题
    private RelativeLayout nearestLayout; //离我最近
    private ImageView arrowView;
    private TagSelectPopup subjectPopup;

    private ChinaCity.City currentCity;

    private ArrayList<ActivityTypeData> activityTypes;

    /**
     * Index into subjectNames of the current filter, passed to the popup as its preselected tag; 0
     * means all types.
     */
    private int selectedSubjectIndex = 0;
    /**
     * Last page requested: onRefresh sets it to 1, a next-page load increments it first, and a
     * failed next-page load decrements it, so it names the last page shown or in flight.
     */
    private int page = 1;
    /**
     * Activities loaded so far across pages; handed to the adapter and read by onItemClick to find
     * the clicked item's id.
     */
    private List<ActivityData> activities = new ArrayList<>();

    /**
     * Type id sent with every list request; "0" is used together with selectedSubjectIndex 0 for
     * the unfiltered list.
     */
    private String typeId = "0";

    private LocalBroadcastManager broadcastManager;

    private CityChangeReceiver cityReceiver;

    @Override
    protected int getLayoutId() {
        return R.layout.round_activity_fragment;
    }

    @Override
    protected void initViews(View rootView) {
        subjectLayout = (RelativeLayout) findView(R.id.rlSubject);
        nearestLayout = (RelativeLayout) findView(R.id.rlRoundNearest);
        arrowView = (ImageView) findView(R.id.ivArrow);
        errorLayout = (EmptyLayout) findView(R.id.errorLayout);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refreshLayout);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
    }

    @Override
    protected void initData() {

        // The fragment must be created with arguments holding a serializable "activityTypeDatas"
        // list, which buildSubjectNames reads right after.
        activityTypes = (ArrayList<ActivityTypeData>) getArguments().getSerializable("activityTypeDatas");

        subjectLayout.setOnClickListener(this);
        nearestLayout.setOnClickListener(this);

        refreshLayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2,
                R.color.swiperefresh_color3, R.color.swiperefresh_color4);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Must run after activityTypes is read and before any popup is shown, since both the popup
        // labels and the label-to-type mapping come from it.
        buildSubjectNames();

        // Reads the host activity's city once; later changes arrive only through
        // CityChangeReceiver.
        loadCurrentCity();

        adapter = new ActivityListAdapter(getActivity(), activities);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(new WrapperAdapter(adapter));
        recyclerView.addOnScrollListener(loadMoreListener);

        refreshLayout.setOnRefreshListener(this);
        // Starts the first load only after the adapter and scroll listener are set, so the result
        // and the footer have a list to update.
        onRefresh();

        errorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1: network error, 2: loading
                if (errorLayout.getErrorState() == 1) {
                    errorLayout.setErrorType(2);
                    retry();
                }
            }
        });

        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        cityReceiver = new CityChangeReceiver();
        // Expects the new city as a serializable "currentCity" extra on this action.
        IntentFilter cityFilter = new IntentFilter("action_current_city_change");
        broadcastManager.registerReceiver(cityReceiver, cityFilter);
    }

    private void loadCurrentCity() {
        // The host must be a RoundLocationActivity, or this cast throws.
        currentCity = ((RoundLocationActivity) getActivity()).currentCity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlSubject:
                arrowView.setVisibility(View.VISIBLE);
                showSubjectPopup(v, subjectNames);
                break;
            case R.id.rlRoundNearest:
                Toast.makeText(getActivity(), "离我最近", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void buildSubjectNames() {
        // One slot more than the type list for the leading "全部" entry; with three types the array
        // is {"全部", t0, t1, t2}.
        subjectNames = new String[activityTypes.size() + 1];
        for (int i = 0; i < subjectNames.length; i++) {
            if (i == 0) {
                subjectNames[i] = "全部";
            } else {
                subjectNames[i] = activityTypes.get(i - 1).typeName;
            }
        }
    }

    private void showSubjectPopup(View v, final String[] subjectNames) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);

        // A new popup is built on each click with the current selection preselected; the field
        // keeps it so onSelect can dismiss it.
        subjectPopup = new TagSelectPopup(getActivity(), subjectNames, -1, -2, 0, selectedSubjectIndex);
        subjectPopup.setOnSelectListener(new TagSelectPopup.OnSelectListener() {

            @Override
            public void onSelect(String name) {
                // "全部" resets to the unfiltered state and the loop below skips it; any other label
                // is matched by text and mapped to activityTypes.get(i - 1). If two types share a
                // label, the last match wins.
                if ("全部".equals(name)) {
                    typeId = "0";
                    selectedSubjectIndex = 0;
                }
                for (int i = 0; i < subjectNames.length; i++) {
                    if (name.equals(subjectNames[i])) {
                        if (!"全部".equals(name)) {
                            selectedSubjectIndex = i;
                            typeId = activityTypes.get(i - 1).typeId;
                        }
                    }
                }
                // Clearing before the refresh keeps items of the old type off screen; it also
                // leaves the list empty, so a failed refresh shows the full-screen error.
                activities.clear();
                adapter.notifyDataSetChanged();
                onRefresh();
                subjectPopup.dismiss();
            }
        });
        subjectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                arrowView.setVisibility(View.GONE);
            }
        });
        // Anchored just below the clicked row at its left edge, in screen coordinates.
        subjectPopup.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] + v.getHeight());
    }

    @Override
    public void onItemClick(View v, int position) {
        Intent intent = new Intent(getActivity(), ActivityDetailActivity.class);
        // position indexes activities directly, the same list the adapter was given.
        intent.putExtra("activityId", activities.get(position).id);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // Posted to the current thread's looper. The spinner is set before loadActivities because
        // loadActivities records isRefreshing() to tell a refresh from a next-page load.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                // Setting page back to 1 makes loadActivities fetch the first page and lets late
                // next-page responses be recognised as stale.
                page = 1;
                adapter.notifyDataSetChanged();
                loadActivities();
            }
        });
    }

    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {

        @Override
        public void onLoadMore(RecyclerView recyclerView, LoadingFooter.LoadingFooterState state) {
            // No next page while one is loading or while a refresh runs, since the refresh already
            // reloads page 1.
            if (state == LoadingFooter.LoadingFooterState.Loading || refreshLayout.isRefreshing()) {
                return;
            }
            if (state == LoadingFooter.LoadingFooterState.TheEnd) {
                return;
            }
            // loading
            if (!NetworkUtils.isNetworkConnected()) {
                LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.NetWorkError, retryListener);
                return;
            }
            // The footer is set to Loading and read back; the next page is requested only if it
            // really is Loading, and the increment and load are posted to the looper.
            LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.Loading);
            if (LoadingFooterHelper.getFooterState(recyclerView) == LoadingFooter.LoadingFooterState.Loading) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        page++;
                        loadActivities();
                    }
                });
            }
        }
    };

    private View.OnClickListener retryListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.Loading);

            // Without a network the footer shows Loading for one second and then returns to
            // NetWorkError with this same listener, so a tap still gets visible feedback.
            if (!NetworkUtils.isNetworkConnected()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.NetWorkError, retryListener);
                    }
                }, 1000);
            } else {
                // A failed next-page load already decremented page, so this increment retries that
                // same page.
                page++;
                loadActivities();
            }
        }
    };

    private void loadActivities() {
        // When no city is known, a fixed default city code is sent.
        String cityCode = currentCity == null ? "440100" : currentCity.cityCode;
        RoundLocationApi api = new RoundLocationApi();
        // The callbacks compare these send-time values with the fields, which may have changed by
        // the time a response arrives.
        final int requestPage = page;
        final boolean isRefresh = refreshLayout.isRefreshing();
        // Asks for 10 items per page; the success path treats a full page of 10 as a sign that
        // more may follow.
        api.getActivityList(page + "", "10", cityCode, typeId, new ApiCallback() {

            @Override
            public void onError(Integer code, String msg) {
                // A next-page response whose page no longer equals page is stale: if page 3 was
                // requested and a refresh then set page to 1, the footer goes back to Normal and
                // nothing else changes.
                if (!isRefresh && requestPage != page) {
                    LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.Normal);
                    return;
                }
                // A failed refresh with nothing on screen shows the full-screen network error; a
                // failed next-page load rolls page back and offers a retry in the footer.
                if (refreshLayout.isRefreshing() && activities.size() == 0) {
                    // network error
                    errorLayout.setErrorType(1);
                } else if (!isRefresh) {
                    page--;
                    LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.NetWorkError, retryListener);
                }
                refreshLayout.setRefreshing(false);
                ToastHelper.showShortToast(msg);
            }

            @Override
            public void onSuccess(Object data) {
                ActivityListResponse response = (ActivityListResponse) data;
                // A page requested before the latest refresh is dropped.
                if (!isRefresh && requestPage != page) {
                    LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.Normal);
                    return;
                }

                if (response.data != null){
                    List<ActivityData> activityList = response.data;

                    // A refresh replaces the whole list with the new first page; an empty result
                    // leaves activities as they were and shows the no-data state.
                    if (isRefresh) {
                        if (activityList != null && activityList.size() > 0) {
                            activities.clear();
                            activities.addAll(activityList);
                            // A footer left at TheEnd by an earlier filter or city is reset, so
                            // scrolling can load more again.
                            if (LoadingFooterHelper.getFooterState(recyclerView) == LoadingFooter.LoadingFooterState.TheEnd) {
                                LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.Normal);
                            }
                            // hide the error layout
                            errorLayout.setErrorType(4);
                        } else {
                            // no data
                            errorLayout.setErrorType(3);
                        }
                        adapter.notifyDataSetChanged();
                        refreshLayout.setRefreshing(false);
                    } else {
                        // Next pages are appended. A full page of 10 leaves the footer ready for
                        // another load and fewer than 10 sets TheEnd, so 23 activities load as
                        // pages of 10, 10 and 3.
                        activities.addAll(activityList);
                        adapter.setActivities(activities);

                        if (LoadingFooterHelper.getFooterState(recyclerView) == LoadingFooter.LoadingFooterState.Loading && activityList.size() == 10) {
                            LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.Normal);
                        } else if (LoadingFooterHelper.getFooterState(recyclerView) == LoadingFooter.LoadingFooterState.Loading && activityList.size() < 10) {
                            LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.TheEnd);
                        }
                    }
                }
            }
        });
    }

    class CityChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ChinaCity.City city = (ChinaCity.City) intent.getSerializableExtra("currentCity");
            // Only a non-null city with a different cityCode triggers a reload, so repeated
            // broadcasts of the same city are ignored; the type filter also resets to all types.
            if (city != null && (currentCity == null || !city.cityCode.equals(currentCity.cityCode))) {
                currentCity = city;
                typeId = "0";
                selectedSubjectIndex = 0;
                onRefresh();
            }
        }
    }

    protected void retry() {
        onRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in initData from the local broadcast manager.
        if (cityReceiver != null) {
            broadcastManager.unregisterReceiver(cityReceiver);
        }
    }
}
