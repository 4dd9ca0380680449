/*
 * Shows the customer service and user agreement screen with the app version and two text rows that
 * link to the privacy policy and user protocol screens. initView looks up only the version label.
 * initData fills it in, then finds the two link rows itself and gives each a listener that starts
 * its screen.
 */
package com.valrinia.intelligenceschool.module.mine.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.module.login.UserProtocolActivity;
import com.valrinia.intelligenceschool.module.protocol.UserPrivacyPolicyActivity;
import com.valrinia.intelligenceschool.util.DensityUtil;

public class AboutUsActivity extends BaseBackActivity {

    private TextView appVersion;
    private TextView userPrivacyPolicy;
    private TextView userProtocol;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_aboutus;
    }

    @Override
    protected void initView() {
        appVersion = findView(R.id.tvAppVersion);
    }

    @Override
    protected void initData() {
        tvCenter.setText("客服及用户协议");
        errorLayout.setErrorType(4);
        String version = DensityUtil.getVersionName();
        // The version name from DensityUtil gets a V prefix and a 版本 suffix, so a version name of
        // 1.2.0 displays as V1.2.0版本.
        appVersion.setText("V" + version + "版本");
        // The two link rows are looked up here rather than in initView, so their fields stay null
        // until initData has run.
        userPrivacyPolicy = findView(R.id.tvUserPrivacyPolicy);
        userPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutUsActivity.this, UserPrivacyPolicyActivity.class);
                startActivity(intent);
            }
        });
        userProtocol = findView(R.id.tvUserProtocol);
        userProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutUsActivity.this, UserProtocolActivity.class);
                startActivity(intent);
            }
        });
    }
}
