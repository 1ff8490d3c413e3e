// Stand-in for the Consent SDK's consent form: it never loads, and reports so to its listener.
package com.google.ads.consent;

import android.content.Context;

import java.net.URL;

public class ConsentForm {
    private final ConsentFormListener listener;

    private ConsentForm(ConsentFormListener listener) {
        this.listener = listener;
    }

    // load
    public void a() {
        if (listener != null) {
            listener.a("Consent form could not load");
        }
    }

    // show: nothing is loaded, so nothing shows
    public void b() {
    }

    public static class Builder {
        private ConsentFormListener listener;

        public Builder(Context context, URL privacyUrl) {
        }

        // withListener
        public Builder a(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        // withPersonalizedAdsOption
        public Builder a() {
            return this;
        }

        // withNonPersonalizedAdsOption
        public Builder b() {
            return this;
        }

        // withAdFreeOption
        public Builder c() {
            return this;
        }

        // build
        public ConsentForm d() {
            return new ConsentForm(listener);
        }
    }
}
