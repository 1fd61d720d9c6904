/*
 * PermissionUtil.onRequestPermissionsResult calls these only with non-empty lists, granted first,
 * then denied.
 */
package mobi.quarador.music.aggregate;

import java.util.List;

/**
 * Told which permissions of a request were granted and which denied.
 */
public interface PermissionCallbacks {
    void onPermissionsGranted(int requestCode, List<String> perms);

    void onPermissionsDenied(int requestCode, List<String> perms);
}
