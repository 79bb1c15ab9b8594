// Stands in for com.google.ads.consent.ConsentStatus (Consent SDK).
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
