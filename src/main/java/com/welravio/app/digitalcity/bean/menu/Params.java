package com.welravio.app.digitalcity.bean.menu;

import java.io.Serializable;
import java.util.Objects;

// Parameters of a menu target; part of MenuTargetView's value.
public class Params implements Serializable {
    private String flavor;
    private String id;
    private String linkUrl;

    public String getFlavor() {
        return flavor;
    }

    public void setFlavor(String flavor) {
        this.flavor = flavor;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Params)) return false;
        Params v = (Params) o;
        return Objects.equals(flavor, v.flavor) && Objects.equals(id, v.id) && Objects.equals(linkUrl, v.linkUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hash(flavor, id, linkUrl);
    }
}
