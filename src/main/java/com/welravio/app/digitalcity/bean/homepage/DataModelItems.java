/*
 * One home-page block: a type string plus an array of content items and an array of menu items,
 * each read separately and null when never set.
 */
package com.welravio.app.digitalcity.bean.homepage;

import com.welravio.app.digitalcity.bean.content.ContentItem;
import com.welravio.app.digitalcity.bean.menu.MenuItem;

public class DataModelItems {
    private ContentItem[] items;
    private MenuItem[] menuItems;
    private String type;

    public ContentItem[] getItems() {
        return items;
    }

    public MenuItem[] getMenuItems() {
        return menuItems;
    }

    public String getType() {
        return type;
    }
}
