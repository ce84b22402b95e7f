package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/** Stand-in for the EasyPermissions library under its renamed name: checks and asks through the support library. */
public final class b_2 {
    private b_2() {
    }

    /** Whether every one of the permissions is granted. */
    public static boolean a(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /** Asks the user for the permissions. */
    public static void a(Activity activity, int requestCode, String... permissions) {
        // Asks at once even when already granted, while EasyPermissions first reports granted
        // permissions.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
