/*
 * Holds an unread-count reply made of a result code, endpoint, count and error id, and converts it
 * to and from JSON. A Parcel carries the whole object as a single JSON string, written with
 * asJsonString and read back with parseJson.
 */
package com.valtelin.jp.gum.common.pojo.info;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Unread implements Parcelable{
	private enum UnreadEnum{result_code, endpoint, cnt, error_id};
	
	public int resultCode;
	public String endPoint;
	/**
	 * Kept as text: optString turns a numeric value into its string form, so {"cnt":5} gives "5",
	 * and asJsonString then writes it back as the JSON string "5" rather than a number.
	 */
	public String cnt;
	public String errorId;
	public Unread() {
	}

	protected Unread(Parcel src) {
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

			// Keys that are absent leave their field as it was, so parsing can be layered onto an
			// object that is already filled in.
			if (jsonObject.has(UnreadEnum.result_code.name()))
				this.resultCode = jsonObject.optInt(UnreadEnum.result_code.name());

			if (jsonObject.has(UnreadEnum.endpoint.name()))
				this.endPoint = jsonObject.optString(UnreadEnum.endpoint.name());

			if (jsonObject.has(UnreadEnum.cnt.name()))
				this.cnt = jsonObject.optString(UnreadEnum.cnt.name());

			if (jsonObject.has(UnreadEnum.error_id.name()))
				this.errorId = jsonObject.optString(UnreadEnum.error_id.name());

		} catch (JSONException e) {
			// The exception can only come from building the JSONObject, which happens before any
			// field changes.
			e.printStackTrace();
		}
	}
	
	public String asJsonString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put(UnreadEnum.result_code.name(), this.resultCode);
			// put removes the key when the value is null, so a null endPoint or cnt is simply
			// missing from the output.
			obj.put(UnreadEnum.endpoint.name(), this.endPoint);
			obj.put(UnreadEnum.cnt.name(), this.cnt);
			obj.put(UnreadEnum.error_id.name(), this.errorId);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return obj.toString();
	}
	
	public static final Creator<Unread> CREATOR = new Creator<Unread>() {
		@Override
		public Unread createFromParcel(Parcel in) {
			return new Unread(in);
		}

		@Override
		public Unread[] newArray(int size) {
			return new Unread[size];
		}
	};
}
