/*
 * Holds a response made of a numeric result code, an endpoint string, an error id and an optional
 * nested Result, and converts it to and from a JSON object. Parcelling reuses that JSON text:
 * writeToParcel writes asJsonString as one string, and the Parcel constructor passes that string
 * back to parseJson, so the two methods must stay symmetric.
 */
package com.valtelin.jp.gum.common.pojo.user.info;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Info implements Parcelable {

	/**
	 * Each constant's name is used verbatim as a JSON key, so renaming a constant changes the wire
	 * format.
	 */
	private enum InfoEnum {
		result_code, endpoint, results, error_id
	}

	public int resultCode;
	public Result result;
	public String endPoint, errorId;

	public Info() {

	}

	protected Info(Parcel in) {
		parseJson( in.readString() );
	}

	public static final Creator<Info> CREATOR = new Creator<Info>() {
		@Override
		public Info createFromParcel(Parcel parcel) {
			return new Info(parcel);
		}

		@Override
		public Info[] newArray(int size) {
			return new Info[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString( asJsonString() );
	}

	/**
	 * Only keys that are present overwrite fields, so absent keys leave earlier values in place;
	 * malformed JSON is printed and swallowed, keeping whatever was set before the failure.
	 */
	public void parseJson ( String jsonString ) {
		try {
			JSONObject obj = new JSONObject( jsonString );

			if ( obj.has( InfoEnum.result_code.name() ) )
				resultCode = obj.optInt( InfoEnum.result_code.name() );

			if ( obj.has( InfoEnum.endpoint.name() ) )
				endPoint = obj.optString( InfoEnum.endpoint.name() );

			if ( obj.optJSONObject( InfoEnum.results.name() ) != null ) {
				JSONObject results = obj.optJSONObject( InfoEnum.results.name() );
				result = new Result();
				result.parseJson( results.toString() );
			}

			if ( obj.has( InfoEnum.error_id.name() ) )
				errorId = obj.optString( InfoEnum.error_id.name() );

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String asJsonString () {
		JSONObject obj = new JSONObject();

		try {
			obj.put( InfoEnum.result_code.name(), resultCode );
			// JSONObject.put drops a key whose value is null, so a null endPoint or errorId stays
			// null after a round trip.
			obj.put( InfoEnum.endpoint.name(), endPoint );

			if ( result != null )
				obj.put( InfoEnum.results.name(), new JSONObject( result.asJsonString() ) );

			obj.put( InfoEnum.error_id.name(), errorId );

		} catch ( Exception e ) {
			throw new RuntimeException(e);
		}

		return obj.toString();
	}

}
