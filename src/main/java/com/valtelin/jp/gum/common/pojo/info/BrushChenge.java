/*
 * Holds a server reply made of a result code, endpoint, count, error id and URL, and converts it
 * to and from JSON. The JSON text is also its Parcel form: writeToParcel writes asJsonString as a
 * single string, and the Parcel constructor reads that string back through parseJson.
 */
package com.valtelin.jp.gum.common.pojo.info;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class BrushChenge implements Parcelable{
	/**
	 * Each constant's name() is used as the JSON key, so renaming a constant changes the key that
	 * is read and written.
	 */
	private enum BrushEnum{result_code, endpoint, cnt, error_id, url};
	
	public int resultCode;
	public String endPoint;
	public int cnt;
	public String errorId;
	public String url;
	public BrushChenge() {
	}

	protected BrushChenge(Parcel src) {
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

			// A field is overwritten only when its key is present, and absent keys leave the
			// current value (0 or null on a new object). optInt converts numeric strings, so
			// "cnt":"3" gives 3, while a non-numeric value gives 0.
			if (jsonObject.has(BrushEnum.result_code.name()))
				this.resultCode = jsonObject.optInt(BrushEnum.result_code.name());

			if (jsonObject.has(BrushEnum.endpoint.name()))
				this.endPoint = jsonObject.optString(BrushEnum.endpoint.name());

			if (jsonObject.has(BrushEnum.cnt.name()))
				this.cnt = jsonObject.optInt(BrushEnum.cnt.name());

			if (jsonObject.has(BrushEnum.error_id.name()))
				this.errorId = jsonObject.optString(BrushEnum.error_id.name());

			if (jsonObject.has(BrushEnum.url.name()))
				this.url = jsonObject.optString(BrushEnum.url.name());

		} catch (JSONException e) {
			// Malformed text fails in the JSONObject constructor before any field is assigned, so
			// the object keeps its values and only a stack trace is printed.
			e.printStackTrace();
		}
	}

	public String asJsonString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put(BrushEnum.result_code.name(), this.resultCode);
			// org.json removes a key whose value is null, so a null endPoint is left out here and
			// is still null after parseJson.
			obj.put(BrushEnum.endpoint.name(), this.endPoint);
			obj.put(BrushEnum.cnt.name(), this.cnt);
			obj.put(BrushEnum.error_id.name(), this.errorId);
			obj.put(BrushEnum.url.name(), this.url);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return obj.toString();
	}

	public static final Creator<BrushChenge> CREATOR = new Creator<BrushChenge>() {
		@Override
		public BrushChenge createFromParcel(Parcel in) {
			return new BrushChenge(in);
		}

		@Override
		public BrushChenge[] newArray(int size) {
			return new BrushChenge[size];
		}
	};
}
