/*
 * Wraps a list of credit items under content.items; each item exposes only an action type.
 */
package com.welravio.app.digitalcity.bean.credit;

public class Credit {
    private ContentData content;

    public ContentData getContent() {
        return content;
    }

    public static class ContentData {
        private CreditItem[] items;

        public CreditItem[] getItems() {
            return items;
        }
    }
}
