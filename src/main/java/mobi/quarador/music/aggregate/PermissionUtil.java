/*
 * Static helpers for Android runtime permissions. requestPermissions starts a request on a
 * Fragment or Activity. The host forwards its onRequestPermissionsResult arguments to
 * onRequestPermissionsResult here, which splits the permissions into granted and denied. It tells
 * a PermissionCallbacks receiver about each list, then, only if everything was granted, runs the
 * receiver's matching @PermissionRequest methods by reflection.
 */
package mobi.quarador.music.aggregate;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: checks, requests, and the dispatch of a request's result to the
 * receiver's PermissionCallbacks and to its method marked @PermissionRequest with that code.
 */
public final class PermissionUtil {
    private PermissionUtil() {
    }

    /**
     * The check stops at the first missing permission; with no permissions given it returns true.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Asks for the permissions, so that the host's own onRequestPermissionsResult gets the answer. */
    public static void requestPermissions(Object host, int requestCode, String... perms) {
        // The host must be a support Fragment or an Activity, because anything else is cast to
        // Activity.
        if (host instanceof Fragment) {
            ((Fragment) host).requestPermissions(perms, requestCode);
        } else {
            ActivityCompat.requestPermissions((Activity) host, perms, requestCode);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object receiver) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // The two arrays are parallel. For example, [CAMERA, RECORD_AUDIO] with [GRANTED, DENIED]
        // gives granted [CAMERA] and denied [RECORD_AUDIO].
        for (int i = 0; i < permissions.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        // A receiver that does not implement PermissionCallbacks still gets its annotated method
        // run below.
        if (receiver instanceof PermissionCallbacks) {
            if (!granted.isEmpty()) {
                ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
            }
            if (!denied.isEmpty()) {
                ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
            }
        }
        // All of them must be granted. An empty result, as when the dialog is dismissed, runs
        // nothing, and partial grants run nothing either.
        if (!granted.isEmpty() && denied.isEmpty()) {
            runAnnotatedMethod(receiver, requestCode);
        }
    }

    private static void runAnnotatedMethod(Object receiver, int requestCode) {
        // The walk covers the receiver's class and every superclass up to Object.
        // getDeclaredMethods includes private methods, and every matching method runs, not only
        // the first.
        for (Class<?> type = receiver.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                PermissionRequest request = method.getAnnotation(PermissionRequest.class);
                if (request != null && (request.value() == requestCode || request.requestCode() == requestCode)
                        && method.getParameterTypes().length == 0) {
                    try {
                        method.setAccessible(true);
                        method.invoke(receiver);
                    } catch (Exception e) {
                        // An exception thrown by the method itself arrives wrapped in
                        // InvocationTargetException and is rethrown inside this
                        // IllegalStateException.
                        throw new IllegalStateException("Cannot run " + method.getName(), e);
                    }
                }
            }
        }
    }
}
