/*
 * One selectable filter value; subValues nests more FilterValue objects, so values form a tree
 * whose depth ends wherever subValues is null or empty.
 */
package com.welravio.app.digitalcity.bean.category;

public class FilterValue {
    private boolean isDefault;
    private String icon;
    private String id;
    private String subKey;
    private FilterValue[] subValues;
    private String title;

    public boolean isDefault() {
        return isDefault;
    }

    /**
     * The only writable field, so the default marks of a loaded tree can be changed in place.
     */
    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getSubKey() {
        return subKey;
    }

    public FilterValue[] getSubValues() {
        return subValues;
    }

    public String getTitle() {
        return title;
    }
}
