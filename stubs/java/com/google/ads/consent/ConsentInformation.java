// Stands in for com.google.ads.consent.ConsentInformation (Consent SDK): answers from the state kept in SharedPreferences, never the network.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {
    static final String PREFS_NAME = "consent_sdk";
    static final String KEY_STATUS = "consent_status";
    static final String KEY_IN_EEA_OR_UNKNOWN = "in_eea_or_unknown";
    static final String KEY_DEBUG_GEOGRAPHY = "debug_geography";

    private static ConsentInformation instance;

    private final SharedPreferences prefs;

    private ConsentInformation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation(context);
        }
        return instance;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        ConsentStatus status;
        try {
            status = ConsentStatus.valueOf(prefs.getString(KEY_STATUS, ConsentStatus.UNKNOWN.name()));
        } catch (IllegalArgumentException e) {
            listener.onFailedToUpdateConsentInfo("Stored consent status is invalid");
            return;
        }
        // The listener is called before this method returns; the SDK answers later, after its
        // network request.
        listener.onConsentInfoUpdated(status);
    }

    /** Without a location lookup the location is unknown unless a stored state says otherwise. */
    public boolean isRequestLocationInEeaOrUnknown() {
        return prefs.getBoolean(KEY_IN_EEA_OR_UNKNOWN, true);
    }

    public DebugGeography getDebugGeography() {
        return DebugGeography.valueOf(prefs.getString(KEY_DEBUG_GEOGRAPHY, DebugGeography.DEBUG_GEOGRAPHY_DISABLED.name()));
    }

    /**
     * Package-private here; the SDK's setConsentStatus is public.
     */
    void setConsentStatus(ConsentStatus status) {
        prefs.edit().putString(KEY_STATUS, status.name()).apply();
    }
}
