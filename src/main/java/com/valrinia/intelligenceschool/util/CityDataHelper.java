/*
 * Loads the province, city and district list from the app's assets. readCityListJson reads the
 * whole asset into memory as text, and parseCityList maps that text onto ChinaCity with Gson.
 */
package com.valrinia.intelligenceschool.util;

import com.google.gson.Gson;
import com.valrinia.intelligenceschool.app.EleedaApplication;
import com.valrinia.intelligenceschool.entity.ChinaCity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 省市区数据：读取assets中的city_list.json并解析成ChinaCity
 */
public class CityDataHelper
{
    private static final String CITY_LIST_FILE = "city_list.json";

    /**
     * assets中省市区JSON的原文，读取失败返回null
     */
    public static String readCityListJson()
    {
        InputStream in = null;
        try {
            in = EleedaApplication.getAppContext().getAssets().open(CITY_LIST_FILE);
            // All bytes are collected before decoding, so a multi-byte UTF-8 character split
            // across two 4096-byte reads still decodes correctly.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        }
        catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        finally {
            // The stream is closed in finally, so it is released on both the success path and the
            // error path.
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 解析assets中的省市区数据
     */
    public static ChinaCity parseCityList()
    {
        // When the read fails, null goes to Gson, which returns null for a null string, so callers
        // get null rather than an exception.
        return new Gson().fromJson(readCityListJson(), ChinaCity.class);
    }
}
