/*
 * Tests JsonCompare.compare on pairs of JSONObjects under Robolectric, which supplies working
 * org.json classes on the JVM. Equal content compares true regardless of key order or int versus
 * double. An added key, a reordered array or a changed value type compares false.
 */
package app.ads.util.compare;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The ad config comparison MxAdManager uses to tell a changed server config from the applied one.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonComparatorTest {

    @Test
    public void numbersCompareByValueAndNestedObjectsByContent() throws Exception {
        assertTrue(JsonCompare.compare(new JSONObject("{\"a\":1,\"b\":{\"c\":[1,\"x\"]}}"),
                new JSONObject("{\"b\":{\"c\":[1.0,\"x\"]},\"a\":1.0}")));
    }

    @Test
    public void extraKeysReorderedArraysAndChangedValuesDiffer() throws Exception {
        assertFalse(JsonCompare.compare(new JSONObject("{\"a\":1}"), new JSONObject("{\"a\":1,\"b\":2}")));
        assertFalse(JsonCompare.compare(new JSONObject("{\"a\":[1,2]}"), new JSONObject("{\"a\":[2,1]}")));
        // A string "1" and the number 1 differ: matching numbers by value does not extend to
        // strings.
        assertFalse(JsonCompare.compare(new JSONObject("{\"a\":\"1\"}"), new JSONObject("{\"a\":1}")));
    }
}
