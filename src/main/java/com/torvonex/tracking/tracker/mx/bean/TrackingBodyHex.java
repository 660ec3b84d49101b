/*
 * Variant body whose data is the hex text of the raw bytes, with no encryption and no key set.
 */
package com.torvonex.tracking.tracker.mx.bean;

import app.tracking.util.CryptoUtils;

public class TrackingBodyHex extends TrackingBody {
    @Override
    public void setRawDate(byte[] list, boolean isGzip, String token) throws Exception {
        data = CryptoUtils.toHex(list);
    }

}
