/*
 * The callback ConsentManager uses both after a status request and after the form's answer,
 * passing the status and the SDK's location flag.
 */
package unnamed;

import com.google.ads.consent.ConsentStatus;

/**
 * Told the user's consent status, and whether the request came from the EEA or an unknown place.
 */
public interface ConsentListener {
    void onConsentUpdated(ConsentStatus newStatus, boolean isRequestLocationInEeaOrUnknown);
}
