/*
 * Carries a single district string, read through its getter only.
 */
package com.welravio.app.digitalcity.bean.weather;

public class CityItem {
    private String district;

    public String getDistrict() {
        return district;
    }
}
