/*
 * Stand-in for the Umeng SDK (not served on any registry here): a plain stand-in with only the
 * members the app calls. A platform's sign-in handler; registering does nothing.
 */
package com.umeng.socialize.sso;

public class UMSsoHandler {
    public void addToSocialSDK() {
    }
}
