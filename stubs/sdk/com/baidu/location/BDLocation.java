// Stand-in for the Baidu Location SDK (com.baidu.location): one location fix. The setters build the
// fix a test hands to LocationClient.setLocation.
package com.baidu.location;

public class BDLocation {

    /** The location server could not answer; the app retries with LocationClient.restart(). */
    public static final int TypeServerError = 167;

    private int locType;
    private double latitude;
    private double longitude;
    private String city;
    private String cityCode;
    private String district;

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getDistrict() {
        return district;
    }
}
