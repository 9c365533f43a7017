/*
 * Describes a commodity attached to a content item: price and normal price, deadline, info,
 * location and star rating.
 */
package com.welravio.app.digitalcity.bean.content;

public class Commodity {
    private String deadline;
    private String info;
    /**
     * Coordinates are strings; parse both before any distance math.
     */
    private String latitude;
    private String longitude;
    private String normalPrice;
    private String price;
    /**
     * The only numeric field; reads 0.0 when never set.
     */
    private float star;

    public String getDeadline() {
        return deadline;
    }

    public String getInfo() {
        return info;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getNormalPrice() {
        return normalPrice;
    }

    public String getPrice() {
        return price;
    }

    public float getStar() {
        return star;
    }
}
