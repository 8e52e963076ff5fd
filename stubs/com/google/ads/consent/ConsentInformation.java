// Stand-in for Google's consent SDK ConsentInformation (com.google.ads.consent, not served in a
// usable form). No consent server is asked: the request answers on this device, as the server would
// for a device outside the EEA unless setDebugGeography says EEA. The user's choice is kept in
// shared preferences.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {

    private static final String KEY_STATUS = "consent_status";
    private static ConsentInformation instance;

    private final SharedPreferences prefs;
    private DebugGeography debugGeography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED;
    /**
     * Unknown until a request has answered.
     */
    private boolean inEeaOrUnknown = true;

    private ConsentInformation(Context context) {
        prefs = context.getSharedPreferences("consent_information", Context.MODE_PRIVATE);
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation(context.getApplicationContext());
        }
        return instance;
    }

    public void setDebugGeography(DebugGeography debugGeography) {
        this.debugGeography = debugGeography;
    }

    /**
     * Learns the request location and answers with the saved status.
     */
    public void requestConsentInfoUpdate(ConsentInfoUpdateListener listener) {
        // Unlike the consent SDK, no publisher ids are passed and the listener runs before this
        // method returns, on the caller's thread; the SDK also honours a debug geography only on
        // test devices.
        inEeaOrUnknown = debugGeography == DebugGeography.DEBUG_GEOGRAPHY_EEA;
        listener.onConsentInfoUpdated(getConsentStatus());
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return inEeaOrUnknown;
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(prefs.getString(KEY_STATUS, ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus status) {
        prefs.edit().putString(KEY_STATUS, status.name()).apply();
    }
}
