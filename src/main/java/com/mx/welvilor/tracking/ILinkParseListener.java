package com.mx.welvilor.tracking;

import java.util.Map;

/**
 * Result of resolving a link through AppsFlyer attribution: the link's parameters (af_dp holds
 * the in-app deep link), or the failure message.
 */
public interface ILinkParseListener {
    void onLinkParseSuccess(Map<String, String> params);

    void onLinkParseFailed(String msg);
}
