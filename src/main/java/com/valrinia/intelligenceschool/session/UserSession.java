/*
 * Process-wide singleton that holds the current user's session state. This includes the logged-in
 * user, location, the chosen city with its province and district, push data, head teacher data,
 * home modules and a few flags. Callers fetch it with getInstance and read or write the fields
 * through plain accessors that do no validation or copying.
 */
package com.valrinia.intelligenceschool.session;

import com.valrinia.intelligenceschool.entity.ChinaCity;
import com.valrinia.intelligenceschool.entity.HomeModule;
import com.valrinia.intelligenceschool.entity.LocationData;
import com.valrinia.intelligenceschool.entity.LoginUser;
import com.valrinia.intelligenceschool.entity.classplaque.HeadTeacherData;
import com.valrinia.intelligenceschool.entity.rongyun.CommunicationPushData;

import java.util.ArrayList;

public class UserSession {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static UserSession instance;
    private LoginUser loginUser;
    private boolean initialized = false;
    private LocationData locationData;
    private boolean refreshing = false;
    /**
     * Backs two accessor pairs, getCity/setCity and getSelectedCity/setSelectedCity, so both pairs
     * read and write the same value.
     */
    private ChinaCity.City selectedCity;
    private ChinaCity province;
    private ChinaCity district;
    private CommunicationPushData communicationPushData;
    private HeadTeacherData headTeacherData;
    private ArrayList<HomeModule> homeModules;
    /**
     * Read by both isAutoLocateEnabled and isEnabled, so setEnabled(false) turns both off. It
     * starts as true.
     */
    private boolean enabled = true;
    private boolean locating = false;

    /**
     * Private, so the only instance is the one that getInstance creates.
     */
    private UserSession() {
    }

    public boolean isAutoLocateEnabled() {
        return enabled;
    }

    public void setLocating(boolean locating) {
        this.locating = locating;
    }

    public ChinaCity.City getCity() {
        return selectedCity;
    }

    public void setCity(ChinaCity.City city) {
        this.selectedCity = city;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public HeadTeacherData getHeadTeacherData() {
        return headTeacherData;
    }

    public void setHeadTeacherData(HeadTeacherData headTeacherData) {
        this.headTeacherData = headTeacherData;
    }

    public ChinaCity.City getSelectedCity() {
        return selectedCity;
    }

    public void setSelectedCity(ChinaCity.City selectedCity) {
        this.selectedCity = selectedCity;
    }

    public static UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    public LoginUser getLoginUser() {
        return loginUser;
    }

    public void setLoginUser(LoginUser loginUser) {
        this.loginUser = loginUser;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public LocationData getLocationData() {
        return locationData;
    }

    public void setLocationData(LocationData locationData) {
        this.locationData = locationData;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public ChinaCity getProvince() {
        return province;
    }

    public void setProvince(ChinaCity province) {
        this.province = province;
    }

    public ChinaCity getDistrict() {
        return district;
    }

    public void setDistrict(ChinaCity district) {
        this.district = district;
    }

    public CommunicationPushData getCommunicationPushData() {
        return communicationPushData;
    }

    public void setCommunicationPushData(CommunicationPushData communicationPushData) {
        this.communicationPushData = communicationPushData;
    }

    /**
     * Returns the stored list reference, so changes made by a caller show up in the session.
     */
    public ArrayList<HomeModule> getHomeModules() {
        return homeModules;
    }

    public void setHomeModules(ArrayList<HomeModule> homeModules) {
        this.homeModules = homeModules;
    }
}
