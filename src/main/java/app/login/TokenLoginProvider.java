/*
 * Login provider for a token the caller already holds; no sign-in screen is shown, and each login
 * entry point executes its TokenLoginTask directly. The task keeps the caller's non-empty headers
 * and adds the SDK version header. It posts the given type and token as JSON through NetworkApi
 * and OkHttp and reports to the callback as the base provider's task does. onActivityResult
 * handles no result, and getType reports 3.
 */
package app.login;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import app.network.NetworkApi;

import com.facebook.accountkit.internal.AccountKitController;
import com.torvitec.login.model.UserInfo;
import com.torvitec.login.open.ILoginCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class TokenLoginProvider implements LoginProvider {

    /**
     * One task per provider, and the entry points call execute with no status check. Only one
     * login call per provider may be made; AsyncTask throws IllegalStateException on a second
     * execute.
     */
    private TokenLoginTask task;

    public TokenLoginProvider(String loginUrl, String type, String token, Map<String, String> headers, ILoginCallback callback) {
        task = new TokenLoginTask(loginUrl, type, token, headers, callback);
    }

    @Override
    public void loginFromFragment(Fragment fragment) {
        task.execute();
    }

    @Override
    public void launchPendingActivity(Activity activity) {
        task.execute();
    }

    @Override
    public void cancel() {
        // cancel(true) may interrupt the request; AsyncTask then calls onCancelled instead of
        // onPostExecute.
        task.cancel(true);
    }

    @Override
    public void loginFromActivity(Activity activity) {
        task.execute();
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public int getType() {
        return 3;
    }

    private static class TokenLoginTask extends AsyncTask<String, Void, UserInfo> {
        private String loginType;
        private String url;
        private String token;
        private Map<String, String> headers;
        private ILoginCallback callback;

        /**
         * Headers are copied into a fresh map, skipping any entry whose key or value is null or
         * empty, so the caller's map is not changed. For example, {"a":"1","b":""} becomes
         * {"a":"1","x-loginsdk-version":"142"}.
         */
        private TokenLoginTask(String loginUrl, String type, String token, Map<String, String> headers, ILoginCallback callback) {
            this.callback = callback;
            this.url = loginUrl;
            this.loginType = type;
            this.token = token;
            this.headers = new HashMap<>();
            if (headers != null && !headers.isEmpty()) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        this.headers.put(key, value);
                    }
                }
            }
            // Put last, so it replaces any caller header with the same key.
            this.headers.put("x-loginsdk-version", String.valueOf(142));
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground starts.
            callback.onPrepareRequest();
        }

        @Override
        protected void onCancelled() {
            callback.onCancelled();
        }

        @Override
        protected void onPostExecute(UserInfo userInfo) {
            // A null result covers both a non-success response and any exception caught in
            // doInBackground.
            if (userInfo != null) {
                callback.onSucceed(userInfo);
            } else {
                callback.onFailed();
            }
        }

        @Override
        protected UserInfo doInBackground(String... params) {

            // A new client is built for each login, with a 15 s connect timeout and a 30 s read
            // timeout.
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(15, TimeUnit.SECONDS);
            builder.readTimeout(30, TimeUnit.SECONDS);
            OkHttpClient okHttpClient = builder.build();

            Map<String, String> bodyMap = new HashMap<>();
            bodyMap.put("type", loginType);
            bodyMap.put("token", token);
            JSONObject reqBodyJson = new JSONObject(bodyMap);
            NetworkApi networkApi = AccountKitController.getNetworkApi();
            // NetworkApi returns the final headers, body and path; the request below sends the
            // spec's headers and body.
            NetworkApi.RequestSpec requestSpec = networkApi.buildRequest(url, "POST", headers, reqBodyJson.toString());
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), requestSpec.getBody());
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            requestBuilder.headers(Headers.of(requestSpec.getHeaders()));
            requestBuilder.post(body);
            Request request = requestBuilder.build();
            try {
                // The raw OkHttp response goes through NetworkApi.sendRequest with the spec's
                // path, and only the response it returns is checked.
                Response response = networkApi.sendRequest(okHttpClient.newCall(request).execute(), requestSpec.getPath());
                ResponseBody responseBody = response.body();
                if (response.isSuccessful() && responseBody != null) {
                    // string() reads and closes the body; a parse exception falls to the catch,
                    // and the method returns null.
                    return UserInfo.parse(responseBody.string());
                }
                // On a non-success status the body is closed here so the connection is released.
                if (responseBody != null) {
                    responseBody.close();
                }
            } catch (Exception e) {
                Log.e("LoginRequest", "login request error", e);
            }
            return null;
        }
    }
}
