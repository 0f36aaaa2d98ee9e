/*
 * Stand-in for the StartApp 3.x ad preferences (see StartAppSDK).
 */
package com.startapp.android.publish.common.model;

public class AdPreferences {
}
