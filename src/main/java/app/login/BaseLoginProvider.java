/*
 * Shared base for providers that turn a third-party sign-in token into a server login. A subclass
 * obtains a token from its own sign-in flow and calls startTask. That runs a one-shot LoginTask,
 * which posts the login type and token as JSON through NetworkApi and OkHttp. The task then
 * reports onPrepareRequest, followed by onSucceed, onFailed or onCancelled, on the callback.
 * loginFromFragment and launchPendingActivity both open LoginPendingActivity with the provider's
 * getType value as the "type" extra.
 */
package app.login;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import androidx.fragment.app.Fragment;

import app.login.country.CountryCodes;
import app.network.NetworkApi;

import com.facebook.accountkit.internal.AccountKitController;
import com.torvitec.login.model.UserInfo;
import com.torvitec.login.open.ILoginCallback;
import com.torvitec.login.open.LoginRequest;
import com.torvitec.login.ui.LoginPendingActivity;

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

abstract class BaseLoginProvider implements LoginProvider {

    /**
     * Package-visible so subclasses can report cancel or failure from their own sign-in callbacks.
     */
    ILoginCallback callback;
    /**
     * Created once per provider; an AsyncTask can be executed only once, so each provider performs
     * at most one server login.
     */
    private LoginTask loginTask;

    BaseLoginProvider(LoginRequest request, ILoginCallback callback) {
        loginTask = new LoginTask(request, callback);
        this.callback = callback;
    }

    @Override
    public void loginFromFragment(Fragment fragment) {
        // An inactive fragment stops the flow; only onCancelled is reported, and only when a
        // callback was given.
        if (!CountryCodes.isFragmentActive(fragment)) {
            if (callback != null) {
                callback.onCancelled();
            }
            return;
        }
        Activity activity = fragment.getActivity();
        Intent intent = new Intent(activity, LoginPendingActivity.class);
        intent.putExtra("type", getType());
        activity.startActivity(intent);
    }

    @Override
    public void launchPendingActivity(Activity activity) {
        Intent intent = new Intent(activity, LoginPendingActivity.class);
        intent.putExtra("type", getType());
        activity.startActivity(intent);
    }

    @Override
    public void cancel() {
        // cancel(true) may interrupt the running request; AsyncTask then calls onCancelled instead
        // of onPostExecute.
        loginTask.cancel(true);
    }

    void startTask(String token) {
        // The status check makes repeated calls harmless. Only a call while the task is still
        // PENDING executes it; later calls, while it runs or after it finishes, do nothing.
        // Without the check, AsyncTask would throw IllegalStateException on a second execute.
        if (loginTask.getStatus() == AsyncTask.Status.PENDING) {
            loginTask.execute(token);
        }
    }

    private static class LoginTask extends AsyncTask<String, Void, UserInfo> {
        private String loginType;
        private String loginUrl;
        private Map<String, String> headers;
        private ILoginCallback callback;

        private LoginTask(LoginRequest request, ILoginCallback callback) {
            this.callback = callback;
            // Maps the request's type to the string sent in the body; any type other than GOOGLE
            // or FACEBOOK is sent as "phone".
            switch (request.getLoginType()) {
                case GOOGLE:
                    this.loginType = "google";
                    break;
                case FACEBOOK:
                    this.loginType = "facebook";
                    break;
                default:
                    this.loginType = "phone";
                    break;
            }
            this.loginUrl = request.getLoginUrl();
            this.headers = request.getHeaders();
            // A null header map is replaced by an empty one so the version header below can always
            // be added.
            if (this.headers == null) {
                this.headers = new HashMap<>();
            }
            headers.put("x-loginsdk-version", String.valueOf(142));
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
            // params[0] is the token that startTask passed to execute.
            bodyMap.put("token", params[0]);
            JSONObject reqBodyJson = new JSONObject(bodyMap);
            NetworkApi networkApi = AccountKitController.getNetworkApi();
            // NetworkApi returns the final headers, body and path; the request below sends the
            // spec's headers and body, not the originals.
            NetworkApi.RequestSpec requestSpec = networkApi.buildRequest(loginUrl, "POST", headers, reqBodyJson.toString());
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), requestSpec.getBody());
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(loginUrl);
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
