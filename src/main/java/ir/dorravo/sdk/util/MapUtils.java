/*
 * Two identical helpers, one for String values and one for Double values. Each builds a fresh
 * HashMap and copies the entries shallowly. Keys and values are shared, but a later put or remove
 * on either map leaves the other unchanged.
 */
package ir.dorravo.sdk.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Null-safe copies of event maps: the copy is always a new mutable map, empty for null, so a
 * caller may add to it without touching the original.
 */
public class MapUtils {

    public static Map<String, String> copyStrings(Map<String, String> source) {
        Map<String, String> copy = new HashMap<>();
        if (source != null) {
            copy.putAll(source);
        }
        return copy;
    }

    public static Map<String, Double> copyDoubles(Map<String, Double> source) {
        Map<String, Double> copy = new HashMap<>();
        if (source != null) {
            copy.putAll(source);
        }
        return copy;
    }
}
