// Stand-in for Firebase Authentication's token result (obfuscated name kept).
package com.google.firebase.auth;

public class r {
}
