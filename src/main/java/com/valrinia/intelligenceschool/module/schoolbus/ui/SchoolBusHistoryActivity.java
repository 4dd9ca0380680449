/*
 * Shows a bus's recorded route on a Baidu map for the user id passed in the intent extra
 * "currentUserId". initData sets the title, fixes a starting camera and calls loadHistory. The
 * loadHistory callback parses each record's latitude and longitude strings into trackPoints and
 * then hands them to drawTrack. drawTrack works on the UI thread, removing the overlays held in
 * trackLine, enterMarker and leaveMarker before adding new ones. The lifecycle overrides forward
 * each activity event to the MapView so the map follows the activity's lifecycle.
 */
package com.valrinia.intelligenceschool.module.schoolbus.ui;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.log.Logger;
import com.valrinia.intelligenceschool.entity.SchoolBusRecordData;
import com.valrinia.intelligenceschool.entity.SchoolBusRecordResponse;
import com.valrinia.intelligenceschool.module.schoolbus.api.SchoolBusApi;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.session.UserSession;

import java.util.ArrayList;

public class SchoolBusHistoryActivity extends BaseBackActivity {

	private MapView mapView;
	private BaiduMap baiduMap;
	private String currentUserId;
	/**
	 * Points are kept in the order the records arrive: the first point gets the enter marker, and
	 * the last gets the leave marker and the camera. Nothing here clears the list, so each call of
	 * loadHistory appends to the points already there.
	 */
	private ArrayList<LatLng> trackPoints = new ArrayList<>();
	/**
	 * Overlay handles are kept so drawTrack can remove the previous drawing before it adds a new
	 * one.
	 */
	private Polyline trackLine;
	private Marker enterMarker;
	private Marker leaveMarker;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_demo_baidu_loc;
	}

	@Override
	protected void initView() {
		mapView = (MapView) findViewById(R.id.bmapView);
		baiduMap = mapView.getMap();
	}

	@Override
	protected void initData() {
		tvCenter.setText("校车历史轨迹");
		currentUserId = getIntent().getStringExtra("currentUserId");
		// The starting view is a fixed coordinate at zoom 18, used until drawTrack recentres the
		// map on the last track point.
		MapStatus.Builder _builder = new MapStatus.Builder();
		_builder.target(new LatLng(23.114838, 113.464013)).zoom(18.0f);
		baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(_builder.build()));
		mapView.showZoomControls(false);
		loadHistory();
	}

	private void loadHistory() {
		// Without an initialized session no request is sent, and neither the map nor the error
		// layout changes.
		if (UserSession.getInstance().isInitialized()) {
			SchoolBusApi _api = new SchoolBusApi();
			_api.loadLastRecords(currentUserId, new ApiCallback() {
				@Override
				public void onSuccess(Object result) {
					SchoolBusRecordResponse response = (SchoolBusRecordResponse) result;
					SchoolBusRecordData _data = response.data;
					// A null or empty list skips drawing but still sets error type 4 below, so the
					// map stays at the starting view.
					if (_data.schoolBusRecordList != null && _data.schoolBusRecordList.size() > 0) {
						for (int i = 0; i < _data.schoolBusRecordList.size(); i++) {
							// Coordinates arrive as strings and are parsed in list order, which
							// drawTrack uses as route order, with index 0 as the start.
							LatLng po = new LatLng(Double.parseDouble(_data.schoolBusRecordList.get(i).latitude),
									Double.parseDouble(_data.schoolBusRecordList.get(i).longitude));
							trackPoints.add(po);
						}
						drawTrack();
					}
					errorLayout.setErrorType(4);
				}

				@Override
				public void onError(Integer errorCode, String errorMsg) {
					Logger.log("======================查询失败，暂不处理");
					errorLayout.setErrorType(4);
				}
			});
		}
	}

	private void drawTrack() {
		// Drawing is posted with runOnUiThread so map overlays are changed on the UI thread,
		// whichever thread calls drawTrack.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (trackLine != null) {
					trackLine.remove();
				}
				if (enterMarker != null) {
					enterMarker.remove();
				}
				if (leaveMarker != null) {
					leaveMarker.remove();
				}
				if (baiduMap != null && trackPoints.size() > 0) {
					// A polyline needs at least two points. With one point, only the enter marker
					// is drawn and the camera centres on it. With three points, a line runs
					// through all three, the enter marker sits on point 0, and the leave marker
					// and camera are on point 2.
					if (trackPoints.size() > 1) {
						PolylineOptions polylineOptions = new PolylineOptions().width(10).color(0xFF63B225)
								.points(trackPoints);
						trackLine = (Polyline) baiduMap.addOverlay(polylineOptions);
					}
					MapStatus.Builder _builder = new MapStatus.Builder();
					// Only the target is set here, which centres the camera on the newest point.
					_builder.target(trackPoints.get(trackPoints.size() - 1));
					baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(_builder.build()));
					MarkerOptions _markerInitOptions = new MarkerOptions().flat(true).anchor(0.5f, 0.5f)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.school_bus_enter_icon))
							.position(trackPoints.get(0));
					enterMarker = (Marker) baiduMap.addOverlay(_markerInitOptions);
				}
				// The leave marker is skipped for a single point, so it never sits on the same
				// position as the enter marker.
				if (baiduMap != null && trackPoints.size() > 1) {
					MarkerOptions _markerLeaveOptions = new MarkerOptions().flat(true).anchor(0.5f, 0.5f)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.school_bus_leave_icon))
							.position(trackPoints.get(trackPoints.size() - 1));
					leaveMarker = (Marker) baiduMap.addOverlay(_markerLeaveOptions);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		baiduMap.clear();
	}
}
