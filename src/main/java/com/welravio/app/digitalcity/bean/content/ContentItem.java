/*
 * Models one content entry reused by Content, CategoryItem programs, DataModelItems, Tags and
 * Summary: text and media fields, counters, a target view, a commodity, the author, liked users
 * and follow lists. Most fields are read-only; setters exist for contentType, curVoteNumber,
 * followCount, hotFollows, likeCount, likeUser, type and user, plus the two transient flags.
 */
package com.welravio.app.digitalcity.bean.content;

import com.welravio.app.digitalcity.bean.follow.FollowItem;
import com.welravio.app.digitalcity.bean.follow.User;

public class ContentItem {
    private String activityBeginTime;
    private String activityEndTime;
    private String author;
    private String categoryName;
    /**
     * transient, so Java serialization and serializers that honour the modifier skip it; it starts
     * false and only setChecked changes it.
     */
    private transient boolean checked;
    /**
     * clickCount and followCount are ints while likeCount and responseCount are Strings, so code
     * that sums or compares them must parse the String ones first.
     */
    private int clickCount;
    private String code;
    private String columnName;
    private Commodity commodity;
    private String content;
    private String contentType;
    /**
     * A String with a setter, so the shown count can be overwritten in place; parse it before
     * arithmetic.
     */
    private String curVoteNumber;
    private String date;
    private String description;
    private String episodesDesc;
    private int followCount;
    /**
     * Also transient but initialised to true, so an instance built through its constructor allows
     * head clicks until setHeadClickEnable(false) runs.
     */
    private transient boolean headClickEnable = true;
    /**
     * hotFollows and xiaobianFollows are both FollowItem arrays; only hotFollows has a setter, and
     * both getters return the arrays themselves.
     */
    private FollowItem[] hotFollows;
    private String id;
    private String introduce;
    /**
     * A String here but an int in Summary.ContentData, so copying between them needs conversion,
     * e.g. String.valueOf(12) gives "12".
     */
    private String likeCount;
    /**
     * Replaceable through setLikeUser; the getter hands back this same array, so edits to it show
     * in the bean.
     */
    private User[] likeUser;
    /**
     * targetView carries its own linkUrl as well, so the item has two link fields that are read
     * independently.
     */
    private String linkUrl;
    private String name;
    private String pollingItemId;
    private String rank;
    private String responseCount;
    private String showMode;
    private String showType;
    /**
     * A ContentTargetView, which is Serializable even though ContentItem is not.
     */
    private ContentTargetView targetView;
    private String templateId;
    private String theme;
    private String thumbUrl;
    private String[] thumbUrls;
    private String title;
    private String titleSize;
    private String titlethumbUrl;
    /**
     * Writable through setType; contentType, showType and showMode are separate fields holding
     * their own values.
     */
    private String type;
    private User user;
    private VideoItem[] videos;
    private FollowItem[] xiaobianFollows;

    public String getActivityBeginTime() {
        return activityBeginTime;
    }

    public String getActivityEndTime() {
        return activityEndTime;
    }

    public String getAuthor() {
        return author;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getClickCount() {
        return clickCount;
    }

    public String getCode() {
        return code;
    }

    public String getColumnName() {
        return columnName;
    }

    public Commodity getCommodity() {
        return commodity;
    }

    public String getContent() {
        return content;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getCurVoteNumber() {
        return curVoteNumber;
    }

    public void setCurVoteNumber(String curVoteNumber) {
        this.curVoteNumber = curVoteNumber;
    }

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public String getEpisodesDesc() {
        return episodesDesc;
    }

    public int getFollowCount() {
        return followCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public boolean isHeadClickEnable() {
        return headClickEnable;
    }

    public void setHeadClickEnable(boolean headClickEnable) {
        this.headClickEnable = headClickEnable;
    }

    public FollowItem[] getHotFollows() {
        return hotFollows;
    }

    public void setHotFollows(FollowItem[] hotFollows) {
        this.hotFollows = hotFollows;
    }

    public String getId() {
        return id;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public User[] getLikeUser() {
        return likeUser;
    }

    public void setLikeUser(User[] likeUser) {
        this.likeUser = likeUser;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getName() {
        return name;
    }

    public String getPollingItemId() {
        return pollingItemId;
    }

    public String getRank() {
        return rank;
    }

    public String getResponseCount() {
        return responseCount;
    }

    public String getShowMode() {
        return showMode;
    }

    public String getShowType() {
        return showType;
    }

    public ContentTargetView getTargetView() {
        return targetView;
    }

    public String getTemplateId() {
        return templateId;
    }

    public String getTheme() {
        return theme;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String[] getThumbUrls() {
        return thumbUrls;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleSize() {
        return titleSize;
    }

    public String getTitlethumbUrl() {
        return titlethumbUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public VideoItem[] getVideos() {
        return videos;
    }

    public FollowItem[] getXiaobianFollows() {
        return xiaobianFollows;
    }
}
