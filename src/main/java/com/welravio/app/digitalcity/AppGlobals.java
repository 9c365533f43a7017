/*
 * These are plain public statics, so whichever code reassigns one changes it for every later
 * reader in the process.
 */
package com.welravio.app.digitalcity;

/**
 * Build-wide settings: where the remote config is fetched, how requests are sent and which variant runs.
 */
public class AppGlobals {
    /** Remote config URL with its request body after "?json="; points at this machine, a start or test may change the port. */
    public static String sharedString = "http://127.0.0.1:8080/config?json={\"terminal\":\"android\",\"mode\":\"config\"}";
    /** 0: POST the JSON body, 1: GET URL templates. */
    public static int intState = 0;
    /**
     * The build variant: 2, the plain city app whose episode rows show their download button (0, 3, 4 and 6 hide it).
     * Its only other mark is the downloads screen's black title, readable on the light action bar; 1 would also
     * hide the personal centre's list dividers.
     */
    public static int notificationId = 2;
    /**
     * Labels offered when reporting content, in display order: spam ads, vulgar content,
     * politically sensitive, personal attack, other.
     */
    public static String[] reportReasons = {"垃圾广告", "色情低俗", "政治敏感", "人身攻击", "其他"};
}
