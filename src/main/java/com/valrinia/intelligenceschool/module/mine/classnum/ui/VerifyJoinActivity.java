/*
 * Lists join requests for review through a VerifyJoinAdapter, and tapping any row opens the review
 * detail screen. initView finds the refresh layout and the list. initData, which needs that list,
 * sets the title and error layout and then attaches the adapter and the row click listener.
 */
package com.valrinia.intelligenceschool.module.mine.classnum.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.module.mine.classnum.adapter.VerifyJoinAdapter;
import com.valrinia.intelligenceschool.widget.refreshLayout.ListViewRefreshLayout;

public class VerifyJoinActivity extends BaseBackActivity {

    private ListViewRefreshLayout refreshLayout;
    private ListView listView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_verify_join;
    }

    @Override
    protected void initView() {
        refreshLayout = findView(R.id.refreshLayout);
        listView = findView(R.id.listView);
    }

    @Override
    protected void initData() {
        tvCenter.setText("审核加入");
        errorLayout.setErrorType(4);

        VerifyJoinAdapter adapter = new VerifyJoinAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No row position or id goes into the intent, so the detail screen opens the same
                // way whichever row was tapped.
                Intent intent = new Intent(VerifyJoinActivity.this, VerifyJoinDetailActivity.class);
                VerifyJoinActivity.this.startActivity(intent);
            }
        });
    }
}
