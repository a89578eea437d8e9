/*
 * Holds a token response made of a numeric result code and endpoint, access token and error id
 * strings, converted to and from a flat JSON object keyed by the enum constant names. Parcelling
 * writes asJsonString as one string and the Parcel constructor parses it back, so both directions
 * share the same format.
 */
package com.valtelin.jp.gum.common.pojo.user.token;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserToken implements Parcelable {

	private enum UserTokenEnum {
		result_code, endpoint, user_access_token, error_id
	}

	public int resultCode;
	public String endPoint, userAccessToken, errorId;

	public UserToken() {

	}

	protected UserToken(Parcel in) {
		parseJson( in.readString() );
	}

	public static final Creator<UserToken> CREATOR = new Creator<UserToken>() {
		@Override
		public UserToken createFromParcel(Parcel parcel) {
			return new UserToken(parcel);
		}

		@Override
		public UserToken[] newArray(int size) {
			return new UserToken[size];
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
	 * Only keys that are present overwrite fields, and a result_code key with a non-numeric value
	 * yields 0 through optInt; a JSONException is printed and not rethrown.
	 */
	public void parseJson ( String jsonString ) {
		try {
			JSONObject obj = new JSONObject( jsonString );

			if ( obj.has( UserTokenEnum.result_code.name() ) )
				resultCode = obj.optInt( UserTokenEnum.result_code.name() );

			if ( obj.has( UserTokenEnum.endpoint.name() ) )
				endPoint = obj.optString( UserTokenEnum.endpoint.name() );

			if ( obj.has( UserTokenEnum.user_access_token.name() ) )
				userAccessToken = obj.optString( UserTokenEnum.user_access_token.name() );

			if ( obj.has( UserTokenEnum.error_id.name() ) )
				errorId = obj.optString( UserTokenEnum.error_id.name() );

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String asJsonString () {
		JSONObject obj = new JSONObject();

		try {
			// resultCode is always written, while string fields that are null are left out of the
			// output.
			obj.put( UserTokenEnum.result_code.name(), resultCode );
			obj.put( UserTokenEnum.endpoint.name(), endPoint );
			obj.put( UserTokenEnum.user_access_token.name(), userAccessToken );
			obj.put( UserTokenEnum.error_id.name(), errorId );

		} catch ( Exception e ) {
			throw new RuntimeException(e);
		}

		return obj.toString();
	}

}
