/*
 * Shows one column's articles as a paged list with pull-to-refresh and load-more. initData reads
 * the column argument, wraps ArticleAdapter in a WrapperAdapter and calls onRefresh; both refresh
 * and the load-more listener go through loadArticles, which requests page number page with a page
 * size of 10. The shared state is page and the footer state held by LoadingFooterHelper: a refresh
 * resets page to 1, each load-more increments it before requesting, and a failed load-more
 * decrements it again.
 */
package com.valrinia.intelligenceschool.module.parentstudy.ui;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseFragment;
import com.valrinia.intelligenceschool.entity.ArticleData;
import com.valrinia.intelligenceschool.entity.ArticleListResponse;
import com.valrinia.intelligenceschool.entity.TitleColumn;
import com.valrinia.intelligenceschool.module.parentstudy.adapter.ArticleAdapter;
import com.valrinia.intelligenceschool.module.parentstudy.api.ParentStudyApi;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.util.NetworkUtils;
import com.valrinia.intelligenceschool.widget.EmptyLayout;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.recyclerview.wrapper.WrapperAdapter;
import com.valrinia.intelligenceschool.widget.recyclerview.listener.OnLoadMoreListener;
import com.valrinia.intelligenceschool.widget.recyclerview.footer.LoadingFooterHelper;
import com.valrinia.intelligenceschool.widget.recyclerview.widget.LoadingFooter;

import java.util.ArrayList;
import java.util.List;

public class ParentStudyFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, ArticleAdapter.OnItemClickListener {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private EmptyLayout errorLayout;

    private ArticleAdapter adapter;

    private TitleColumn titleColumn;

    /**
     * The 1-based page of the latest request; callbacks compare it with the page they asked for to
     * drop stale responses.
     */
    private int page = 1;

    /**
     * The same instance is handed to ArticleAdapter, so clear and addAll here change what the list
     * shows.
     */
    private List<ArticleData> articles = new ArrayList<>();


    @Override
    protected void initViews(View view) {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refreshLayout);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        errorLayout = (EmptyLayout) findView(R.id.errorLayout);
    }

    @Override
    protected void initData() {
        errorLayout.setErrorType(4);
        titleColumn = (TitleColumn) getArguments().getSerializable("titleColumn");

        refreshLayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2,
                R.color.swiperefresh_color3, R.color.swiperefresh_color4);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new ArticleAdapter(getActivity(), articles);
        adapter.setOnItemClickListener(this);

        recyclerView.setAdapter(new WrapperAdapter(adapter));
        recyclerView.addOnScrollListener(loadMoreListener);
        refreshLayout.setOnRefreshListener(this);
        // Starts the first load at once, so the column argument must already be read above.
        onRefresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.parent_study_fragment;
    }

    @Override
    public void onRefresh() {
        // The work runs on a later main-thread message; setting the spinner on there is what later
        // marks the response as a refresh rather than a load-more.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                page = 1;
                // Notifies while the list is still unchanged; the old rows stay visible until a
                // non-empty first page replaces them.
                adapter.notifyDataSetChanged();
                loadArticles();
            }
        });
    }

    private void loadArticles() {
        ParentStudyApi api = new ParentStudyApi();
        // Captured so the callbacks can tell whether page moved while this request was in flight.
        final int requestPage = page;
        // Page and size are sent as strings; 10 is the page size that the result-size checks below
        // rely on.
        api.getArticleList("" + page, "" + 10, titleColumn.columnId, new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                // A response for a page that a refresh has since replaced is dropped.
                if (requestPage != page) {
                    // Example: page 3 is in flight when a refresh sets page to 1; the page-3
                    // response finds 3 != 1 and only returns the footer from Loading to Normal.
                    resetLoadingFooter();
                    return;
                }
                ArticleListResponse articleListResponse = (ArticleListResponse) response;
                if (articleListResponse.data != null) {
                    List<ArticleData> result = articleListResponse.data;
                    // A refresh is recognised by the spinner still being on, since onRefresh turns
                    // it on and the load-more listener will not start while it is on.
                    if (refreshLayout.isRefreshing()) {
                        // An empty first page keeps the previous articles in the list and switches
                        // errorLayout to type 3.
                        if (result != null && result.size() > 0) {
                            articles.clear();
                            articles.addAll(result);
                            adapter.notifyDataSetChanged();
                            // A list that had reached the end is reopened so load-more can run
                            // again after the refresh.
                            if (LoadingFooterHelper.getFooterState(recyclerView) == LoadingFooter.LoadingFooterState.TheEnd) {
                                LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.Normal);
                            }
                            errorLayout.setErrorType(4);
                        } else {
                            errorLayout.setErrorType(3);
                        }
                        refreshLayout.setRefreshing(false);
                    } else {
                        articles.addAll(result);

                        adapter.setArticles(articles);

                        // 不足一页说明已加载到底
                        if (LoadingFooterHelper.getFooterState(recyclerView) == LoadingFooter.LoadingFooterState.Loading && result.size() == 10) {
                            // Example: 10 results leave the footer Normal so scrolling can request
                            // the next page; 7 results set TheEnd, after which onLoadMore returns
                            // early.
                            LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.Normal);
                        } else if (LoadingFooterHelper.getFooterState(recyclerView) == LoadingFooter.LoadingFooterState.Loading && result.size() < 10) {
                            LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.TheEnd);
                        }
                    }
                }
            }

            @Override
            public void onError(Integer errorCode, String message) {
                if (requestPage != page) {
                    resetLoadingFooter();
                    return;
                }
                // A failed refresh with no rows shown switches errorLayout to type 1; a failed
                // refresh with rows keeps them and only shows the toast.
                if (refreshLayout.isRefreshing() && articles.size() == 0) {
                    errorLayout.setErrorType(1);
                } else if (!refreshLayout.isRefreshing()) {
                    // Undoes the increment made before the request, so the next load-more or retry
                    // asks for the same page again.
                    page--;
                    resetLoadingFooter();
                }
                refreshLayout.setRefreshing(false);
                ToastHelper.showShortToast(message);
            }
        });
    }

    private void resetLoadingFooter() {
        if (LoadingFooterHelper.getFooterState(recyclerView) == LoadingFooter.LoadingFooterState.Loading) {
            LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.Normal);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
        intent.putExtra("articleId", articles.get(position).id);
        startActivity(intent);
    }

    /**
     * Called from the scroll listener; it returns early while the footer is Loading or a refresh
     * is running, so a load-more never starts on top of another request through this path.
     */
    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RecyclerView recyclerView, LoadingFooter.LoadingFooterState state) {
            if (state == LoadingFooter.LoadingFooterState.Loading || refreshLayout.isRefreshing()) {
                return;
            }
            if (state == LoadingFooter.LoadingFooterState.TheEnd) {
                return;
            }

            if (!NetworkUtils.isNetworkConnected()) {
                LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.NetWorkError, retryListener);
                return;
            }
            LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.Loading);
            // Re-reads the state so page is advanced only when the footer really switched to
            // Loading; the increment and the request run on a later main-thread message.
            if (LoadingFooterHelper.getFooterState(recyclerView) == LoadingFooter.LoadingFooterState.Loading) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        page++;
                        loadArticles();
                    }
                });
            }
        }
    };

    /**
     * Retry action of the NetWorkError footer: with no network it shows Loading for 1000 ms and
     * then restores NetWorkError with itself as the retry action; otherwise it advances page and
     * loads, as onLoadMore does.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.Loading);
            if (!NetworkUtils.isNetworkConnected()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.NetWorkError, retryListener);
                    }
                }, 1000);
            } else {
                page++;
                loadArticles();
            }
        }
    };
}
