/*
 * Declares the single call for an access token, returned as a Task and taking a refresh flag.
 */
package com.google.firebase.internal;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.GetTokenResult;

@Deprecated
public interface InternalTokenProvider {
    Task<GetTokenResult> getAccessToken(boolean refresh);
}
