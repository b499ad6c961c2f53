/*
 * Lets RxJava code run under Robolectric by answering its platform probe with a static method that
 * returns the sandbox's configured SDK level.
 */
package com.talnevio.anteater;

import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * RxJava reads the Android version through the system class loader, where android.os.Build
 * cannot initialise outside Robolectric's sandbox; this gives it the sandbox's version.
 */
@Implements(className = "rx.internal.util.PlatformDependent", isInAndroidSdk = false)
public class ShadowPlatformDependent {

    @Implementation
    protected static int resolveAndroidApiVersion() {
        // Robolectric sets this value per test configuration.
        return Build.VERSION.SDK_INT;
    }
}
