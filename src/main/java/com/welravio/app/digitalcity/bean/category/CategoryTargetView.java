package com.welravio.app.digitalcity.bean.category;

import java.io.Serializable;
import java.util.Objects;

// Target of a category tab; a cache key, so equal by value.
public class CategoryTargetView implements Serializable {
    private String flavor;
    private String fromFlag;
    private String id;
    private String menuId;
    private String type;

    public CategoryTargetView() {
    }

    public CategoryTargetView(String flavor) {
        this.flavor = flavor;
    }

    public String getFlavor() {
        return flavor;
    }

    public void setFlavor(String flavor) {
        this.flavor = flavor;
    }

    public String getFromFlag() {
        return fromFlag;
    }

    public void setFromFlag(String fromFlag) {
        this.fromFlag = fromFlag;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public String getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CategoryTargetView)) return false;
        CategoryTargetView v = (CategoryTargetView) o;
        return Objects.equals(flavor, v.flavor) && Objects.equals(fromFlag, v.fromFlag)
                && Objects.equals(id, v.id) && Objects.equals(menuId, v.menuId) && Objects.equals(type, v.type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(flavor, fromFlag, id, menuId, type);
    }
}
