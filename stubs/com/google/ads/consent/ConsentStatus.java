// Stand-in for Google's consent SDK ConsentStatus (com.google.ads.consent, not served in a usable
// form).
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
