/*
 * Holds a schedule's program array, readable only through its getter.
 */
package com.welravio.app.digitalcity.bean.video;

public class Epg {
    private Program[] programs;

    public Program[] getPrograms() {
        return programs;
    }
}
