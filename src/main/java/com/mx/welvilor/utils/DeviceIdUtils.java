/*
 * Derives a device id by reading the unique device id property from a MediaDrm session opened with
 * the UUID in WIDEVINE_UUID, hashing it with SHA-256 and hex-encoding the digest through HexUtils.
 */
package com.mx.welvilor.utils;

import android.annotation.TargetApi;
import android.media.MediaDrm;
import android.os.Build;

import java.security.MessageDigest;
import java.util.UUID;

public class DeviceIdUtils {

    private static final UUID WIDEVINE_UUID = new UUID(-1301668207276963122L, -6645017420763422227L);
    /**
     * Holds the first successful result for the process; it stays null after a failure, so each
     * later call tries again.
     */
    private static String cachedDrmId = null;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static String getDrmDeviceId() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return null;
        }
        if (cachedDrmId != null) {
            return cachedDrmId;
        }
        MediaDrm mediaDrm = null;
        try {
            mediaDrm = new MediaDrm(WIDEVINE_UUID);
            byte[] array = mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);

            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(array);
            cachedDrmId = HexUtils.toHex(md.digest());
            return cachedDrmId;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        finally {
            if (mediaDrm != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    mediaDrm.close();
                } else {
                    mediaDrm.release();
                }
            }
        }
        return null;
    }
}
