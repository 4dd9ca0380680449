/*
 * Handles each Baidu location result. A null result or a server error restarts the client to try
 * again; any other result ends locating by clearing the session flag, unregistering this listener
 * and stopping the client. The city, city code, coordinates and district are packed into a
 * LocationData. If a city name is present, the session has no city yet and auto-locate is on, the
 * name is queried through RoundLocationApi, and on success the first returned city and the
 * location are saved to the session.
 */
package com.valrinia.intelligenceschool.location;

import android.text.TextUtils;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.valrinia.intelligenceschool.app.EleedaApplication;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.entity.CityDataResponse;
import com.valrinia.intelligenceschool.entity.LocationData;
import com.valrinia.intelligenceschool.module.roundlocation.api.RoundLocationApi;
import com.valrinia.intelligenceschool.net.ApiCallback;

/**
 * @describe  百度定位监听事件
 */
public class CityLocationListener extends BDAbstractLocationListener {
    @Override
    public void onReceiveLocation(BDLocation bdLocation) {

        if (bdLocation == null || bdLocation.getLocType() == BDLocation.TypeServerError) {
            EleedaApplication.getLocationClient().restart();
            return;
        }
        UserSession.getInstance().setLocating(false);
        EleedaApplication.getLocationClient().unRegisterLocationListener(EleedaApplication.getLocationListener());
        EleedaApplication.getLocationClient().stop();
        String city = bdLocation.getCity();
        String cityCode = bdLocation.getCityCode();
        double longitude = bdLocation.getLongitude();
        double latitude = bdLocation.getLatitude();
        String district = bdLocation.getDistrict();
        final LocationData locationData = new LocationData(city, cityCode, longitude, latitude,district);

        // Locating has already been stopped, so a result without a city name ends locating and
        // stores nothing.
        if (TextUtils.isEmpty(city)) return;
        // 首次加载
        if (UserSession.getInstance().getCity() == null && UserSession.getInstance().isAutoLocateEnabled()) {
            RoundLocationApi roundLocationApi = new RoundLocationApi();
            roundLocationApi.queryCity(city, new ApiCallback() {
                @Override
                public void onSuccess(Object object) {

                    CityDataResponse cityDataResponse = (CityDataResponse) object;

                    if (cityDataResponse != null && cityDataResponse.data != null
                        && cityDataResponse.data.size() > 0) {
                        UserSession.getInstance().setCity(cityDataResponse.data.get(0));
                    }
                    // The location is saved even when the query returns no cities, but only on
                    // success; onError leaves the session unchanged.
                    UserSession.getInstance().setLocationData(locationData);
                }

                @Override
                public void onError(Integer retCode, String msg) {

                }
            });
        }
    }
}
