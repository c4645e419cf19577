// Stand-in for the Google consent SDK (not served here): no location update was ever made, so the
// location stays unknown (isRequestLocationInEeaOrUnknown() is true); it keeps the status it is set.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
