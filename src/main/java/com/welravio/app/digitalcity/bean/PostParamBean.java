/*
 * Shared request body for many different calls: each caller sets only the fields its call needs,
 * and the rest stay null. Gson names each key after its field, with no renaming, so every field
 * name here is exactly the JSON key the server receives. There are no getters, so the object is
 * only built and serialized, never read back in Java.
 */
package com.welravio.app.digitalcity.bean;

// Request body (Gson toJson, form field "json"); unset fields stay out of the JSON.
public class PostParamBean {
    private String activityId;
    private String branchId;
    private String categoryId;
    private String channelId;
    /**
     * The underscore is part of the key, so the JSON carries "config_name" exactly.
     */
    private String config_name;
    private String content;
    private String contentId;
    /**
     * Numbers such as the page index are kept as strings, so they go out quoted:
     * setCurrentPage("2") gives "currentPage":"2", not 2.
     */
    private String currentPage;
    /**
     * Also a string, so a day offset of -1 is sent as "-1".
     */
    private String day;
    private String deviceId;
    private String email;
    /**
     * followMemberId and followedMemberId are separate keys that differ by one letter, so setting
     * the wrong one sends the id under the other key.
     */
    private String followMemberId;
    private String followedMemberId;
    private String fromFlag;
    private String handleFlag;
    private String id;
    /**
     * Serialized as a JSON array of strings, for example two entries give "images":["a","b"]; null
     * leaves the key out.
     */
    private String[] images;
    private String keyword;
    /**
     * lat and lon are strings too, so the caller's text is sent with no numeric formatting.
     */
    private String lat;
    private String lon;
    private String memberId;
    private String memberParentId;
    private String menuId;
    private String mode;
    private String name;
    private String note;
    /**
     * Sent as quoted text, like currentPage.
     */
    private String pageSize;
    private String personalCenterMemberId;
    private String pollingItemId;
    private String questionId;
    private String reportContentId;
    private String reportReason;
    private String searchType;
    private String signature;
    /**
     * The signup fields are separate from name and email; setting one never fills the other.
     */
    private String signupCellphone;
    private String signupName;
    private String signupNumber;
    private String star;
    private String terminal;
    private String title;
    private String type;
    private String[] videos;

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setConfig_name(String config_name) {
        this.config_name = config_name;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFollowMemberId(String followMemberId) {
        this.followMemberId = followMemberId;
    }

    public void setFollowedMemberId(String followedMemberId) {
        this.followedMemberId = followedMemberId;
    }

    public void setFromFlag(String fromFlag) {
        this.fromFlag = fromFlag;
    }

    public void setHandleFlag(String handleFlag) {
        this.handleFlag = handleFlag;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImages(String[] images) {
        // Keeps the caller's array reference, so changes made to that array before serialization
        // appear in the JSON.
        this.images = images;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setMemberParentId(String memberParentId) {
        this.memberParentId = memberParentId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public void setPersonalCenterMemberId(String personalCenterMemberId) {
        this.personalCenterMemberId = personalCenterMemberId;
    }

    public void setPollingItemId(String pollingItemId) {
        this.pollingItemId = pollingItemId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setReportContentId(String reportContentId) {
        this.reportContentId = reportContentId;
    }

    public void setReportReason(String reportReason) {
        this.reportReason = reportReason;
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setSignupCellphone(String signupCellphone) {
        this.signupCellphone = signupCellphone;
    }

    public void setSignupName(String signupName) {
        this.signupName = signupName;
    }

    public void setSignupNumber(String signupNumber) {
        this.signupNumber = signupNumber;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVideos(String[] videos) {
        // Same array handling as images: null leaves the key out, and the caller's array is kept
        // by reference.
        this.videos = videos;
    }
}
