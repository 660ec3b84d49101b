/*
 * Runs one HTTP request off the main thread and hands the result to a ResponseCallback.
 * doInBackground copies the headers and picks POST or GET. performRequest turns the response into
 * a JSON object with statusCode, header and data. onPostExecute then passes that object, or null
 * on any failure, to the callback on the UI thread.
 */
package app.jsbridge.network;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.mx.welvilor.api.HttpClient;
import com.mx.welvilor.utils.StreamUtils;

import app.request.HeaderUtils;
import app.request.JsonBuilder;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class HttpRequestTask extends AsyncTask<Void, Void, JSONObject> {

  private final String method;
  private final Map<String, String> headers;
  private final String body;
  private final ResponseCallback callback;
  private final String url;

  public HttpRequestTask(String url, String method,
                         Map<String, String> headers,
                         String body,
                         ResponseCallback callback) {
    super();
    this.url = url;
    this.method = method;
    this.headers = headers;
    this.body = body;
    this.callback = callback;
  }

  @Override
  protected void onPostExecute(JSONObject json) {
    if (this.callback != null) {
      this.callback.onResult(json);
    }
  }

  @Override
  protected JSONObject doInBackground(Void... params) {
    // Any method other than POST, in any letter case, falls through to GET. This includes a null
    // or empty method.
    boolean post = "POST".equalsIgnoreCase(this.method);

    String url = this.url;
    String data = this.body;

    // A fresh map means a null header map becomes an empty one.
    Map<String, String> headers = new HashMap<>();
    if (this.headers != null) {
      headers.putAll(this.headers);
    }
    return performRequest(url, headers, data, post);
  }

  private static JSONObject performRequest(String url, Map<String, String> headers, String body, boolean post) {
    JsonBuilder json = new JsonBuilder();

    Response response = null;
    try {
      if (post) {
        response = HttpClient.syncPost(url, body, headers);
      } else {
        response = HttpClient.syncGet(url, body, headers);
      }

      if (response != null) {
        json.put("statusCode", response.code());

        json.put("header", HeaderUtils.headersToMap(response.headers()));

        ResponseBody responseBody = response.body();
        if (responseBody != null) {
          // string() reads the whole body at once. A JSON object body is stored as an object and
          // an empty body as an empty object. Any other text, such as "ok" or a JSON array, is
          // stored as the raw string.
          String responseBodyStr = responseBody.string();
          try {
            if (!TextUtils.isEmpty(responseBodyStr)) {
              json.put("data", new JSONObject(responseBodyStr));
            } else {
              json.put("data", new JSONObject());
            }
          } catch (Exception e) {
            // 非json内容，直接放
            json.put("data", responseBodyStr);
          }
        }

        return json.build();
      }
    } catch (Exception e) {
      if (response != null) {
        StreamUtils.closeQuietly(response.body());
      }
    }
    // Null covers both "no response" and an exception, so the callback can't tell them apart.
    return null;
  }


}
