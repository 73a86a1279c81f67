/*
 * Stands in for the ad SDK's open-ad screen: a plain Activity; no ad service starts it.
 */
package com.bytedance.sdk.openadsdk.activity;

import android.app.Activity;

public class TTAppOpenAdActivity extends Activity {
}
