package com.welravio.app.digitalcity.bean.content;

import java.io.Serializable;
import java.util.Objects;

// Target of a content item; a cache key, equal by value without the handle flag.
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

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ContentTargetView)) return false;
        ContentTargetView v = (ContentTargetView) o;
        return Objects.equals(id, v.id) && Objects.equals(linkUrl, v.linkUrl) && Objects.equals(menuId, v.menuId)
                && Objects.equals(pollingId, v.pollingId) && Objects.equals(pollingItemId, v.pollingItemId)
                && Objects.equals(type, v.type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, linkUrl, menuId, pollingId, pollingItemId, type);
    }
}
