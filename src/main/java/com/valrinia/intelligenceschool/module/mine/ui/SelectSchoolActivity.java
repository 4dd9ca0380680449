/*
 * Lets the user search schools by keyword and open one. Pressing Enter in the search box hides the
 * keyboard and calls searchSchools. That method checks the keyword, shows a loading dialog and
 * asks MineApi for matches. Results replace the contents of schoolList, the same list instance the
 * ProvinceAdapter was built with. The activity registers itself as the adapter's click listener,
 * so a tapped row position indexes straight into schoolList to get the school id passed to
 * OrganizationDetailActivity.
 */
package com.valrinia.intelligenceschool.module.mine.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.SchoolInfoData;
import com.valrinia.intelligenceschool.entity.SchoolInfoListResponse;
import com.valrinia.intelligenceschool.module.mine.adapter.ProvinceAdapter;
import com.valrinia.intelligenceschool.module.mine.api.MineApi;
import com.valrinia.intelligenceschool.module.roundlocation.ui.OrganizationDetailActivity;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.dialog.LoadingDialog;
import com.valrinia.intelligenceschool.widget.recyclerview.decoration.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class SelectSchoolActivity extends BaseBackActivity implements ProvinceAdapter.ProvinceClickListener {

    private EditText searchInput;
    private RecyclerView recyclerView;
    private List<SchoolInfoData> schoolList = new ArrayList<>();
    private ProvinceAdapter adapter;
    private LoadingDialog loadingDialog;
    @Override
    protected void initView() {
        this.searchInput = (EditText) findView(R.id.etSearchContent);
        this.recyclerView = (RecyclerView) findView(R.id.recyclerView);
    }

    @Override
    protected void initData() {
        tvCenter.setText("选择学校");
        errorLayout.setErrorType(4);
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter is acted on, so a single press does not start
                // the search twice on key-up.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    searchSchools();
                }
                // Returns false every time, so the key event still goes on to the EditText's own
                // handling.
                return false;
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this));
        // The adapter shares this list instance, which searchSchools clears and refills in place.
        adapter = new ProvinceAdapter(this, schoolList);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    private void searchSchools() {
        // Trimmed first, so input of only spaces becomes empty, and " a " becomes "a" and fails
        // the two-character check below.
        String keyword = searchInput.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            ToastHelper.showShortToast("请输入搜索的关键字");
            return;
        }
        // For example, a one-character keyword is rejected here with a toast and no request, while
        // two characters go through.
        if (keyword.length() < 2) {
            ToastHelper.showShortToast("关键字不能少于两个字");
            return;
        }
        // A new dialog is made for each search; the field holds the latest one, and that is the
        // dialog the callbacks dismiss.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("搜索中...");
        loadingDialog.show();
        // Without an initialized session no request is made, and the dialog just shown is
        // dismissed at once.
        if (UserSession.getInstance().isInitialized()) {
            MineApi mineApi = new MineApi();
            mineApi.searchSchools(keyword, new ApiCallback() {
                @Override
                public void onSuccess(Object response) {
                    SchoolInfoListResponse infoListResponse = (SchoolInfoListResponse) response;
                    // The list is replaced only when the response carries a data list.
                    if (infoListResponse.data != null) {
                        List<SchoolInfoData> data = infoListResponse.data;
                        schoolList.clear();
                        schoolList.addAll(data);
                        adapter.setSchools(schoolList);
                        loadingDialog.dismiss();
                        // An empty result still clears the previous results before the toast says
                        // nothing matched.
                        if (data.size() == 0) {
                            ToastHelper.showShortToast("暂无符合条件的学校");
                        }
                    }
                }

                @Override
                public void onError(Integer code, String message) {
                    // On failure the server's message is shown and the previous results stay in
                    // the list.
                    ToastHelper.showShortToast(message);
                    loadingDialog.dismiss();
                }
            });
        } else {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(this, OrganizationDetailActivity.class);
        // The position is valid for schoolList because the adapter displays that same list.
        intent.putExtra("schoolId", schoolList.get(position).schoolId);
        startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_school;
    }
}
