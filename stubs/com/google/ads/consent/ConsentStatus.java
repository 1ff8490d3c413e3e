// Stand-in for the Consent SDK's consent status.
package com.google.ads.consent;

/**
 * No UNKNOWN value, unlike the Consent SDK.
 */
public enum ConsentStatus {
    NON_PERSONALIZED,
    PERSONALIZED
}
