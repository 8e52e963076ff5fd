// Stand-in for the ad SDK's AdApplication (com.android.appsupport.internal.ads, not served).
// No ad service is started: it is a plain Application the app extends.
package com.android.appsupport.internal.ads;

import android.app.Application;

public class AdApplication extends Application {
}
