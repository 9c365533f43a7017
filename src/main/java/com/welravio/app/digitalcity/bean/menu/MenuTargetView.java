package com.welravio.app.digitalcity.bean.menu;

import java.io.Serializable;
import java.util.Objects;

// Target of a menu entry; a cache key, so equal by value.
public class MenuTargetView implements Serializable {
    private String flavor;
    private Params params;
    private String title;
    private String type;

    public String getFlavor() {
        return flavor;
    }

    public void setFlavor(String flavor) {
        this.flavor = flavor;
    }

    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MenuTargetView)) return false;
        MenuTargetView v = (MenuTargetView) o;
        return Objects.equals(flavor, v.flavor) && Objects.equals(params, v.params)
                && Objects.equals(title, v.title) && Objects.equals(type, v.type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(flavor, params, title, type);
    }
}
