/*
 * One schedule entry with a name, a start, a ppt string and a play flag, all read-only through
 * getters with no setters.
 */
package com.welravio.app.digitalcity.bean.video;

public class Program {
    private String name;
    private boolean play;
    private String ppt;
    private String start;

    public String getName() {
        return name;
    }

    public boolean isPlay() {
        return play;
    }

    public String getPpt() {
        return ppt;
    }

    public String getStart() {
        return start;
    }
}
