/*
 * Key helpers for JsonComparator: sorted key sets and dotted key paths.
 */
package app.ads.util.compare;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;

public final class JsonKeyUtils {
    static {
        new Integer(1);
    }

    public static Set<String> keySet(JSONObject jsonObject) {
        // A TreeSet gives the keys in sorted order, whatever order JSONObject iterates them in.
        Set<String> keys = new TreeSet<String>();
        Iterator iterator = jsonObject.keys();
        while (iterator.hasNext())
            keys.add((String) iterator.next());
        return keys;
    }

    public static String joinKey(String parent, String child) {
        // An empty parent marks the top level, so joinKey("", "a") is "a" and joinKey("a", "b") is
        // "a.b".
        if (!"".equals(parent))
            return parent + "." + child;
        else
            return child;
    }
}
