/*
 * Stand-in for the Crashlytics crash-reporting kit, an outside service that is not rebuilt here:
 * it reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
