// Stand-in for the Google consent SDK (not served here): no location update was ever made, so the
// location stays unknown (isRequestLocationInEeaOrUnknown() is true); it keeps the status it is set.
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
    private static ConsentInformation instance;
    private ConsentStatus consentStatus = ConsentStatus.UNKNOWN;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        this.consentStatus = consentStatus;
    }

    public ConsentStatus getConsentStatus() {
        return consentStatus;
    }
}
