/*
 * One filter group: a key naming the filter, a display title and the values a user can choose
 * from.
 */
package com.welravio.app.digitalcity.bean.category;

public class FilterItem {
    private String key;
    private String title;
    private FilterValue[] values;

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public FilterValue[] getValues() {
        return values;
    }
}
