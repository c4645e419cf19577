/*
 * One default ad request, built once when the class loads, for ad loads to share.
 */
package com.velderia.mod.utility;

import com.google.android.gms.ads.AdRequest;

public class AdControl {
    public static AdRequest adRequest = new AdRequest.Builder().build();
}
