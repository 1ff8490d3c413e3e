package com.google.firebase.d;

import com.google.android.gms.d.g;
import com.google.firebase.auth.r;

@Deprecated
public interface a_2 {
    g<r> a(boolean refresh);
}
