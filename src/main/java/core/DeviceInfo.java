/*
 * Static helpers that read the package name, ANDROID_ID, build brand, model and OS version. They
 * also derive a stable device UUID from a seed and ANDROID_ID, and fetch the advertising id on a
 * new thread.
 */
package core;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.Consumer;

public class DeviceInfo {
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getUpid(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // a name-based UUID of the seed and ANDROID_ID
    public static String getUdid(Context context, String seed) {
        // The seed goes first. For seed "seed" and ANDROID_ID "abc", the name is "seedabc". The
        // same pair always gives the same type-3 UUID, and a new ANDROID_ID gives a new one. A
        // null seed concatenates as the text "null".
        String name = seed + getUpid(context);
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString();
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    // the advertising id, asked for off the main thread
    public static void fetchGaid(Context context, Consumer<String> callback) {
        // The callback runs on the new thread, not the caller's, so callers must hand results back
        // to their own thread if needed.
        new Thread(() -> callback.accept(AdvertisingIdClient.getAdvertisingIdInfo(context).getId())).start();
    }
}
