/*
 * Endpoint URL constants, each a fixed path appended to one server base.
 */
package com.mx.welvilor.utils;

import com.mx.welvilor.api.DeviceParams;

public interface ApiUrls {

    /**
     * Read once when the interface initializes; no slash is added, so the server value must end
     * with one.
     */
    String BASE_URL = DeviceParams.getInstance().getServer();

    String SMS_URL = BASE_URL + "v1/sms";
    String SMS_VERIFY_URL = BASE_URL + "v2/sms/verify";
    String LOGIN_URL = BASE_URL + "v1/login";
    String UPLOAD_CONFIG_URL = BASE_URL + "v2/upload/config";
    String PUBLISHER_URL = BASE_URL + "v1/publisher";
    String PRECHECK_URL = BASE_URL + "v2/user/precheck";
    String CONFIG_URL = BASE_URL + "v2/config";
    String MENTION_SEARCH_URL = BASE_URL + "v2/mention/user/search";
}
