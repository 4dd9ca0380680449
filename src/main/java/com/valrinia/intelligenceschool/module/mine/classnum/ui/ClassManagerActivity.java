/*
 * Shows a class list whose rows each open the class member screen, with a header icon that opens
 * the join verification screen. initView swaps the header's right text for that icon and finds the
 * list. initData then titles the screen, sets the error layout and attaches the adapter and both
 * click listeners, so it needs listView to be set already.
 */
package com.valrinia.intelligenceschool.module.mine.classnum.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.module.mine.classnum.adapter.ClassManagerAdapter;

public class ClassManagerActivity extends BaseBackActivity implements View.OnClickListener {

    private ListView listView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_class_manager;
    }

    @Override
    protected void initView() {
        // The right slot shows an icon instead of text, and initData routes its clicks to onClick
        // by the ivRight id.
        tvRight.setVisibility(View.GONE);
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setImageResource(R.drawable.class_manager_info_noctice_icon);
        listView = findView(R.id.listView);
    }

    @Override
    protected void initData() {
        tvCenter.setText("班级管理");
        errorLayout.setErrorType(4);
        ivRight.setOnClickListener(this);

        ClassManagerAdapter adapter = new ClassManagerAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position and id are not put into the intent, so every row opens the
                // member screen in the same way.
                Intent intent = new Intent(ClassManagerActivity.this, ClassNumActivity.class);
                ClassManagerActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the ivRight id is handled, so a click from any other view does nothing here.
        switch (v.getId()) {
            case R.id.ivRight:
                startActivity(new Intent(ClassManagerActivity.this, VerifyJoinActivity.class));
                break;
        }
    }
}
