/*
 * Receives an HttpRequestTask's JSON result, or null when the request failed.
 */
package app.jsbridge.network;

import org.json.JSONObject;

public interface ResponseCallback {
  void onResult(JSONObject json);
}
