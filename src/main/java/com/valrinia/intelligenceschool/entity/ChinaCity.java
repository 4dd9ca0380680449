/*
 * Three-level region tree running province to city to area, each node a code and name, wrapped
 * with result and msg strings.
 */
package com.valrinia.intelligenceschool.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ChinaCity implements Serializable
{
    public String result;

    public String msg;

    public ArrayList<Province> data;

    /**
     * Province has only the implicit no-arg constructor; its children are City nodes.
     */
    public static class Province implements Serializable
    {
        public String cityCode;
        public String cityName;
        public ArrayList<City> subCityList;
    }

    /**
     * Static nested, so a City can be built without a ChinaCity instance; its only constructor
     * takes code and name.
     */
    public static class City implements Serializable
    {
        public City(String cityCode, String cityName)
        {
            this.cityCode = cityCode;
            this.cityName = cityName;
        }

        public String cityCode;
        public String cityName;

        /**
         * Holds Area nodes, although the field name matches Province's list of City nodes.
         */
        public ArrayList<Area> subCityList;
    }

    /**
     * Leaf level of the tree: it has no child list.
     */
    public static class Area implements Serializable
    {
        public Area(String cityCode, String cityName)
        {
            this.cityCode = cityCode;
            this.cityName = cityName;
        }

        public String cityCode;
        public String cityName;
    }
}
