/*
 * Fixed snapshot of a position fix: the constructor sets all five values once, there are no
 * setters, and only city, latitude and longitude have getters.
 */
package com.valrinia.intelligenceschool.entity;

/**
 * 最近一次定位结果
 */
public class LocationData {

    private String city;
    private String cityCode;
    private double longitude;
    private double latitude;
    private String district;

    public LocationData(String city, String cityCode, double longitude, double latitude, String district) {
        this.city = city;
        this.cityCode = cityCode;
        this.longitude = longitude;
        this.latitude = latitude;
        this.district = district;
    }

    public String getCity() {
        return city;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * Returns the longitude field; the method keeps this spelling, so callers must use
     * getLontitude.
     */
    public double getLontitude() {
        return longitude;
    }
}
