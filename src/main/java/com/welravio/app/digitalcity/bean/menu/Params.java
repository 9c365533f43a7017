/*
 * Carries the flavor, id and link URL of a menu target; flavor and id are writable, linkUrl is
 * read-only.
 */
package com.welravio.app.digitalcity.bean.menu;

import java.io.Serializable;

// Parameters of a menu target.
public class Params implements Serializable {
    /**
     * MenuTargetView has its own flavor too, so the two values can differ.
     */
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
}
