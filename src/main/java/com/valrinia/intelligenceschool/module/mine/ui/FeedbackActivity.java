/*
 * Offers two buttons that open EditFeedbackActivity with the "type" extra set to "1" for school
 * feedback or "0" for software feedback. Each click first checks the session; without one, it
 * opens login instead and keeps this screen open.
 */
package com.valrinia.intelligenceschool.module.mine.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.module.login.LoginActivity;
import com.valrinia.intelligenceschool.session.UserSession;

public class FeedbackActivity extends BaseBackActivity implements View.OnClickListener {
    private Button schoolButton;
    private Button softwareButton;

    @Override
    protected void initView() {
       schoolButton = (Button) findView(R.id.btnFeedbackSchool);
       softwareButton = (Button) findView(R.id.btnFeedbackSoftware);
    }

    @Override
    protected void initData() {
        tvCenter.setText(R.string.mine_feed_back);
        errorLayout.setErrorType(4);
        schoolButton.setOnClickListener(this);
        softwareButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // This screen does not finish here, so the user comes back to it after logging in.
        if (!UserSession.getInstance().isInitialized()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            return;
        }
        switch (v.getId()) {
            case R.id.btnFeedbackSchool:
                Intent feedbackSchool = new Intent(this, EditFeedbackActivity.class);
                // "1" makes EditFeedbackActivity use the user's first school as the target; "0"
                // below uses the fixed target "0".
                feedbackSchool.putExtra("type", "1");
                startActivity(feedbackSchool);
                break;
            case R.id.btnFeedbackSoftware:
                Intent feedbackSoftware = new Intent(this, EditFeedbackActivity.class);
                feedbackSoftware.putExtra("type", "0");
                startActivity(feedbackSoftware);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }
}
