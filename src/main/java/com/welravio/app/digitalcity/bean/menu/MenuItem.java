/*
 * Describes one menu entry: code, title, subtitle, description, icons and a target view. It is
 * Serializable, and its targetView chain (MenuTargetView, then Params) is Serializable too, so a
 * whole entry can be written with Java serialization.
 */
package com.welravio.app.digitalcity.bean.menu;

import java.io.Serializable;

public class MenuItem implements Serializable {
    private String code;
    /**
     * Primitive, false when never set; the getter isDefault() maps to the JavaBeans property
     * default, not isDefault.
     */
    private boolean isDefault;
    private String description;
    private String icon;
    private String leftIcon;
    private String rightIcon;
    private String subTitle;
    private MenuTargetView targetView;
    private String title;

    public String getCode() {
        return code;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public String getDescription() {
        return description;
    }

    /**
     * description, leftIcon, subTitle and title are writable; code, icon, rightIcon and targetView
     * are not.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public String getIcon() {
        return icon;
    }

    public String getLeftIcon() {
        return leftIcon;
    }

    public void setLeftIcon(String leftIcon) {
        this.leftIcon = leftIcon;
    }

    public String getRightIcon() {
        return rightIcon;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public MenuTargetView getTargetView() {
        return targetView;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
