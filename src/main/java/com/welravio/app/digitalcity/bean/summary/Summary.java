/*
 * Carries the detail reply for one item: status and message on the outer object, and under content
 * the item's text, media, vote, follow and like data plus embedded ContentItem lists for an ad
 * space, polling items and recommendations. Every member is read-only, so callers read a loaded
 * Summary but never change it through this class.
 */
package com.welravio.app.digitalcity.bean.summary;

import com.welravio.app.digitalcity.bean.content.ContentItem;
import com.welravio.app.digitalcity.bean.follow.FollowItem;
import com.welravio.app.digitalcity.bean.follow.User;

public class Summary {
    private ContentData content;
    private String message;
    private String status;

    public ContentData getContent() {
        return content;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public static class ContentData {
        /**
         * A single ContentItem rather than an array, so a summary holds at most one ad space.
         */
        private ContentItem adSpace;
        private String author;
        private String authority;
        private String channel;
        /**
         * clickCount, followCount and likeCount are ints here, while ContentItem keeps likeCount
         * as a String; a count of 0 may mean zero or a value never set.
         */
        private int clickCount;
        private String curVoteNumber;
        private String date;
        private String description;
        /**
         * Each EpisodeItem keeps its own writable play flag, so per-episode state lives in those
         * elements rather than here.
         */
        private EpisodeItem[] episodes;
        private String episodesDesc;
        private int followCount;
        private GalleryItems[] galleryItems;
        private FollowItem[] hotFollows;
        private String id;
        /**
         * imageUrls is a plain String array, whereas galleryItems pairs each image with a title
         * and description.
         */
        private String[] imageUrls;
        private String introduce;
        private int likeCount;
        private User[] likeUser;
        private String linkUrl;
        private String name;
        private String pollingItemId;
        /**
         * pollingItems and recommendItems reuse ContentItem, so each entry has the full set of
         * ContentItem fields and its own target view.
         */
        private ContentItem[] pollingItems;
        private String rank;
        private ContentItem[] recommendItems;
        private String summary;
        private String thumbUrl;
        private String title;
        private String type;
        private String videoCoverImgUrl;
        /**
         * videoCoverImgUrl, videoPlayUrl and videoUrl are independent strings with no rule tying
         * them together in this class.
         */
        private String videoPlayUrl;
        private String videoUrl;
        /**
         * voteBeginTime and voteEndTime are strings; parse them before comparing, since this class
         * fixes no text format for them.
         */
        private String voteBeginTime;
        private String voteEndTime;

        public ContentItem getAdSpace() {
            return adSpace;
        }

        public String getAuthor() {
            return author;
        }

        public String getAuthority() {
            return authority;
        }

        public String getChannel() {
            return channel;
        }

        public int getClickCount() {
            return clickCount;
        }

        public String getCurVoteNumber() {
            return curVoteNumber;
        }

        public String getDate() {
            return date;
        }

        public String getDescription() {
            return description;
        }

        public EpisodeItem[] getEpisodes() {
            return episodes;
        }

        public String getEpisodesDesc() {
            return episodesDesc;
        }

        public int getFollowCount() {
            return followCount;
        }

        public GalleryItems[] getGalleryItems() {
            return galleryItems;
        }

        public FollowItem[] getHotFollows() {
            return hotFollows;
        }

        public String getId() {
            return id;
        }

        public String[] getImageUrls() {
            return imageUrls;
        }

        public String getIntroduce() {
            return introduce;
        }

        public int getLikeCount() {
            return likeCount;
        }

        public User[] getLikeUser() {
            return likeUser;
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

        public ContentItem[] getPollingItems() {
            return pollingItems;
        }

        public String getRank() {
            return rank;
        }

        public ContentItem[] getRecommendItems() {
            return recommendItems;
        }

        public String getSummary() {
            return summary;
        }

        public String getThumbUrl() {
            return thumbUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public String getVideoCoverImgUrl() {
            return videoCoverImgUrl;
        }

        public String getVideoPlayUrl() {
            return videoPlayUrl;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public String getVoteBeginTime() {
            return voteBeginTime;
        }

        public String getVoteEndTime() {
            return voteEndTime;
        }
    }
}
