/*
 * Groups menu entries into titled categories: content.menuCategory is an array of
 * MenuCategoryItem, each holding its own MenuItem array.
 */
package com.welravio.app.digitalcity.bean.menu;

public class MenuCategory {
    private ContentData content;

    public ContentData getContent() {
        return content;
    }

    public static class ContentData {
        private MenuCategoryItem[] menuCategory;

        public MenuCategoryItem[] getMenuCategory() {
            return menuCategory;
        }
    }
}
