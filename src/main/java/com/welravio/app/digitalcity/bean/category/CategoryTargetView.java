/*
 * Holds the string identifiers a category tab points at; every field is a String, so the object
 * passes through Java serialization, and any added field must also be Serializable or transient.
 */
package com.welravio.app.digitalcity.bean.category;

import java.io.Serializable;

// Target of a category tab.
public class CategoryTargetView implements Serializable {
    private String flavor;
    private String fromFlag;
    private String id;
    private String menuId;
    private String type;

    /**
     * Leaves every field null.
     */
    public CategoryTargetView() {
    }

    /**
     * Sets only flavor; fromFlag, id and menuId stay null until their setters run, and type has no
     * setter at all.
     */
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
}
