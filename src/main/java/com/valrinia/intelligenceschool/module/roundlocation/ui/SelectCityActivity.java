/*
 * Lets the user pick a city from a province-grouped expandable list or by keyword search, and
 * returns the chosen city to the caller in a result intent under the "city" extra. Both lists read
 * the ChinaCity tree parsed once in initData. A search refills the shared searchList, which the
 * recycler adapter shows and onItemClick indexes. Pressing Enter runs performSearch, clearing the
 * field brings back the grouped list, and a tap on either list finishes the activity.
 */
package com.valrinia.intelligenceschool.module.roundlocation.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.ChinaCity;
import com.valrinia.intelligenceschool.module.roundlocation.adapter.CityRecyclerAdapter;
import com.valrinia.intelligenceschool.module.roundlocation.adapter.ChinaCityExpandableAdapter;
import com.valrinia.intelligenceschool.util.CityDataHelper;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市页面
 */
public class SelectCityActivity extends BaseBackActivity implements CityRecyclerAdapter.OnItemClickListener {
    private EditText mEtSearch;
    private ExpandableListView mPlvCity;
    private RecyclerView mSearchView;
    private CityRecyclerAdapter mCityRecyclerAdapter;
    /**
     * One list instance is shared with CityRecyclerAdapter and read by onItemClick, so positions
     * the adapter reports always index this list; filterCities refills it in place rather than
     * replacing it.
     */
    private List<ChinaCity.City> searchList = new ArrayList<>();
    /**
     * Province tree parsed in initData; onChildClick and filterCities both read its data list, so
     * it must be set before any listener can fire.
     */
    private ChinaCity chinaCity;
    private LoadingDialog loadingDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_city;
    }

    @Override
    protected void initView() {
        mEtSearch = (EditText) findView(R.id.etSearchContent);
        mPlvCity = (ExpandableListView) findView(R.id.expandableListView);
        mSearchView = (RecyclerView) findView(R.id.recyclerView);
    }

    @Override
    protected void initData() {
        tvCenter.setText(R.string.select_city);
        errorLayout.setErrorType(4);
        // Parsed before the adapters are built, because the expandable adapter takes this object
        // directly.
        chinaCity = CityDataHelper.parseCityList();

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);

        mSearchView.setLayoutManager(mLinearLayoutManager);
        // The adapter starts on the still-empty searchList, so the recycler shows nothing until a
        // search fills it.
        mCityRecyclerAdapter = new CityRecyclerAdapter(this, searchList);
        mCityRecyclerAdapter.setOnItemClickListener(this);
        mSearchView.setAdapter(mCityRecyclerAdapter);
        ChinaCityExpandableAdapter mExAdapter = new ChinaCityExpandableAdapter(this, chinaCity);

        // 不设置group指示器
        mPlvCity.setGroupIndicator(null);
        mPlvCity.setAdapter(mExAdapter);

        setupListeners();
    }

    private void setupListeners() {
        mEtSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_DOWN of Enter is handled, so one key press runs one search;
                // returning false lets the EditText process the key as well.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    performSearch();
                }
                return false;
            }
        });

        mEtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // INVISIBLE hides the grouped list as soon as the field gains focus but keeps
                    // its layout space; performSearch later switches it to GONE or VISIBLE.
                    mPlvCity.setVisibility(View.INVISIBLE);
                }
            }
        });

        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only an emptied field is handled here; typed text does not start a search until
                // Enter is pressed.
                if (TextUtils.isEmpty(s.toString())) {
                    mPlvCity.setVisibility(View.VISIBLE);
                    searchList.clear();
                    mCityRecyclerAdapter.setCities(searchList);
                    mSearchView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mPlvCity.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Group and child positions map straight onto chinaCity.data and its subCityList,
                // the same structure the expandable adapter was given.
                ChinaCity.City city = chinaCity.data.get(groupPosition).subCityList.get(childPosition);
                Intent data = new Intent();
                data.putExtra("city", city);
                // The caller reads the selection from the "city" extra with result code 0.
                setResult(0, data);
                finish();
                return false;
            }
        });
    }

    /**
     * 根据输入框中的值来过滤数据并更新列表
     */
    private void performSearch() {
        // Trimming makes whitespace-only input take the empty branch, which restores the grouped
        // list just as clearing the field does.
        final String s = mEtSearch.getText().toString().trim();
        if (TextUtils.isEmpty(s)) {
            mPlvCity.setVisibility(View.VISIBLE);
            searchList.clear();
            mCityRecyclerAdapter.setCities(searchList);
            mSearchView.setVisibility(View.GONE);
        } else {
            mPlvCity.setVisibility(View.GONE);
            mSearchView.setVisibility(View.VISIBLE);
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setMessageRes(R.string.searching);
            loadingDialog.show();

            // The Handler is bound to the calling thread's looper, the UI thread when reached from
            // the key listener. Filtering therefore runs in a later message on that thread, after
            // the loading dialog has been shown.
            Handler mHandler = new Handler();
            mHandler.post(new Runnable() {
                public void run() {
                    filterCities(s);
                    if (searchList.size() > 0) {
                        mCityRecyclerAdapter.setCities(searchList);
                        loadingDialog.dismiss();
                    } else {
                        // With no match, the recycler is emptied, the grouped list comes back and
                        // a toast reports that no city matched.
                        mCityRecyclerAdapter.setCities(searchList);
                        mPlvCity.setVisibility(View.VISIBLE);
                        mSearchView.setVisibility(View.GONE);
                        loadingDialog.dismiss();
                        ToastHelper.showShortToast("暂无符合查询条件的城市");
                    }
                }
            });
        }
    }

    /**
     * 根据查询内容过滤列表
     *
     * @param s 查询关键字
     */
    private void filterCities(String s) {
        // Matching is a case-sensitive substring test over every province in order. For a query
        // "山", each city whose name contains that character is added, in province order and then
        // city order. Provinces with a null subCityList are skipped.
        searchList.clear();
        for (ChinaCity.Province province : chinaCity.data) {
            if (province.subCityList != null) {
                for (ChinaCity.City city : province.subCityList) {
                    if (city.cityName.contains(s)) {
                        searchList.add(city);
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position comes from the recycler adapter that shows searchList, so it indexes the
        // current search results.
        ChinaCity.City city = searchList.get(position);
        Intent data = new Intent();
        data.putExtra("city", city);
        setResult(0, data);
        finish();
    }
}
