/*
 * Lets the user add an organization by choosing a school and a class. Both selector rows send
 * their clicks to one onClick, which picks the selection screen by view id and starts it.
 */
package com.valrinia.intelligenceschool.module.mine.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;

public class AddOrganizationActivity extends BaseBackActivity implements View.OnClickListener {

    private TextView selectOrganization;
    private TextView selectClass;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_organization;
    }

    @Override
    protected void initView() {
        selectOrganization = findView(R.id.tvSelectOrganization);
        selectClass = findView(R.id.tvSelectClass);
    }

    @Override
    protected void initData() {
        tvCenter.setText("添加机构");
        errorLayout.setErrorType(4);

        selectOrganization.setOnClickListener(this);
        selectClass.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The switch only sets intent for the two selector ids, so only views with those ids
        // should be registered with this listener before startActivity is reached.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.tvSelectOrganization:
                intent = new Intent(this, SelectSchoolActivity.class);
                break;

            case R.id.tvSelectClass:
                intent = new Intent(this, SelectClassActivity.class);
                break;
        }
        startActivity(intent);
    }
}
