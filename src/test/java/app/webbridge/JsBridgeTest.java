/*
 * Checks how JsBridge answers calls from a page in a Robolectric activity and WebView. A known
 * handler runs and reports back through a javascript: callback. Unknown names, malformed arguments
 * and a callback name that is script text are answered without any handler running. lastCallback
 * reads the last script the shadow WebView evaluated and parses the JSON passed to the named
 * callback.
 */
package app.webbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.mx.welvilor.BaseApp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 7.x: how JsBridge answers the page's calls, known, unknown and malformed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class JsBridgeTest {

    private Activity activity;
    private WebView webView;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new WebView(activity);
        // Runs before each test so that handlers such as canUse and close are registered before
        // any invoke.
        JsBridge.initBridge();
    }

    private JSONObject lastCallback(String callback) throws Exception {
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // For "javascript:app.done({\"errCode\":4});" the prefix is "javascript:app.done(", and
        // dropping it and the final two characters leaves {"errCode":4}.
        String prefix = "javascript:" + callback + "(";
        assertTrue(js, js.startsWith(prefix) && js.endsWith(");"));
        return new JSONObject(js.substring(prefix.length(), js.length() - 2));
    }

    @Test
    public void registeredHandlerRunsAndCanUseReportsIt() throws Exception {
        JsBridge.invoke(activity, webView, "canUse", "{\"apiName\":\"close\"}", "app.onCanUse");
        JSONObject answer = lastCallback("app.onCanUse");
        assertEquals(0, answer.getInt("errCode"));
        assertTrue(answer.getJSONObject("result").getBoolean("canUse"));

        JsBridge.invoke(activity, webView, "close", null, "app.onClose");
        // The close handler finishes the hosting activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownOrMalformedCallsAnswerWithoutRunningAnything() throws Exception {
        JsBridge.invoke(activity, webView, "formatDisk", "{}", "app.done");
        // An unregistered API name is answered with errCode 4.
        assertEquals(4, lastCallback("app.done").getInt("errCode"));

        JsBridge.invoke(activity, webView, "canUse", "{apiName: close", "app.check");
        JSONObject answer = lastCallback("app.check");
        // Arguments that are not valid JSON make canUse report false instead of failing the call.
        assertFalse(answer.getJSONObject("result").getBoolean("canUse"));

        // A callback name that is itself script is not evaluated at all, so the last evaluated
        // script stays the same.
        String before = shadowOf(webView).getLastEvaluatedJavascript();
        JsBridge.invoke(activity, webView, "formatDisk", "{}", "alert(document.cookie)");
        assertEquals(before, shadowOf(webView).getLastEvaluatedJavascript());

        // invokeSync returns the answer as a string instead of calling back; arguments that are
        // not JSON give errCode 4, and close does not run.
        assertEquals(4, new JSONObject(JsBridge.invokeSync(activity, webView, "close", "not json")).getInt("errCode"));
        assertFalse(activity.isFinishing());
    }
}
