/*
 * Builds singer records from JSON responses and carries them across Parcels. parseList walks the
 * "data" array through fromJsonObject, and parseDetail maps the "data" object the same way. Both
 * hand the nested picUrl object to the shared ImageDataParser. Parse errors are swallowed, so
 * callers get partly filled objects or a partial or null list rather than an exception.
 */
package com.garreno.ntc.parser;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DebugLog;
import unnamed.ImageDataParser;
import unnamed.SingerDataCreator;

public class SingerData implements Parcelable {

	public String id;

	public String name;

	public String description;

	public int type;

	public String firstLetter;

	public String updateId;

	public String quanPin;

	public ImageData picUrl;

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Parcels eight fields as id, name, description, type, updateId, picUrl, quanPin and
	 * firstLetter, with type as an int and picUrl as a nested parcelable.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// firstLetter is written last, after picUrl and quanPin, and SingerDataCreator must read in
		// this order.
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeInt(type);
		dest.writeString(updateId);
		dest.writeParcelable(picUrl, 0);
		dest.writeString(quanPin);
		dest.writeString(firstLetter);

	}

	public static final Parcelable.Creator CREATOR = new SingerDataCreator();

	/**
	 * One parser instance serves every fromJsonObject and parseDetail call.
	 */
	private static final ImageDataParser IMAGE_PARSER = new ImageDataParser();

	/**
	 * id is read with getString, so a missing id throws at the first step and the returned
	 * instance keeps default fields; the other keys use optString or optInt, which give empty text
	 * or 0 when absent.
	 */
	public static final SingerData fromJsonObject(JSONObject object) {
		SingerData data = new SingerData();

		try {

			data.id = object.getString("id");
			data.name = object.optString("name");
			data.description = object.optString("description");
			data.type = object.optInt("type");
			data.firstLetter = object.optString("first_letter");
			data.updateId = object.optString("update_id");
			data.quanPin = object.optString("quan_pin");

			// Without a picUrl object the image stays null and only a log line is written.
			JSONObject picObject = object.optJSONObject("picUrl");
			if (picObject != null) {
				data.picUrl = IMAGE_PARSER.parseImageData(picObject);
			} else {
				DebugLog.error("picUrl is null");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
		}
		return data;
	}

	/**
	 * If the response is not valid JSON or lacks "data", the result is null. If the element at
	 * index 2 is not an object, the list holds only elements 0 and 1. The return in finally also
	 * discards any other Throwable.
	 */
	public static final List parseList(String response) {
		JSONObject json = null;
		List listdata = null;
		try {
			// extract array
			json = new JSONObject(response);

			JSONArray jsonArray = json.getJSONArray("data");
			if (jsonArray == null) {
				return null;
			}

			listdata = new ArrayList();

			for (int i = 0; i < jsonArray.length(); i++) {
				SingerData data = SingerData.fromJsonObject(jsonArray.getJSONObject(i));
				listdata.add(data);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Throwable e) {
		} finally {
			return listdata;
		}

	}

	/**
	 * Maps the response's "data" object like fromJsonObject; a missing "data" object or id leaves
	 * a fresh instance with default fields.
	 */
	public static final SingerData parseDetail(String response) {
		SingerData data = new SingerData();

		try {

			JSONObject object = new JSONObject(response).getJSONObject("data");

			data.id = object.getString("id");
			data.name = object.optString("name");
			data.description = object.optString("description");
			data.type = object.optInt("type");
			data.firstLetter = object.optString("first_letter");
			data.updateId = object.optString("update_id");
			data.quanPin = object.optString("quan_pin");

			JSONObject picObject = object.optJSONObject("picUrl");
			if (picObject != null) {
				data.picUrl = IMAGE_PARSER.parseImageData(picObject);
			} else {
				DebugLog.error("picUrl is null");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
		}
		return data;
	}
}
