/*
 * Holds a news reply made of a result code, endpoint, URL and error id. It travels through a
 * Parcel as one JSON string, written by asJsonString and read back by parseJson in the Parcel
 * constructor.
 */
package com.valtelin.jp.gum.common.pojo.info;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class News implements Parcelable{

	/**
	 * The constant names are the JSON keys themselves, read through name(), so any rename must
	 * match the server's keys.
	 */
	private enum NewsEnum{result_code, endpoint, url, error_id};

	public int resultCode;
	public String endPoint;
	public String errorId;
	public String url;
	public News() {
	}

	protected News(Parcel src) {
		String jsonStr = src.readString();
		parseJson(jsonStr);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		String jsonStr = asJsonString();
		dest.writeString(jsonStr);
	}

	public void parseJson(String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);

			// Only keys that are present assign a field; a missing key leaves the earlier value,
			// which is 0 or null on a freshly built object.
			if (jsonObject.has(NewsEnum.result_code.name()))
				this.resultCode = jsonObject.optInt(NewsEnum.result_code.name());

			if (jsonObject.has(NewsEnum.endpoint.name()))
				this.endPoint = jsonObject.optString(NewsEnum.endpoint.name());

			if (jsonObject.has(NewsEnum.url.name()))
				this.url = jsonObject.optString(NewsEnum.url.name());

			if (jsonObject.has(NewsEnum.error_id.name()))
				this.errorId = jsonObject.optString(NewsEnum.error_id.name());

		} catch (JSONException e) {
			// A parse failure happens in the constructor above before any assignment, so the
			// fields are unchanged.
			e.printStackTrace();
		}
	}

	public String asJsonString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put(NewsEnum.result_code.name(), this.resultCode);
			// A null String field is dropped by put rather than written, and after a round trip it
			// comes back as null.
			obj.put(NewsEnum.endpoint.name(), this.endPoint);
			obj.put(NewsEnum.url.name(), this.url);
			obj.put(NewsEnum.error_id.name(), this.errorId);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return obj.toString();
	}

	public static final Creator<News> CREATOR = new Creator<News>() {
		@Override
		public News createFromParcel(Parcel in) {
			return new News(in);
		}

		@Override
		public News[] newArray(int size) {
			return new News[size];
		}
	};

}
