/*
 * A menu screen with two rows: one opens SelectSchoolActivity and the other opens
 * SelectClassActivity. No data is passed and no session is checked here; each tap just starts the
 * matching screen.
 */
package com.valrinia.intelligenceschool.module.mine.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;

public class JoinClassActivity extends BaseBackActivity implements View.OnClickListener {
    private TextView selectSchoolView;
    private TextView selectClassView;

    @Override
    protected void initView() {
        selectSchoolView = (TextView) findView(R.id.tvSelectSchool);
        selectClassView = (TextView) findView(R.id.tvSelectClass);
    }

    @Override
    protected void initData() {
        tvCenter.setText(R.string.mine_join_class);
        errorLayout.setErrorType(4);

        selectSchoolView.setOnClickListener(this);
        selectClassView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSelectSchool:
                Intent intent = new Intent(JoinClassActivity.this, SelectSchoolActivity.class);
                startActivity(intent);
                break;
            // The last case needs no break because it ends the switch.
            case R.id.tvSelectClass:
                Intent intent_joinclass = new Intent(JoinClassActivity.this, SelectClassActivity.class);
                startActivity(intent_joinclass);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_joinclass;
    }
}
