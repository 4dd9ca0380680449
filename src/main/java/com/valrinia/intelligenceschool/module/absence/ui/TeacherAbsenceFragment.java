/*
 * Shows a paged list of absence requests fetched from the URL in the fragment arguments, ten per
 * page, with pull-to-refresh and a load-more footer. initData wires the views, registers a
 * broadcast receiver and starts the first refresh. onRefresh resets page to 1 and bumps
 * refreshGeneration, while loadMoreListener and retryListener advance page; every path ends in
 * loadData. Its callbacks replace or extend the shared absences list the adapter shows, and drop
 * any result whose generation is out of date. The receiver either refreshes the whole list or
 * patches one row's status in place, and onDestroy unregisters it.
 */
package com.valrinia.intelligenceschool.module.absence.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.base.BaseFragment;
import com.valrinia.intelligenceschool.entity.AbsenceData;
import com.valrinia.intelligenceschool.entity.AbsenceListResponse;
import com.valrinia.intelligenceschool.module.absence.adapter.AbsenceListAdapter;
import com.valrinia.intelligenceschool.module.absence.request.AbsenceApi;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.util.NetworkUtils;
import com.valrinia.intelligenceschool.widget.EmptyLayout;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.recyclerview.footer.LoadingFooterHelper;
import com.valrinia.intelligenceschool.widget.recyclerview.listener.OnLoadMoreListener;
import com.valrinia.intelligenceschool.widget.recyclerview.widget.LoadingFooter;
import com.valrinia.intelligenceschool.widget.recyclerview.wrapper.WrapperAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 教师请假列表Fragment
 */

public class TeacherAbsenceFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AbsenceListAdapter.AbsenceItemClickListener {
    /**
     * Read from the "requestUrl" argument in initData and passed unchanged to every list request.
     */
    private String absenceUrl;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private EmptyLayout emptyLayout;
    private AbsenceListAdapter adapter;
    /**
     * Shared with the adapter by reference: cleared on a page-1 result, appended to on later
     * pages, and edited in place by the receiver.
     */
    private List<AbsenceData> absences = new ArrayList<>();

    /**
     * 1-based number of the last page requested; onError steps it back when a later page fails, so
     * a retry asks for that page again.
     */
    private int page = 1;

    /**
     * Incremented by each refresh, so responses to requests made before it can be told apart.
     */
    private int refreshGeneration;

    /**
     * Kept so onDestroy can unregister the same instance that initData registered.
     */
    private AbsenceUpdateReceiver updateReceiver;

    /**
     * Receives the current footer state and starts loading the next page only from an idle,
     * not-ended footer.
     */
    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {

        @Override
        public void onLoadMore(RecyclerView recyclerView, LoadingFooter.LoadingFooterState state) {

            // Skipping while a page or a pull refresh is in flight keeps page from being advanced
            // twice for one response.
            if (state == LoadingFooter.LoadingFooterState.Loading || refreshLayout.isRefreshing()) {
                return;
            }
            // TheEnd is set after a page shorter than ten items, so no more pages are requested
            // until a new first page resets the footer.
            if (state == LoadingFooter.LoadingFooterState.TheEnd) {
                return;
            }

            // When offline, the error footer with retryListener is shown instead of a request, and
            // page stays unchanged.
            if (!NetworkUtils.isNetworkConnected()) {
                LoadingFooterHelper.setState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.NetWorkError, retryListener);
                return;
            }

            LoadingFooterHelper.setState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.Loading);
            // page is advanced only if the footer actually entered Loading; the increment and
            // request are posted to the calling thread's looper rather than run inside the scroll
            // callback.
            if (LoadingFooterHelper.getState(recyclerView) == LoadingFooter.LoadingFooterState.Loading) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        page++;
                        loadData();
                    }
                });
            }

        }
    };

    /**
     * Shows Loading at once, then either restores the error footer after one second if still
     * offline, or requests the next page.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LoadingFooterHelper.setState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.Loading);
            if (!NetworkUtils.isNetworkConnected()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadingFooterHelper.setState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.NetWorkError, retryListener);
                    }
                }, 1000);
            } else {
                // onError has already stepped page back after the failure, so this increment asks
                // for the failed page again.
                page++;
                loadData();
            }
        }
    };

    @Override
    protected void initViews(View parentView) {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refreshLayout);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        emptyLayout = (EmptyLayout) findView(R.id.errorLayout);
        // The tap acts only in error type 1, which onError sets when a refresh fails with an empty
        // list; it switches to type 2 and refreshes.
        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (emptyLayout.getErrorState() == 1) {
                    emptyLayout.setErrorType(2);
                    refresh();
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Throws if the fragment was created without arguments, since getArguments() is
        // dereferenced directly.
        absenceUrl = (String) getArguments().get("requestUrl");
        refreshLayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2,
                R.color.swiperefresh_color3, R.color.swiperefresh_color4);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AbsenceListAdapter(getActivity(), absences);
        adapter.setListener(this);
        WrapperAdapter wrapperAdapter = new WrapperAdapter(adapter);

        recyclerView.setAdapter(wrapperAdapter);
        recyclerView.addOnScrollListener(loadMoreListener);

        refreshLayout.setOnRefreshListener(this);
        // The first load goes through the same path as a pull, so the spinner shows and
        // refreshGeneration is bumped.
        onRefresh();
        updateReceiver = new AbsenceUpdateReceiver();
        IntentFilter intentFilter = new IntentFilter("action_absence_list_data_change");
        // The permission argument means only senders holding it are delivered here; the null
        // scheduler runs onReceive on the main thread, where it can change absences and the
        // adapter directly.
        getActivity().registerReceiver(updateReceiver, intentFilter, "com.eleeda.define.permission.broadcast.receiver", null);
    }

    /**
     * Requests the current page with a page size of "10" and applies the result in the callbacks;
     * does nothing while the user session is not initialized.
     */
    private void loadData() {
        if (!UserSession.getInstance().isInitialized()) {
            return;
        }
        AbsenceApi absenceApi = new AbsenceApi();
        // Page and generation are captured now because both fields can change before the callback
        // runs; the captured page decides between replacing and appending.
        final int requestPage = page;
        final int requestGeneration = refreshGeneration;

        absenceApi.getAbsenceList(absenceUrl, "" + page, "10", new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                // A refresh started after this request makes the result stale; dropping it keeps
                // an old page from being appended to, or replacing, the new list.
                if (requestGeneration != refreshGeneration) {
                    return;
                }
                AbsenceListResponse response = (AbsenceListResponse) data;
                // A null data field only stops the spinner, leaving the list and footer as they
                // were.
                if (response.data == null) {
                    refreshLayout.setRefreshing(false);
                    return;
                }
                List<AbsenceData> list = response.data;

                // A response to page 1 replaces the list; otherwise the response is appended.
                if (requestPage == 1) {

                    absences.clear();
                    // Error type 4 is set when the first page has rows, type 3 when it is empty.
                    if (list != null && list.size() > 0) {
                        absences.addAll(list);

                        // A new first page re-enables load-more that an earlier short page or a
                        // superseded load had switched off.
                        if (LoadingFooterHelper.getState(recyclerView) == LoadingFooter.LoadingFooterState.TheEnd
                                || LoadingFooterHelper.getState(recyclerView) == LoadingFooter.LoadingFooterState.Loading) {
                            LoadingFooterHelper.setState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.Normal);
                        }
                        emptyLayout.setErrorType(4);
                    } else {
                        emptyLayout.setErrorType(3);
                    }
                    adapter.notifyDataSetChanged();
                    refreshLayout.setRefreshing(false);
                } else {
                    // New rows are added after earlier pages, and absences is handed back to the
                    // adapter.
                    absences.addAll(list);
                    adapter.setAbsences(absences);

                    // A full page of exactly ten items keeps load-more open; a shorter one, e.g. 7
                    // items, marks TheEnd. Either change is made only while the footer still shows
                    // Loading.
                    if (LoadingFooterHelper.getState(recyclerView) == LoadingFooter.LoadingFooterState.Loading && list.size() == 10) {
                        LoadingFooterHelper.setState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.Normal);
                    } else if (LoadingFooterHelper.getState(recyclerView) == LoadingFooter.LoadingFooterState.Loading && list.size() < 10) {
                        LoadingFooterHelper.setState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.TheEnd);
                    }
                }
            }

            @Override
            public void onError(Integer code, String msg) {
                if (requestGeneration != refreshGeneration) {
                    return;
                }
                // Error type 1 is shown only when a refresh fails with nothing listed; a failed
                // refresh over existing rows keeps them visible.
                if (refreshLayout.isRefreshing() && absences.size() == 0) {
                    emptyLayout.setErrorType(1);
                }
                // For a later page the earlier increment is undone, e.g. page 3 fails so page goes
                // back to 2, and the retry footer will raise it to 3 again.
                if (requestPage > 1) {
                    page--;
                    LoadingFooterHelper.setState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.NetWorkError, retryListener);
                }
                refreshLayout.setRefreshing(false);
                ToastHelper.showShortToast(msg);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_teacher_absence;
    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes absences directly; the detail activity receives the row id under "id"
        // only when the row is non-null.
        AbsenceData data = absences.get(position);
        Intent intent = new Intent(getActivity(), AbsenceDetailActivity.class);
        if (data != null) {
            intent.putExtra("id", data.id);
        }
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // Bumping refreshGeneration before loading makes the callbacks of every earlier request
        // return early, and page 1 makes loadData replace the list.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                refreshGeneration++;
                page = 1;
                adapter.notifyDataSetChanged();
                loadData();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != updateReceiver) {
            getActivity().unregisterReceiver(updateReceiver);
        }
    }

    /**
     * update_type 11, also the default when the extra is missing, reloads everything; 12 writes
     * absenceStatus into the first row whose id equals absenceId and redraws only that row, and
     * changes nothing if no row matches.
     */
    class AbsenceUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) {
                return;
            }
            switch (intent.getIntExtra("update_type", 11)) {
                case 11:
                    onRefresh();
                    break;
                case 12:
                    String absenceId = intent.getStringExtra("absenceId");
                    String absenceStatus = intent.getStringExtra("absenceStatus");
                    for (int i = 0; i < absences.size(); i++) {
                        if (absences.get(i).id.equals(absenceId)) {
                            absences.get(i).status = absenceStatus;
                            adapter.notifyItemChanged(i);
                            break;
                        }
                    }
                    break;

            }
        }
    }

    /**
     * Same as onRefresh; called by the empty-layout tap handler.
     */
    protected void refresh() {
        onRefresh();
    }
}
