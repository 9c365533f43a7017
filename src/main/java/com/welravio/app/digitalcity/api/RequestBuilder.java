/*
 * Builds request URLs and JSON request bodies for the server API. URL builders either return the
 * given template as is or fill its placeholders, depending on AppGlobals.intState. Every parameter
 * builder fills a PostParamBean with terminal "android", a mode string and the call's ids, then
 * serializes it with Gson, which by default leaves null fields out of the JSON. Builders that
 * switch on intState produce a body only when it is 0 and otherwise return null; the rest build
 * their body whatever the state. Every builder that sets a page size uses 15 and sends the page
 * number as a string.
 */
package com.welravio.app.digitalcity.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.welravio.app.digitalcity.AppGlobals;
import com.welravio.app.digitalcity.bean.PostParamBean;
import com.welravio.app.digitalcity.bean.category.CategoryTargetView;
import com.welravio.app.digitalcity.bean.content.ContentTargetView;

/**
 * 此类用于组装请求 url及参数 数据(组装请求数据)
 */

public class RequestBuilder {

    public static String buildImageUrl(String oldUrl, String url) {
        String newUrl = null;
        if (url == null)
            return newUrl;
        switch (AppGlobals.intState) {
            case 0:
                newUrl = (url.startsWith("http://") || url.startsWith("https://") ? "" : oldUrl) + url;
                break;
            case 1:
                newUrl = oldUrl.replace("<imageName>", url);
                break;
        }
        return newUrl;
    }


    /**
     * In state 0 the template is used unchanged and menuId is ignored; in state 1 menuId fills
     * "<menuId>"; any other state returns null.
     */
    public static String buildMenuUrl(String oldUrl, String menuId) {
        String newUrl = null;
        switch (AppGlobals.intState) {
            case 0:
                newUrl = oldUrl;
                break;
            case 1:
                newUrl = oldUrl.replace("<menuId>", menuId);
                break;
        }
        return newUrl;
    }

    /**
     * The launcher body carries only terminal and mode.
     */
    public static String buildLauncherParams() {
        String newUrl = null;
        switch (AppGlobals.intState) {
            case 0:
                PostParamBean postParamBean = new PostParamBean();
                postParamBean.setTerminal("android");
                postParamBean.setMode("launcher");
                newUrl = new Gson().toJson(postParamBean);
                break;
        }
        return newUrl;
    }

    /**
     * The category body sends the menu id in the generic id field.
     */
    public static String buildCategoryParams(String menuId) {
        String newUrl = null;
        switch (AppGlobals.intState) {
            case 0:
                Gson gson = new Gson();
                PostParamBean postParamBean = new PostParamBean();
                postParamBean.setTerminal("android");
                postParamBean.setMode("category");
                postParamBean.setId(menuId);
                newUrl = gson.toJson(postParamBean);
                break;
        }
        return newUrl;
    }

    /**
     * In state 1 both placeholders are filled and the page number is turned into text, so page 2
     * puts "2" in place of "<pagenum>". State 0 returns oldUrl untouched.
     */
    public static String buildCategoryPageUrl(String oldUrl, String menuId, int pageNo) {
        String newUrl = null;
        switch (AppGlobals.intState) {
            case 0:
                newUrl = oldUrl;
                break;
            case 1:
                newUrl = oldUrl.replace("<categoryId>", menuId).replace("<pagenum>", pageNo + "");
                break;
        }
        return newUrl;
    }

    public static String buildContentParams(CategoryTargetView targetView, int pageNo) {
        String newUrl = null;
        switch (AppGlobals.intState) {
            case 0:
                Gson gson = new Gson();
                PostParamBean postParamBean = new PostParamBean();
                postParamBean.setTerminal("android");

                // The menu id "polling" switches the mode to "pollingactivity"; every other menu
                // id, including null, gets "content".
                if ("polling".equals(targetView.getMenuId())) {
                    postParamBean.setMode("pollingactivity");
                } else {
                    postParamBean.setMode("content");
                }

                postParamBean.setMenuId(targetView.getMenuId());
                // A null or empty category id is left unset, while the menu id is always set.
                if (!TextUtils.isEmpty(targetView.getId())) {
                    postParamBean.setCategoryId(targetView.getId());
                }
                // Pages hold 15 items, and pageNo is sent as text, so page 3 becomes "3".
                postParamBean.setPageSize("15");
                postParamBean.setCurrentPage(pageNo + "");
                newUrl = gson.toJson(postParamBean);
                break;
        }
        return newUrl;
    }

    /**
     * filter is spliced into the object as raw JSON text, so it must be one or more complete
     * "key":value pairs separated by commas.
     */
    public static String buildFilteredContentParams(String categoryId, String latitude, String longitude, String filter, int pageNo) {
        String newUrl = null;
        switch (AppGlobals.intState) {
            case 0:
                Gson gson = new Gson();
                PostParamBean postParamBean = new PostParamBean();
                postParamBean.setTerminal("android");
                postParamBean.setMode("filtercontent");
                postParamBean.setMenuId(categoryId);
                postParamBean.setPageSize("15");
                postParamBean.setCurrentPage(pageNo + "");
                postParamBean.setLat(latitude);
                postParamBean.setLon(longitude);
                newUrl = gson.toJson(postParamBean);
                // 将额外的筛选条件插入到 JSON 对象末尾的 '}' 之前
                StringBuilder builder = new StringBuilder(newUrl);
                // Inserting at length minus one places the text just before the final brace:
                // {"a":"b"} with filter "x":"y" becomes {"a":"b","x":"y"}.
                builder.insert(newUrl.length() - 1, "," + filter);
                newUrl = builder.toString();

                break;
        }
        return newUrl;
    }

    /**
     * Unlike buildSearchKeywordParams, this builder sends the keyword in the title field.
     */
    public static String buildSearchParams(String menuId, int pageNo, String keyword) {
        String newUrl = null;
        switch (AppGlobals.intState) {
            case 0:
                Gson gson = new Gson();
                PostParamBean postParamBean = new PostParamBean();
                postParamBean.setTerminal("android");
                postParamBean.setMode("search");
                postParamBean.setMenuId(menuId);
                postParamBean.setTitle(keyword);
                postParamBean.setPageSize("15");
                postParamBean.setCurrentPage(pageNo + "");
                newUrl = gson.toJson(postParamBean);
                break;
        }
        return newUrl;
    }

    /**
     * State 1 fills "<contentId>" with id; state 0 returns the template and ignores id.
     */
    public static String buildContentUrl(String oldUrl, String id) {
        String newUrl = null;
        switch (AppGlobals.intState) {
            case 0:
                newUrl = oldUrl;
                break;
            case 1:
                newUrl = oldUrl.replace("<contentId>", id);
                break;
        }
        return newUrl;
    }

    /**
     * handleFlag is optional and is set only when non-null.
     */
    public static String buildIdSummaryParams(String menuId, String id, String handleFlag) {
        String newUrl = null;
        switch (AppGlobals.intState) {
            case 0:
                Gson gson = new Gson();
                PostParamBean postParamBean = new PostParamBean();
                postParamBean.setTerminal("android");
                postParamBean.setMode("summary");
                postParamBean.setMenuId(menuId);
                postParamBean.setId(id);
                if (handleFlag != null)
                    postParamBean.setHandleFlag(handleFlag);

                newUrl = gson.toJson(postParamBean);
                break;
        }

        return newUrl;
    }

    /**
     * The menu id, id and fromFlag are all read from the CategoryTargetView, so it must not be
     * null.
     */
    public static String buildFollowParams(CategoryTargetView tagView, int pageNo) {
        String newUrl = null;
        switch (AppGlobals.intState) {
            case 0:
                Gson gson = new Gson();
                PostParamBean postParamBean = new PostParamBean();
                postParamBean.setTerminal("android");
                postParamBean.setMode("follow");
                postParamBean.setMenuId(tagView.getMenuId());
                postParamBean.setId(tagView.getId());
                postParamBean.setFromFlag(tagView.getFromFlag());
                postParamBean.setPageSize("15");
                postParamBean.setCurrentPage(pageNo + "");
                newUrl = gson.toJson(postParamBean);
                break;
        }
        return newUrl;
    }

    /**
     * The caller names the mode, so the same paged body shape serves whatever mode is passed.
     */
    public static String buildMemberContentParams(String menuId, String memberId, String mode, int pageNo) {
        String newUrl = null;
        switch (AppGlobals.intState) {
            case 0:
                Gson gson = new Gson();
                PostParamBean postParamBean = new PostParamBean();
                postParamBean.setTerminal("android");
                postParamBean.setMode(mode);
                postParamBean.setMenuId(menuId);
                postParamBean.setMemberId(memberId);
                postParamBean.setPageSize("15");
                postParamBean.setCurrentPage(pageNo + "");
                newUrl = gson.toJson(postParamBean);
                break;
        }
        return newUrl;

    }

    /**
     * Unlike the builders above, this one does not check intState. Creating sends "sendfavorites"
     * with the member id. Deleting sends "deletefavorites" without a member id, whereas
     * buildDeleteFavoriteParams includes it.
     */
    public static String buildFavoriteParams(String menuId, String id, String memberId, boolean isCreate) {
        Gson gson = new Gson();
        PostParamBean postParamBean = new PostParamBean();
        postParamBean.setTerminal("android");
        if (isCreate) {
            postParamBean.setMode("sendfavorites");
            postParamBean.setMemberId(memberId);
        } else {
            postParamBean.setMode("deletefavorites");
        }
        postParamBean.setMenuId(menuId);
        postParamBean.setId(id);
        String newUrl = gson.toJson(postParamBean);

        return newUrl;
    }

    /**
     * Unlike buildLikeParams, no menu id is sent.
     */
    public static String buildNewsLikeParams(String id, String memberId) {
        Gson gson = new Gson();
        PostParamBean postParamBean = new PostParamBean();
        postParamBean.setTerminal("android");
        postParamBean.setMode("sendnewslike");
        postParamBean.setMemberId(memberId);
        postParamBean.setId(id);

        return gson.toJson(postParamBean);
    }

    /**
     * parentMemberId is sent in the star field, and only when non-null.
     */
    public static String buildFollowSendParams(String menuId, String id, String memberId, String content, String parentMemberId) {
        Gson gson = new Gson();
        PostParamBean postParamBean = new PostParamBean();
        postParamBean.setTerminal("android");
        postParamBean.setMode("sendfollow");
        postParamBean.setMenuId(menuId);
        postParamBean.setId(id);
        postParamBean.setMemberId(memberId);
        postParamBean.setContent(content);
        if (parentMemberId != null)
            postParamBean.setStar(parentMemberId);
        return gson.toJson(postParamBean);
    }

    /**
     * imgPath and videoPath are written as JSON arrays, and type is passed through as given.
     */
    public static String buildPublishParams(String menuId, String categoryId, String memberId, String content, String[] imgPath, String[] videoPath, String type) {
        Gson gson = new Gson();
        PostParamBean postParamBean = new PostParamBean();
        postParamBean.setTerminal("android");
        postParamBean.setMenuId(menuId);
        postParamBean.setMode("publish");
        postParamBean.setCategoryId(categoryId);
        postParamBean.setMemberId(memberId);
        postParamBean.setContent(content);
        postParamBean.setImages(imgPath);
        postParamBean.setVideos(videoPath);
        postParamBean.setType(type);
        return gson.toJson(postParamBean);

    }

    /**
     * Uses the same "sendfollow" mode as buildFollowSendParams, but the parent member goes into
     * memberParentId instead of star.
     */
    public static String buildReplyParams(String menuId, String id, String memberId, String memberParentId, String content) {
        Gson gson = new Gson();
        PostParamBean postParamBean = new PostParamBean();
        postParamBean.setTerminal("android");
        postParamBean.setMode("sendfollow");
        postParamBean.setMenuId(menuId);
        postParamBean.setId(id);
        postParamBean.setMemberId(memberId);
        if (memberParentId != null) {
            postParamBean.setMemberParentId(memberParentId);
        }
        postParamBean.setContent(content);
        return gson.toJson(postParamBean);
    }

    public static String buildLikeParams(String menuId, String id, String memberId) {
        Gson gson = new Gson();
        PostParamBean postParamBean = new PostParamBean();
        postParamBean.setTerminal("android");
        postParamBean.setMode("sendlike");
        postParamBean.setId(id);
        postParamBean.setMemberId(memberId);
        postParamBean.setMenuId(menuId);
        return gson.toJson(postParamBean);
    }

    /**
     * Only the item id is sent with the mode; there is no member id or menu id.
     */
    public static String buildDeleteMomentsParams(String id) {
        Gson gson = new Gson();
        PostParamBean postParamBean = new PostParamBean();
        postParamBean.setTerminal("android");
        postParamBean.setMode("deletemoments");

        postParamBean.setId(id);

        return gson.toJson(postParamBean);
    }

    /**
     * Unlike buildDeleteMomentsParams, this sends the member id and menu id along with the item
     * id.
     */
    public static String buildDeletePublishParams(String menuId, String id, String memberId) {
        Gson gson = new Gson();
        PostParamBean postParamBean = new PostParamBean();
        postParamBean.setTerminal("android");
        postParamBean.setMode("deletepublish");
        postParamBean.setMemberId(memberId);
        postParamBean.setMenuId(menuId);
        postParamBean.setId(id);
        return gson.toJson(postParamBean);
    }

    /**
     * contentId and reason go into the report-specific fields, not into the generic id field.
     */
    public static String buildReportParams(String menuId, String contentId, String memberId, String reason) {
        Gson gson = new Gson();
        PostParamBean postParamBean = new PostParamBean();
        postParamBean.setTerminal("android");
        postParamBean.setMode("report");
        postParamBean.setMemberId(memberId);
        postParamBean.setMenuId(menuId);
        postParamBean.setReportContentId(contentId);
        postParamBean.setReportReason(reason);
        return gson.toJson(postParamBean);
    }


    /**
     * followId becomes the body's id, while the id argument goes into contentId.
     */
    public static String buildDeleteFollowParams(String menuId, String followId, String id, String memberId) {
        Gson gson = new Gson();
        PostParamBean postParamBean = new PostParamBean();
        postParamBean.setTerminal("android");
        postParamBean.setMode("deletefollow");
        postParamBean.setMenuId(menuId);
        postParamBean.setContentId(id);
        postParamBean.setMemberId(memberId);
        postParamBean.setId(followId);
        return gson.toJson(postParamBean);
    }

    public static String buildDeleteFavoriteParams(String menuId, String id, String memberId) {
        Gson gson = new Gson();
        PostParamBean postParamBean = new PostParamBean();
        postParamBean.setTerminal("android");
        postParamBean.setMode("deletefavorites");
        postParamBean.setMenuId(menuId);
        postParamBean.setMemberId(memberId);
        postParamBean.setId(id);
        return gson.toJson(postParamBean);
    }

    public static String buildFeedbackParams(String name, String content, String email) {
        Gson gson = new Gson();
        PostParamBean postParamBean = new PostParamBean();
        postParamBean.setTerminal("android");
        postParamBean.setMode("feedback");
        postParamBean.setName(name);
        postParamBean.setContent(content);
        postParamBean.setEmail(email);
        return gson.toJson(postParamBean);
    }

    /**
     * loginMemberId goes into memberId and targetMemberId into personalCenterMemberId, so the two
     * must not be swapped.
     */
    public static String buildPersonalCenterParams(String menuId, String loginMemberId, String targetMemberId, int pageNo) {
        String newUrl = null;
        switch (AppGlobals.intState) {
            case 0:
                Gson gson = new Gson();
                PostParamBean postParamBean = new PostParamBean();
                postParamBean.setTerminal("android");
                postParamBean.setMode("personalcenter");
                postParamBean.setMenuId(menuId);
                postParamBean.setMemberId(loginMemberId);
                postParamBean.setPersonalCenterMemberId(targetMemberId);
                postParamBean.setPageSize("15");
                postParamBean.setCurrentPage(pageNo + "");
                newUrl = gson.toJson(postParamBean);
                break;
        }
        return newUrl;
    }

    /**
     * The body carries no flag for following or unfollowing; it names only the two members,
     * loginMemberId as followMemberId and targetMemberId as followedMemberId.
     */
    public static String buildFollowToggleParams(String menuId, String loginMemberId, String targetMemberId) {
        String newUrl = null;
        switch (AppGlobals.intState) {
            case 0:
                Gson gson = new Gson();
                PostParamBean postParamBean = new PostParamBean();
                postParamBean.setTerminal("android");
                postParamBean.setMode("followandunfollow");
                postParamBean.setMenuId(menuId);
                postParamBean.setFollowMemberId(loginMemberId);
                postParamBean.setFollowedMemberId(targetMemberId);
                newUrl = gson.toJson(postParamBean);
                break;
        }
        return newUrl;
    }

    public static String buildSignatureParams(String memberId, String signature) {
        String newUrl = null;
        switch (AppGlobals.intState) {
            case 0:
                Gson gson = new Gson();
                PostParamBean postParamBean = new PostParamBean();
                postParamBean.setTerminal("android");
                postParamBean.setMode("updatesignature");
                postParamBean.setMemberId(memberId);
                postParamBean.setSignature(signature);
                newUrl = gson.toJson(postParamBean);
                break;
        }
        return newUrl;
    }

    /**
     * Asks for the config entry named "credit".
     */
    public static String buildCreditConfigParams() {
        String newUrl = null;
        switch (AppGlobals.intState) {
            case 0:
                Gson gson = new Gson();
                PostParamBean postParamBean = new PostParamBean();
                postParamBean.setTerminal("android");
                postParamBean.setMode("config");
                postParamBean.setConfig_name("credit");
                newUrl = gson.toJson(postParamBean);
                break;
        }
        return newUrl;

    }

    /**
     * menuId is fixed to "epg" and day is turned into text, so 0 becomes "0".
     */
    public static String buildChannelLineParams(String channelId, int day) {
        Gson gson = new Gson();
        PostParamBean postParamBean = new PostParamBean();
        postParamBean.setTerminal("android");
        postParamBean.setMode("channelline");
        postParamBean.setMenuId("epg");
        postParamBean.setChannelId(channelId);
        postParamBean.setDay(day+"");
        return gson.toJson(postParamBean);
    }

    /**
     * The arguments map to differently named fields: mobile to signupCellphone, name to signupName
     * and number to signupNumber.
     */
    public static String buildActivitySignupParams(String activityId, String mobile, String name, String number, String note) {
        Gson gson = new Gson();
        PostParamBean postParamBean = new PostParamBean();
        postParamBean.setTerminal("android");
        postParamBean.setMode("activitysignup");
        postParamBean.setActivityId(activityId);

        postParamBean.setSignupNumber(number);
        postParamBean.setNote(note);
        postParamBean.setSignupName(name);
        postParamBean.setSignupCellphone(mobile);

        return gson.toJson(postParamBean);
    }

    /**
     * pollingId is sent as the body's id, and deviceId is sent next to memberId.
     */
    public static String buildPollingSendParams(String pollingId, String pollingItemId, String memberId, String deviceId) {
        Gson gson = new Gson();
        PostParamBean postParamBean = new PostParamBean();
        postParamBean.setTerminal("android");
        postParamBean.setMode("sendpolling");

        postParamBean.setId(pollingId);
        postParamBean.setMemberId(memberId);
        postParamBean.setDeviceId(deviceId);
        postParamBean.setPollingItemId(pollingItemId);
        return gson.toJson(postParamBean);
    }

    public static String buildPollingRankParams(String pollingId, String handleFlag) {
        Gson gson = new Gson();
        PostParamBean postParamBean = new PostParamBean();
        postParamBean.setTerminal("android");
        postParamBean.setMode("pollingrank");
        postParamBean.setId(pollingId);
        if (handleFlag != null) {
            postParamBean.setHandleFlag(handleFlag);
        }
        return gson.toJson(postParamBean);
    }

    /**
     * The polling id, polling item id and menu id are all read from the ContentTargetView, with
     * the polling id sent as id.
     */
    public static String buildPollingSummaryParams(ContentTargetView tagView) {
        Gson gson = new Gson();
        PostParamBean postParamBean = new PostParamBean();
        postParamBean.setTerminal("android");
        postParamBean.setMode("summary");
        postParamBean.setId(tagView.getPollingId());
        postParamBean.setPollingItemId(tagView.getPollingItemId());
        postParamBean.setMenuId(tagView.getMenuId());
        return gson.toJson(postParamBean);
    }

    public static String buildPollingItemSearchParams(String id, String keyword) {
        Gson gson = new Gson();
        PostParamBean postParamBean = new PostParamBean();
        postParamBean.setTerminal("android");
        postParamBean.setMode("searchpollingitem");
        postParamBean.setId(id);
        postParamBean.setKeyword(keyword);
        return gson.toJson(postParamBean);
    }

    /**
     * The mode comes from the caller, and paging follows the same 15-per-page rule as the content
     * lists.
     */
    public static String buildQuestionParams(String questionId, String mode, int pageNo) {
        Gson gson = new Gson();
        PostParamBean postParamBean = new PostParamBean();
        postParamBean.setTerminal("android");
        postParamBean.setMode(mode);
        postParamBean.setQuestionId(questionId);
        postParamBean.setPageSize("15");
        postParamBean.setCurrentPage(pageNo + "");
        return gson.toJson(postParamBean);
    }

    /**
     * The home, find and personal menu bodies carry only terminal and a fixed mode.
     */
    public static String buildHomeParams() {
        PostParamBean postParamBean = new PostParamBean();
        postParamBean.setTerminal("android");
        postParamBean.setMode("home");
        return new Gson().toJson(postParamBean);
    }

    public static String buildFindParams() {
        PostParamBean postParamBean = new PostParamBean();
        postParamBean.setTerminal("android");
        postParamBean.setMode("find");
        return new Gson().toJson(postParamBean);
    }

    public static String buildPersonalMenuParams() {
        PostParamBean postParamBean = new PostParamBean();
        postParamBean.setTerminal("android");
        postParamBean.setMode("personalmenu");
        return new Gson().toJson(postParamBean);
    }

    /**
     * Uses the same "summary" mode as buildIdSummaryParams, but with no intState check and no
     * handleFlag.
     */
    public static String buildMenuSummaryParams(String menuId, String id) {
        Gson gson = new Gson();
        PostParamBean postParamBean = new PostParamBean();
        postParamBean.setTerminal("android");
        postParamBean.setMode("summary");
        postParamBean.setMenuId(menuId);
        postParamBean.setId(id);
        return gson.toJson(postParamBean);
    }

    /**
     * Paged like the other lists, with the mode taken from the caller and the member id added
     * last.
     */
    public static String buildMemberListParams(String mode, int pageNo, String memberId) {
        Gson gson = new Gson();
        PostParamBean postParamBean = new PostParamBean();
        postParamBean.setTerminal("android");
        postParamBean.setMode(mode);
        postParamBean.setPageSize("15");
        postParamBean.setCurrentPage(pageNo + "");
        postParamBean.setMemberId(memberId);
        return gson.toJson(postParamBean);
    }

    /**
     * buildModeParams and buildSimpleModeParams produce identical bodies for the same mode.
     */
    public static String buildModeParams(String mode) {
        Gson gson = new Gson();
        PostParamBean postParamBean = new PostParamBean();
        postParamBean.setTerminal("android");
        postParamBean.setMode(mode);
        return gson.toJson(postParamBean);
    }

    public static String buildSimpleModeParams(String mode) {
        Gson gson = new Gson();
        PostParamBean postParamBean = new PostParamBean();
        postParamBean.setTerminal("android");
        postParamBean.setMode(mode);
        return gson.toJson(postParamBean);
    }

    public static String buildSpotlightParams(String id) {
        Gson gson = new Gson();
        PostParamBean postParamBean = new PostParamBean();
        postParamBean.setTerminal("android");
        postParamBean.setId(id);
        postParamBean.setMode("spotlight");
        return gson.toJson(postParamBean);
    }

    /**
     * fromFlag is passed through unchanged.
     */
    public static String buildLinkParams(String id, String fromFlag) {
        Gson gson = new Gson();
        PostParamBean postParamBean = new PostParamBean();
        postParamBean.setTerminal("android");
        postParamBean.setId(id);
        postParamBean.setMode("link");
        postParamBean.setFromFlag(fromFlag);
        return gson.toJson(postParamBean);
    }

    /**
     * pageNo is already a string here and is sent as given, and the type argument is sent in the
     * day field.
     */
    public static String buildSearchKeywordParams(String keyword, String searchType, String type, String pageNo) {
        Gson gson = new Gson();
        PostParamBean postParamBean = new PostParamBean();
        postParamBean.setTerminal("android");
        postParamBean.setMode("search");

        postParamBean.setKeyword(keyword);
        postParamBean.setPageSize("15");
        postParamBean.setCurrentPage(pageNo);
        postParamBean.setSearchType(searchType);
        postParamBean.setDay(type);
        return gson.toJson(postParamBean);
    }
}
