// Stand-in for Google AdMob (not served here): no ad ever loads. Load calls report failure to
// their callbacks (or, with none to report to, do nothing), so nothing is ever shown.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
