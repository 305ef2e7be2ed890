/*
 * Static helpers for building org.json values. toJson turns any object into a JSONObject by way of
 * Gson's JSON string; when that string is not a JSON object, it logs the string and returns null.
 * putField prints the stack trace of a JSONException and carries on.
 */
package de.mirorix.sync;

import com.google.gson.Gson;

import de.mirorix.util.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {
  protected static JSONObject newJsonObject() {
    return new JSONObject();
  }

  protected static JSONObject toJson(Object toConvert) {
    Gson gson = new Gson();
    String jsonString = gson.toJson(toConvert);
    JSONObject result = null;
    try {
      result = new JSONObject(jsonString);
    }
    catch (JSONException e) {
      DebugLog.error(JsonHelper.class, "Could not parse malformed JSON: \""+jsonString+"\"");
    }
    return result;
  }

  protected static void putField(JSONObject json, String key, Object value) {
    try {
      json.put(key, value);
    }
    catch (JSONException e) {
      e.printStackTrace();
    }
  }

  protected static JSONArray newJsonArray() {
    return new JSONArray();
  }
}
