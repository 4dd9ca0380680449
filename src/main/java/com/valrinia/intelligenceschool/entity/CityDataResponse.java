/*
 * Fixes ListResponse's type parameter to the nested ChinaCity.City for city lists.
 */
package com.valrinia.intelligenceschool.entity;

import com.valrinia.intelligenceschool.net.entity.ListResponse;

public class CityDataResponse extends ListResponse<ChinaCity.City> {
    public CityDataResponse() {
    }
}
