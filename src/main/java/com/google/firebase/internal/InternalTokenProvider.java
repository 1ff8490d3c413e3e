package com.google.firebase.internal;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.r;

@Deprecated
public interface InternalTokenProvider {
    Task<r> getAccessToken(boolean refresh);
}
