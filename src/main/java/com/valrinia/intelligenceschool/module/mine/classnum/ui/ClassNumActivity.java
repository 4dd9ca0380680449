/*
 * Lists class members by attaching a ClassMemberAdapter, which supplies ten rows, to the list view
 * in the shared class manager layout. initView builds the list, and initData only sets the title
 * and error layout.
 */
package com.valrinia.intelligenceschool.module.mine.classnum.ui;

import android.widget.ListView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.module.mine.classnum.adapter.ClassMemberAdapter;

public class ClassNumActivity extends BaseBackActivity {

    private ListView listView;

    @Override
    protected int getLayoutId() {
        // Reuses ClassManagerActivity's layout, so both screens depend on the same listView id.
        return R.layout.activity_class_manager;
    }

    @Override
    protected void initView() {
        listView = findView(R.id.listView);

        ClassMemberAdapter adapter = new ClassMemberAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        tvCenter.setText("班级人数");
        errorLayout.setErrorType(4);
    }
}
