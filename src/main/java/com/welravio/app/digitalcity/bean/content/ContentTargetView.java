/*
 * Holds the strings describing where a content item or follow item leads: type, id, menu, link and
 * polling identifiers, plus a handle flag. All fields are Strings, which keeps the class
 * Serializable; a new field must be Serializable or transient too.
 */
package com.welravio.app.digitalcity.bean.content;

import java.io.Serializable;

// Target of a content item.
public class ContentTargetView implements Serializable {
    private String handleFlag;
    private String id;
    private String linkUrl;
    private String menuId;
    private String pollingId;
    private String pollingItemId;
    private String type;

    public String getHandleFlag() {
        return handleFlag;
    }

    /**
     * handleFlag, id and menuId have setters; linkUrl, pollingId, pollingItemId and type have only
     * getters.
     */
    public void setHandleFlag(String handleFlag) {
        this.handleFlag = handleFlag;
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

    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public String getPollingId() {
        return pollingId;
    }

    public String getPollingItemId() {
        return pollingItemId;
    }

    public String getType() {
        return type;
    }
}
