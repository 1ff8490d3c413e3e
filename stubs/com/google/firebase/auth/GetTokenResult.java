// Stand-in for Firebase Authentication's token result.
package com.google.firebase.auth;

/**
 * Carries no token.
 */
public class GetTokenResult {
}
