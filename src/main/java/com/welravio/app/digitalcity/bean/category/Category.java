/*
 * Wraps one category listing: content holds the tab items plus the menuId and type they belong to,
 * and only content and its items can be replaced after creation.
 */
package com.welravio.app.digitalcity.bean.category;

public class Category {
    private ContentData content;

    public ContentData getContent() {
        return content;
    }

    public void setContent(ContentData content) {
        this.content = content;
    }

    public static class ContentData {
        /**
         * The getter returns this array itself, not a copy, so writes into it change the bean.
         */
        private CategoryItem[] items;
        private String menuId;
        private String type;

        public CategoryItem[] getItems() {
            return items;
        }

        public void setItems(CategoryItem[] items) {
            this.items = items;
        }

        public String getMenuId() {
            return menuId;
        }

        public String getType() {
            return type;
        }
    }
}
