/*
 * Turns a raw response body into org.json objects in layers: parseJson builds the object,
 * parseSuccessResponse keeps it only when its Result key is exactly "Success", parseDataObject
 * takes the "Data" object from that, and parseRecords takes the "Records" object inside Data. Each
 * layer returns null when the layer below did or when its own key is missing, logging the full
 * body, so a caller needs one null check.
 */
package api.sync;

import api.sync.SomaSyncManager.ResponseKey;

import app.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResponseParser {
	private static JSONObject parseDataObject(String str) {
		JSONObject parseSuccessResponse = parseSuccessResponse(str);
		if (parseSuccessResponse == null) {
			return null;
		}
		JSONObject optJSONObject = parseSuccessResponse.optJSONObject("Data");
		if (optJSONObject == null) {
			Logger.warn("Expected Object at key 'Data' in the following response body:\n" + str);
		}
		return optJSONObject;
	}

	/**
	 * getJSONArray throws when the key is absent or holds no array; the exception is logged with
	 * its stack and null is returned instead, so a missing section never aborts the caller.
	 */
	static JSONArray getJsonArray(JSONObject jSONObject, ResponseKey responseKey) {
		JSONArray jSONArray;
		try {
			jSONArray = jSONObject.getJSONArray(responseKey.name());
		} catch (JSONException e) {
			Logger.errorWithStack(e);
			jSONArray = null;
		}
		return jSONArray;
	}

	static JSONObject parseJson(String str) {
		JSONObject jSONObject;
		try {
			jSONObject = new JSONObject(str);
		} catch (JSONException e) {
			Logger.error("Failed to parse response body");
			Logger.errorWithStack(e);
			Logger.info("String was:\n" + str);
			jSONObject = null;
		}
		return jSONObject;
	}

	public static JSONObject parseRecords(String str) {
		JSONObject parseDataObject = parseDataObject(str);
		if (parseDataObject == null) {
			return null;
		}
		JSONObject optJSONObject = parseDataObject.optJSONObject(ResponseKey.Records.name());
		if (optJSONObject == null) {
			Logger.warn("Expected 'Data' key to contain object with object at key 'Records' in the following response body:\n" + str);
		}
		return optJSONObject;
	}

	/**
	 * A body that parses but whose Result is missing or is any other value (the match is
	 * case-sensitive) is logged together with the body and turned into null.
	 */
	public static JSONObject parseSuccessResponse(String str) {
		JSONObject parseJson = parseJson(str);
		String str2 = "Result key not set to 'Success' in the following response body:\n";
		if (parseJson != null) {
			if (parseJson.optString(ResponseKey.Result.name()).equals("Success")) {
				str2 = null;
			}
			if (str2 != null) {
				Logger.warn(str2 + str);
				parseJson = null;
			}
		}
		return parseJson;
	}
}
