/*
 * Lists classes from SchoolBusApi.loadClassList in a RecyclerView and opens
 * SchoolBusSelectStudentActivity with the tapped class's classId. initData wires the adapter to
 * classList before loading. The load callback refills that same list in place, so the adapter and
 * the activity share one list. onRequestServerFailed retries by reloading the classes.
 */
package com.valrinia.intelligenceschool.module.schoolbus.ui;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.SchoolBusClassData;
import com.valrinia.intelligenceschool.entity.SchoolBusClassListResponse;
import com.valrinia.intelligenceschool.module.schoolbus.adapter.SchoolBusClassAdapter;
import com.valrinia.intelligenceschool.module.schoolbus.api.SchoolBusApi;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.widget.recyclerview.decoration.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class SchoolBusSelectClassActivity extends BaseBackActivity implements SchoolBusClassAdapter.OnItemClickListener {

	private RecyclerView recyclerView;
	private SchoolBusClassAdapter adapter;
	/**
	 * This list is shared with the adapter, and onItemClick indexes it by position, so it must
	 * stay in the order the adapter shows.
	 */
	private List<SchoolBusClassData> classList = new ArrayList<>();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_school_bus_select_class;
	}

	@Override
	protected void initView() {
		recyclerView = (RecyclerView) findView(R.id.recyclerView);
	}

	@Override
	protected void initData() {
		tvCenter.setText("选择班级");
		LinearLayoutManager _layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(_layoutManager);
		recyclerView.addItemDecoration(new DividerItemDecoration(this));
		adapter = new SchoolBusClassAdapter(this, classList);
		adapter.setOnItemClickListener(this);
		recyclerView.setAdapter(adapter);
		loadClasses();
	}

	private void loadClasses() {
		// Without an initialized session no request is made, and the list and error layout stay as
		// they were.
		if (UserSession.getInstance().isInitialized()) {
			SchoolBusApi _api = new SchoolBusApi();
			_api.loadClassList(new ApiCallback() {
				@Override
				public void onSuccess(Object result) {
					SchoolBusClassListResponse response = (SchoolBusClassListResponse) result;
					List<SchoolBusClassData> _data = response.data;
					// Non-empty data replaces the list and sets error type 4. Null or empty data
					// sets type 3 and keeps any rows already shown. A failed request sets type 1.
					if (_data != null && _data.size() > 0) {
						classList.clear();
						classList.addAll(_data);
						adapter.setClassList(classList);
						errorLayout.setErrorType(4);
					} else {
						errorLayout.setErrorType(3);
					}
				}

				@Override
				public void onError(Integer errorCode, String errorMsg) {
					errorLayout.setErrorType(1);
				}
			});
		}
	}

	@Override
	public void onItemClick(View itemView, int position) {
		SchoolBusClassData _data = classList.get(position);
		// A null entry is ignored, so tapping it opens nothing.
		if (_data != null) {
			Intent _intent = new Intent(this, SchoolBusSelectStudentActivity.class);
			_intent.putExtra("classId", _data.classId);
			startActivity(_intent);
		}
	}

	@Override
	protected void onRequestServerFailed() {
		// Retries by repeating the full class load, which again replaces the list only on
		// non-empty data.
		loadClasses();
	}
}
