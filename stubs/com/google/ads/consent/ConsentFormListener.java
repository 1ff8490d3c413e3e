// Stand-in for the Consent SDK's consent form listener.
package com.google.ads.consent;

public abstract class ConsentFormListener {
    // form loaded
    public void a() {
    }

    // form opened
    public void b() {
    }

    // form error
    public void a(String reason) {
    }

    // form closed
    public void a(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }
}
