package helpers;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Runs the actions that read the user's photos once the read permission is granted.
 */
public class ActivityHelper {

    public static final int REQUEST_READ_PHOTOS = 501;
    private static ActionCallback pendingAction;

    public interface ActionCallback {
        void run();
    }

    public enum PermissionResult {
        GRANTED, DENIED, RATIONALE, BLOCKED
    }

    public interface PermissionCallback {
        void onGranted();

        void onDenied();

        /**
         * Denied, and the system advises telling the user why the app asks.
         */
        void onRationale();

        /**
         * Denied for good: the system no longer asks the user.
         */
        void onBlocked();

        void onResult(PermissionResult result);
    }

    public static void applyTitle(Activity activity, String title) {
        activity.setTitle(title);
    }

    static String readPhotosPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    /**
     * Runs the action at once when the app may read the photos; otherwise asks for the permission
     * and runs it when handlePermissionResult hears it was granted.
     */
    public static void runWithPhotoPermission(Activity activity, ActionCallback action) {
        String permission = readPhotosPermission();
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            pendingAction = null;
            action.run();
        } else {
            pendingAction = action;
            activity.requestPermissions(new String[]{permission}, REQUEST_READ_PHOTOS);
        }
    }

    public static void handlePermissionResult(Activity activity, int requestCode, String[] permissions,
                                              int[] grantResults, PermissionCallback callback) {
        if (requestCode != REQUEST_READ_PHOTOS) {
            return;
        }
        PermissionResult result;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            result = PermissionResult.GRANTED;
            callback.onGranted();
            ActionCallback action = pendingAction;
            pendingAction = null;
            if (action != null) {
                action.run();
            }
        } else if (permissions.length > 0 && activity.shouldShowRequestPermissionRationale(permissions[0])) {
            result = PermissionResult.RATIONALE;
            callback.onRationale();
        } else if (grantResults.length > 0) {
            result = PermissionResult.BLOCKED;
            callback.onBlocked();
        } else {
            result = PermissionResult.DENIED;
            callback.onDenied();
        }
        callback.onResult(result);
    }
}
