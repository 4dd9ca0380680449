/*
 * Shows a school bus route on a Baidu map for the user ID passed in the intent, polling
 * loadRecords about every five seconds. Each response's latestTime becomes the next request's
 * start time. New coordinates are appended to routePoints, and drawRoute rebuilds the line and
 * markers on the UI thread. Polling stops once isEnd comes back 1 (task finished) or -1 (no
 * track), and the destroyed flag together with cancelRefresh stops it when the screen is
 * destroyed. The title bar's right text opens SchoolBusHistoryActivity for the same user.
 */
package com.valrinia.intelligenceschool.module.schoolbus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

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

import java.util.ArrayList;

/**
 * Description:校车轨迹页面
 */
public class SchoolBusBaiDuLocActivity extends BaseBackActivity implements View.OnClickListener {

    private MapView mapView;
    private BaiduMap baiduMap;

    /**
     * Every point received since the screen opened; new records are appended and never replaced,
     * so each redraw covers the whole route.
     */
    private ArrayList<LatLng> routePoints = new ArrayList<>();
    /**
     * Start-time cursor for the next query; it stays null until the first successful response.
     */
    private String latestTime = null;
    /**
     * Mirrors the last isEnd value: 0 while the task runs, 1 once it has ended, -1 when there is
     * no track. Only 0 keeps polling.
     */
    private int endStatus = 0;
    private Polyline routeLine;
    private Marker startMarker;
    private Marker endMarker;
    private Handler handler;
    private String userId;
    /**
     * Set in onDestroy so that a reschedule queued by a finishing fetch thread is skipped.
     */
    private boolean destroyed = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_demo_baidu_loc;
    }

    @Override
    protected void initView() {
        // 获取地图控件引用
        mapView = (MapView) findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
    }

    @Override
    protected void initData() {
        tvCenter.setText("校车轨迹");
        tvRight.setVisibility(View.VISIBLE);
        ivRight.setVisibility(View.INVISIBLE);
        tvRight.setText("历史");
        tvRight.setOnClickListener(this);

        userId = getIntent().getStringExtra("userId");

        MapStatus.Builder builder = new MapStatus.Builder();
        // Fixed starting centre and zoom, shown until the first points arrive and drawRoute
        // recentres the map.
        LatLng latLng = new LatLng(23.114838, 113.464013);
        builder.target(latLng).zoom(18.0f);
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

        handler = new Handler(Looper.getMainLooper());
        mapView.showZoomControls(false);//去除缩放控件
        // The first query runs immediately; onResume also schedules one five seconds later.
        fetchRecords();
    }

    private void scheduleRefresh() {
        // Cancelling first keeps at most one refresh pending, since both onResume and each
        // completed fetch schedule one.
        cancelRefresh();
        handler.postDelayed(refreshTask, 5000L);
    }

    private void cancelRefresh() {
        handler.removeCallbacks(refreshTask);
    }

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            fetchRecords();
        }
    };

    /**
     * 查询接送任务的位置信息
     */
    private void fetchRecords() {
        // Each poll starts the request from a new worker thread; drawRoute pushes map changes back
        // to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.log("===========================查询校车轨迹");
                new SchoolBusApi().loadRecords(userId, latestTime, new ApiCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        SchoolBusRecordData recordData = ((SchoolBusRecordResponse) response).data;
                        if (null != recordData) {
                            if (recordData.isEnd == 1) {//接送任务结束
                                // An ended task stops polling but still takes this response's
                                // cursor and points, so the last segment and the leave icon are
                                // drawn.
                                cancelRefresh();
                                endStatus = recordData.isEnd;
                            } else if (recordData.isEnd == -1) {//暂无轨迹信息
                                cancelRefresh();
                                endStatus = recordData.isEnd;
                                errorLayout.setErrorType(3);
                                // With no track, the method returns before latestTime or
                                // routePoints change, so nothing is drawn.
                                return;
                            } else {//接送任务正常进行中
                                endStatus = recordData.isEnd;
                            }
                            latestTime = recordData.latestTime;

                            if (null != recordData.schoolBusRecordList && recordData.schoolBusRecordList.size() > 0) {
                                for (int i = 0; i < recordData.schoolBusRecordList.size(); i++) {
                                    //新增的经纬度值直接添加到数组中做绘制处理
                                    LatLng point = new LatLng(Double.parseDouble(recordData.schoolBusRecordList.get(i).latitude), Double.parseDouble(recordData.schoolBusRecordList.get(i).longitude));
                                    routePoints.add(point);
                                }
                                // The route is redrawn only when this response added points.
                                drawRoute();//绘制路线图
                            }
                            errorLayout.setErrorType(4);
                        }
                    }

                    @Override
                    public void onError(Integer errorCode, String message) {
                        Logger.log("======================查询失败，暂不处理");
                        errorLayout.setErrorType(4);
                    }
                });
                // Reads endStatus as the callback last stored it, and only 0 schedules the next
                // poll. The destroyed check runs on the UI thread, the same thread onDestroy sets
                // the flag on.
                if (endStatus == 0) {//任务未结束则继续定时查询
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!destroyed) {
                                scheduleRefresh();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 绘制路线图
     */
    private void drawRoute() {
        // Overlays are changed on the UI thread. The old line and markers are removed first, so
        // each redraw leaves one line and at most two markers.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != routeLine){
                    // 清除旧路线
                    routeLine.remove();
                }
                if (null != startMarker) {
                    // 清除上次图层
                    startMarker.remove();
                }

                if (null != endMarker) {
                    // 清除上次图层
                    endMarker.remove();
                }

                if (null != baiduMap && routePoints.size() > 0) {
                    // A polyline needs at least two points; with a single point, only the start
                    // marker is placed and the map is centred on it.
                    if (routePoints.size() > 1) {
                        // 路线设置
                        PolylineOptions ooPolyline = new PolylineOptions()
                                .width(10)
                                .color(0xFF63B225)
                                .points(routePoints);

                        // 绘制路线
                        routeLine = (Polyline) baiduMap.addOverlay(ooPolyline);
                    }
                    //设置最新坐标
                    MapStatus.Builder builder = new MapStatus.Builder();
                    // Centres on the newest point, which is the last one appended.
                    builder.target(routePoints.get(routePoints.size() - 1));
                    baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

                    // 设置地图图标
                    startMarker = (Marker) baiduMap.addOverlay(new MarkerOptions().flat(true).anchor(0.5F, 0.5F).icon(BitmapDescriptorFactory.fromResource(R.drawable.school_bus_enter_icon)).position(routePoints.get(0)));
                }

                // The end marker needs at least two points, and its icon follows endStatus. For
                // example, after polls totalling 3 points with isEnd 0, the line runs through all
                // 3 points, the start icon sits on the first and the location icon on the third;
                // with isEnd 1 the third gets the leave icon.
                if (null != baiduMap && routePoints.size() > 1) {
                    if (endStatus == 0) {//当前位置标记
                        endMarker = (Marker) baiduMap.addOverlay(new MarkerOptions().flat(true).anchor(0.5F, 0.5F).icon(BitmapDescriptorFactory.fromResource(R.drawable.school_bus_loc_icon)).position(routePoints.get(routePoints.size() - 1)));
                    } else if (endStatus == 1) {
                        endMarker = (Marker) baiduMap.addOverlay(new MarkerOptions().flat(true).anchor(0.5F, 0.5F).icon(BitmapDescriptorFactory.fromResource(R.drawable.school_bus_leave_icon)).position(routePoints.get(routePoints.size() - 1)));
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 在activity执行onResume时必须调用mapView. onResume ()
        mapView.onResume();
        // Resumes polling whenever the screen returns, whatever endStatus is, so a finished task
        // is queried once more after each resume.
        scheduleRefresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 在activity执行onPause时必须调用mapView. onPause ()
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
        // 在activity执行onDestroy时必须调用mapView.onDestroy()
        mapView.onDestroy();
        baiduMap.clear();
        // Set before cancelRefresh, so a fetch thread that finishes afterwards sees the flag and
        // cannot queue a new refresh.
        destroyed = true;
        cancelRefresh();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, SchoolBusHistoryActivity.class);
        // The user ID is passed on under the key "currentUserId".
        intent.putExtra("currentUserId", userId);
        startActivity(intent);
    }
}
