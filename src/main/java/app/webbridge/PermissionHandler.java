package app.webbridge;

/**
 * Lets a JS bridge handler receive permission request results.
 *
 */
public interface PermissionHandler {


    /**
     * Receives the result of a permission request.
     * @return true, permission is used; false, not use.
     */
    boolean onRequestPermissionsResult(int requestCode, String[] permissions,
                               int[] grantResults);
}
