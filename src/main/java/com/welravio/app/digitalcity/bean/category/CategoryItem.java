/*
 * Describes one category tab: its title, icon, default flag, target params and the programs shown
 * under it, reusing ContentItem for those programs.
 */
package com.welravio.app.digitalcity.bean.category;

import com.welravio.app.digitalcity.bean.content.ContentItem;

public class CategoryItem {
    /**
     * Primitive, so it reads false when never set; the field is named isDefault while the
     * JavaBeans property behind isDefault() is default.
     */
    private boolean isDefault;
    private String iconUrl;
    private CategoryTargetView params;
    private ContentItem[] programs;
    private String title;

    public boolean isDefault() {
        return isDefault;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public CategoryTargetView getParams() {
        return params;
    }

    public void setParams(CategoryTargetView params) {
        this.params = params;
    }

    public ContentItem[] getPrograms() {
        return programs;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
