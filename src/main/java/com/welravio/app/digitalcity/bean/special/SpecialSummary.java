/*
 * Describes a special page: a title, a top image URL and a list of tag sections, each a Tags
 * holding its own content items.
 */
package com.welravio.app.digitalcity.bean.special;

import java.util.ArrayList;

public class SpecialSummary {
    private ContentData content;

    public ContentData getContent() {
        return content;
    }

    public static class ContentData {
        /**
         * Declared as ArrayList rather than List, so whatever fills it must supply an ArrayList.
         */
        private ArrayList<Tags> tags;
        private String title;
        private String topBigUrl;

        public ArrayList<Tags> getTags() {
            return tags;
        }

        public String getTitle() {
            return title;
        }

        public String getTopBigUrl() {
            return topBigUrl;
        }
    }
}
