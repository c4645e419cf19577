// Stand-in for the AdMob native templates (not served here): a plain, empty view; no native ad ever loads.
package com.google.android.ads.nativetemplates;

public class NativeTemplateStyle {
    public static class Builder {
        public NativeTemplateStyle build() {
            return new NativeTemplateStyle();
        }
    }
}
