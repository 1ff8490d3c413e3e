package com.google.firebase.d;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.r;

@Deprecated
public interface a_2 {
    Task<r> a(boolean refresh);
}
