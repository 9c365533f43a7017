/*
 * Immutable value for one guide page; LiveEpgPageAdapter builds one page per instance and sends
 * channelId and day with that page's request.
 */
package com.welravio.app.digitalcity.bean;

// One programme-guide page: channel, day offset (0 today, negative back) and its tab label.
public class GetEpgParam {
    private String channelId;
    private int day;
    private String label;

    public GetEpgParam(String channelId, int day, String label) {
        this.channelId = channelId;
        this.day = day;
        this.label = label;
    }

    public String getChannelId() {
        return channelId;
    }

    public int getDay() {
        return day;
    }

    public String getLabel() {
        return label;
    }
}
