/*
 * Wraps the personal menu entries under content.personalItems, reusing MenuItem for each entry.
 */
package com.welravio.app.digitalcity.bean.menu;

public class Menu {
    private ContentData content;

    public ContentData getContent() {
        return content;
    }

    public static class ContentData {
        private MenuItem[] personalItems;

        public MenuItem[] getPersonalItems() {
            return personalItems;
        }
    }
}
