/*
 * Small text helpers: an empty check that treats null as empty, a whole-number check and a
 * flattener from a JSON object to a string map.
 */
package core;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isInteger(String s) {
        // Any NumberFormatException counts as false: null, " 12", "1.5" and "2147483648", which is
        // past int range.
        try {
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // the fields of a JSON object, null when the text is no JSON object
    public static Map<String, String> toMap(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            Map<String, String> map = new HashMap<>();
            for (Iterator<String> keys = obj.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // getString turns non-string values to text, so {"a":1} becomes a -> "1", and a
                // nested object becomes its JSON text.
                map.put(key, obj.getString(key));
            }
            return map;
        } catch (JSONException e) {
            return null;
        }
    }
}
