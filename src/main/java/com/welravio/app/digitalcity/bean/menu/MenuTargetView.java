/*
 * Holds where a menu entry leads: a type, flavor, title and a Params object. Every field is
 * writable, and since Params is Serializable the class stays serializable as a whole.
 */
package com.welravio.app.digitalcity.bean.menu;

import java.io.Serializable;

// Target of a menu entry.
public class MenuTargetView implements Serializable {
    private String flavor;
    /**
     * Null until setParams runs or the field is populated.
     */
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
}
