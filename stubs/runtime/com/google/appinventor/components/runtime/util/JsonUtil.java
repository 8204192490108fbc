// Stand-in for App Inventor's JsonUtil (App Inventor is served by no registry): lists are
// java.util.List and dictionaries java.util.Map; the JSON work is handed on to org.json.
package com.google.appinventor.components.runtime.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class JsonUtil {

  private JsonUtil() {
  }

  /** Throws IllegalArgumentException for a value of no JSON type. */
  public static String encodeJsonObject(Object value) throws IllegalArgumentException {
    // Wrapped in an array so that a bare value is written by the same code as a nested one.
    String array = new JSONArray().put(toJson(value)).toString();
    return array.substring(1, array.length() - 1);
  }

  private static Object toJson(Object value) {
    if (value == null) {
      return JSONObject.NULL;
    }
    if (value instanceof String || value instanceof Boolean || value instanceof Number) {
      return value;
    }
    if (value instanceof List) {
      JSONArray array = new JSONArray();
      for (Object item : (List<?>) value) {
        array.put(toJson(item));
      }
      return array;
    }
    if (value instanceof Map) {
      JSONObject object = new JSONObject();
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
        try {
          object.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
        } catch (JSONException e) {
          throw new IllegalArgumentException(e.getMessage());
        }
      }
      return object;
    }
    throw new IllegalArgumentException("Cannot encode " + value.getClass().getName() + " as JSON");
  }

  /**
   * Objects become a Map when keysAsKeywords is true, else a list of [key, value] pairs; arrays
   * become lists.
   */
  public static Object getObjectFromJson(String text, boolean keysAsKeywords) throws JSONException {
    return fromJson(new JSONTokener(text).nextValue(), keysAsKeywords);
  }

  private static Object fromJson(Object value, boolean keysAsKeywords) throws JSONException {
    if (value instanceof JSONArray) {
      JSONArray array = (JSONArray) value;
      List<Object> list = new ArrayList<>();
      for (int i = 0; i < array.length(); i++) {
        list.add(fromJson(array.get(i), keysAsKeywords));
      }
      return list;
    }
    if (value instanceof JSONObject) {
      JSONObject object = (JSONObject) value;
      Map<String, Object> map = new LinkedHashMap<>();
      List<Object> pairs = new ArrayList<>();
      for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
        String key = keys.next();
        Object item = fromJson(object.get(key), keysAsKeywords);
        map.put(key, item);
        pairs.add(Arrays.asList(key, item));
      }
      return keysAsKeywords ? map : pairs;
    }
    return value;
  }
}
