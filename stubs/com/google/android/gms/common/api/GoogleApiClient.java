// Stand-in for Play services' API client: connecting and disconnecting do nothing.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {
    private GoogleApiClient() {
    }

    // connect
    public void e() {
    }

    // disconnect
    public void d() {
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        // addApi
        public <O> Builder a(Api<O> api, O options) {
            return this;
        }

        // build
        public GoogleApiClient b() {
            return new GoogleApiClient();
        }
    }
}
