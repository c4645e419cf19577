/*
 * Static fields shared across the process that start-up fills from the remote config: ad switches,
 * ad unit ids, and the mod list that screens index by position.
 */
package com.velderia.mod.utility;

import java.util.ArrayList;

// The remote config, as SplashActivity.callJSON reads it.
public class GlobalVariable {
    public static boolean Ads = false;
    public static boolean Subscription = false;
    public static boolean startapp_test = false;
    public static String app_open_id = "";
    public static String banner_id = "";
    public static String interstitiel_id = "";
    public static String native_id = "";
    public static String rewarded_id = "";
    public static String startapp_id = "";
    public static String ironsource_id = "";
    public static String unity_id = "";
    public static String unity_rew = "";
    public static String unity_int = "";
    /**
     * A mod's position in this list is the "position" value passed between screens; the tests
     * clear the list before each run.
     */
    public static ArrayList<ModModel> mods_list = new ArrayList<>();
}
