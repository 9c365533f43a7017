package com.welravio.app.digitalcity;

/**
 * Build-wide settings: where the remote config is fetched, how requests are sent and which variant runs.
 */
public class AppGlobals {
    /** Remote config URL with its request body after "?json="; points at this machine, a start or test may change the port. */
    public static String sharedString = "http://127.0.0.1:8080/config?json={\"terminal\":\"android\",\"mode\":\"config\"}";
    /** 0: POST the JSON body, 1: GET URL templates. */
    public static int intState = 0;
    /** The build variant: 0 is the plain city app. */
    public static int notificationId = 0;
    public static String[] reportReasons = {"垃圾广告", "色情低俗", "政治敏感", "人身攻击", "其他"};
}
