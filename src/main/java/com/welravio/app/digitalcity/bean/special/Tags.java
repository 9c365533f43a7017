/*
 * One tag section of a special page: title, tag number and total, and a List of content items.
 */
package com.welravio.app.digitalcity.bean.special;

import com.welravio.app.digitalcity.bean.content.ContentItem;
import java.util.List;

public class Tags {
    private List<ContentItem> items;
    /**
     * tagNumber and tagTotal are Strings; parse them before comparing, since "10" sorts before "9"
     * as text.
     */
    private String tagNumber;
    private String tagTotal;
    private String title;

    public List<ContentItem> getItems() {
        return items;
    }

    public String getTagNumber() {
        return tagNumber;
    }

    public String getTagTotal() {
        return tagTotal;
    }

    public String getTitle() {
        return title;
    }
}
