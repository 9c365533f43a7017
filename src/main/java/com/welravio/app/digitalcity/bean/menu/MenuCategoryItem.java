/*
 * One titled group of menu entries; getMenuItems returns the array itself.
 */
package com.welravio.app.digitalcity.bean.menu;

public class MenuCategoryItem {
    private MenuItem[] menuItems;
    private String title;

    public MenuItem[] getMenuItems() {
        return menuItems;
    }

    public String getTitle() {
        return title;
    }
}
