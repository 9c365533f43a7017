/*
 * Wraps the home page as content.dataModel, an array of blocks each described by DataModelItems.
 */
package com.welravio.app.digitalcity.bean.homepage;

public class HomePageData {
    private ContentData content;

    public ContentData getContent() {
        return content;
    }

    public static class ContentData {
        private DataModelItems[] dataModel;

        public DataModelItems[] getDataModel() {
            return dataModel;
        }
    }
}
