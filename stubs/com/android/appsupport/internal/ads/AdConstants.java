// Stand-in for the ad SDK's AdConstants (com.android.appsupport.internal.ads, not served).
package com.android.appsupport.internal.ads;

import android.widget.Toast;

public final class AdConstants {
    /**
     * The empty notice, stored negated: callers pass -NOTICE_EMPTY, Toast.LENGTH_LONG, to
     * AdActivity.showEmptyNotice.
     */
    public static final int NOTICE_EMPTY = -Toast.LENGTH_LONG;

    private AdConstants() {
    }
}
