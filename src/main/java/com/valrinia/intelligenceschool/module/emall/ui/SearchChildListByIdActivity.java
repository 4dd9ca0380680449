/*
 * Shows a list of children, lets the user pick one and hands that child back to the calling
 * screen. If the starting intent carries a "childList" extra, that list fills the view directly
 * and no request is made. Otherwise the list is fetched by the "schoolId" extra. Both paths copy
 * into childUsers, which backs the adapter and is also what onItemClick indexes, so a row position
 * always maps to the same child. A tap returns the child under "loginUser" with result code 100
 * and closes the screen.
 */
package com.valrinia.intelligenceschool.module.emall.ui;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.LoginUser;
import com.valrinia.intelligenceschool.entity.LoginUserListResponse;
import com.valrinia.intelligenceschool.module.emall.adapter.ChildAdapter;
import com.valrinia.intelligenceschool.module.emall.api.EmallApi;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.widget.recyclerview.decoration.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据学校获取孩子接口并展示
 */
public class SearchChildListByIdActivity extends BaseBackActivity implements ChildAdapter.OnItemClickListener {


    /**
     * 孩子列表
     */
    private List<LoginUser> childUsers = new ArrayList<>();
    /**
     * 孩子列表视图
     */
    private RecyclerView recyclerView;
    /**
     * 传入的孩子列表
     */
    private ArrayList<LoginUser> childList;
    /**
     * 学校编号
     */
    private String schoolId;
    /**
     * Adapter
     */
    private ChildAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_child_list_by_id;
    }

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
    }

    @Override
    protected void initData() {
        tvCenter.setText("孩子列表");
        // The cast relies on the caller putting an ArrayList of LoginUser. ServiceDetailActivity
        // adds it only after its own children request succeeded, so null here means the list must
        // be fetched by school.
        childList = (ArrayList<LoginUser>) getIntent().getSerializableExtra("childList");
        schoolId = getIntent().getStringExtra("schoolId");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        /* 设置LayoutManager */
        recyclerView.setLayoutManager(linearLayoutManager);
        /* 设置分割线 */
        recyclerView.addItemDecoration(new DividerItemDecoration(this));
        // A non-null but empty list counts as already loaded: it shows error type 3 and sends no
        // request.
        if (childList != null) {
            // Clearing first keeps childUsers an exact copy of the passed list rather than
            // appending to earlier contents.
            childUsers.clear();
            childUsers.addAll(childList);
            if (childList.size() == 0) {
                errorLayout.setErrorType(3);
            } else {
                // The adapter gets childUsers, not childList, so onItemClick reads from the same
                // list the rows are drawn from.
                adapter = new ChildAdapter(SearchChildListByIdActivity.this, childUsers);
                /* 设置Item点击监听器 */
                adapter.setOnItemClickListener(this);
                recyclerView.setAdapter(adapter);
                errorLayout.setErrorType(4);
            }
        } else {
            loadChildren();
        }

    }

    /**
     * 根据学校获取孩子列表
     */
    private void loadChildren() {
        // Without an initialized session no request is sent and the error layout keeps its current
        // state.
        if (UserSession.getInstance().isInitialized()) {
            EmallApi emallApi = new EmallApi();
            emallApi.findChildrenBySchool(schoolId, new ApiCallback() {
                @Override
                public void onSuccess(Object result) {
                    List<LoginUser> loginUsers = ((LoginUserListResponse) result).data;
                    // Null and empty results both give error type 3, and childUsers keeps whatever
                    // it held before.
                    if (null != loginUsers && 0 < loginUsers.size()) {
                        childUsers.clear();
                        childUsers.addAll(loginUsers);
                        adapter = new ChildAdapter(SearchChildListByIdActivity.this, childUsers);
                        /* 设置Item点击监听器 */
                        adapter.setOnItemClickListener(SearchChildListByIdActivity.this);
                        recyclerView.setAdapter(adapter);
                        errorLayout.setErrorType(4);
                    } else {//没有数据
                        errorLayout.setErrorType(3);
                    }
                }

                @Override
                public void onError(Integer errorNumber, String message) {
                    // Any failure sets error type 1 and no retry is attempted here.
                    errorLayout.setErrorType(1);
                }
            });
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // For example, tapping the third row gives position 2 and returns childUsers.get(2).
        LoginUser selectedUser = childUsers.get(position);
        Intent intent = new Intent();
        intent.putExtra("loginUser", selectedUser);
        // ServiceDetailActivity reads the "loginUser" extra after matching its request code 2000.
        setResult(100, intent);
        finish();
    }
}
