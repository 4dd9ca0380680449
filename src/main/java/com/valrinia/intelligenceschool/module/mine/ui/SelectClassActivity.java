/*
 * Shows the class-joining screen: it sets the title, puts the error layout in state 4 (the state
 * UnpayCourseFragment uses once a refresh returns courses), and attaches a vertical list whose
 * SelectClassAdapter is given only this activity, with no data list passed from here.
 */
package com.valrinia.intelligenceschool.module.mine.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.module.mine.adapter.SelectClassAdapter;

public class SelectClassActivity extends BaseBackActivity {

    private RecyclerView recyclerView;
    @Override
    protected void initView() {
        this.recyclerView = (RecyclerView) findView(R.id.recyclerView);
    }

    @Override
    protected void initData() {
        tvCenter.setText("加入班级");
        errorLayout.setErrorType(4);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        SelectClassAdapter adapter = new SelectClassAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_class;
    }
}
