// Stand-in for Google's consent SDK ConsentInfoUpdateListener (com.google.ads.consent, not served
// in a usable form).
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    /**
     * The consent SDK's listener also has onFailedToUpdateConsentInfo, which this one lacks.
     */
    void onConsentInfoUpdated(ConsentStatus consentStatus);
}
