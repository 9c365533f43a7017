/*
 * Holds a status and message reply whose content carries a vote count and a rank, both kept as
 * strings rather than numbers.
 */
package com.welravio.app.digitalcity.bean;

public class ResultBean {
    private String status;
    private String message;
    private ContentData content;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ContentData getContent() {
        return content;
    }

    public static class ContentData {
        /**
         * A String, so any arithmetic on the count needs parsing first.
         */
        private String curVoteNumber;
        private String rank;

        public String getCurVoteNumber() {
            return curVoteNumber;
        }

        public String getRank() {
            return rank;
        }
    }
}
