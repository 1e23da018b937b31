/*
 * Stand-in for the old Facebook Android SDK's error type (the SDK cannot be had). Nothing throws it
 * here; the app only receives it through Facebook.DialogListener.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {
}
