package com.aldaren.photocollage.catfacepro;

import android.content.Context;

/**
 * Start-up hook called by the application and the main menu. Neither caller reads any result or
 * state from it, so there is nothing for it to set up.
 */
public class NativeLoader {

    public static void native_setup(Context context) {
    }
}
