/*
 * One gallery entry: an image URL with its title and description, all strings read through getters
 * only.
 */
package com.welravio.app.digitalcity.bean.summary;

public class GalleryItems {
    private String description;
    private String imageUrl;
    private String title;

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }
}
