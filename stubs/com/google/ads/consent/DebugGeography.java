// Stand-in for Google's consent SDK DebugGeography (com.google.ads.consent, not served in a usable
// form).
package com.google.ads.consent;

/**
 * Where ConsentInformation treats the request as coming from.
 */
public enum DebugGeography {
    /**
     * There is no DEBUG_GEOGRAPHY_NOT_EEA here, unlike the consent SDK.
     */
    DEBUG_GEOGRAPHY_DISABLED, DEBUG_GEOGRAPHY_EEA
}
