/*
 * A title with a percent value kept as a String, not a number.
 */
package com.welravio.app.digitalcity.bean.summary;

public class Item {
    private String percent;
    private String title;

    public String getPercent() {
        return percent;
    }

    public String getTitle() {
        return title;
    }
}
