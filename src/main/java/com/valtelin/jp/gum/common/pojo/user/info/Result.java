/*
 * Holds firmware and hardware version strings, a logging percentage, a URL string and an optional
 * nested User, and converts them to and from JSON. Writing to a Parcel and reading from one reuse
 * that JSON text, so parseJson must accept whatever asJsonString produces.
 */
package com.valtelin.jp.gum.common.pojo.user.info;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Result implements Parcelable {

	/**
	 * Constant names are the JSON keys exactly as spelled, including loggging_percentage, so
	 * renaming one changes which key is read and written.
	 */
	private enum ResultEnum {
		ver_firm, ver_hard, loggging_percentage, infoImportant_url, users
	}

	public String verFirm, verHard, loggingPercentage, infoImportantUrl;
	public User users;

	public Result() {

	}

	protected Result(Parcel in) {
		parseJson( in.readString() );
	}

	public static final Creator<Result> CREATOR = new Creator<Result>() {
		@Override
		public Result createFromParcel(Parcel parcel) {
			return new Result(parcel);
		}

		@Override
		public Result[] newArray(int size) {
			return new Result[size];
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
	 * Absent keys leave fields unchanged, while a present users key replaces users with a freshly
	 * parsed User; a JSONException is printed, not rethrown, and fields set before it remain.
	 */
	public void parseJson ( String jsonString ) {
		try {
			JSONObject obj = new JSONObject( jsonString );

			if ( obj.has( ResultEnum.ver_firm.name() ) )
				verFirm = obj.optString( ResultEnum.ver_firm.name() );

			if ( obj.has( ResultEnum.ver_hard.name() ) )
				verHard = obj.optString( ResultEnum.ver_hard.name() );

			if ( obj.has( ResultEnum.loggging_percentage.name() ) )
				loggingPercentage = obj.optString( ResultEnum.loggging_percentage.name() );

			if ( obj.has( ResultEnum.infoImportant_url.name() ) )
				infoImportantUrl = obj.optString( ResultEnum.infoImportant_url.name() );

			if ( obj.has( ResultEnum.users.name() ) ) {
				users = new User();
				users.parseJson( obj.optJSONObject( ResultEnum.users.name() ).toString() );
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String asJsonString () {
		JSONObject obj = new JSONObject();

		try {
			// Null string fields are left out by JSONObject.put, so they come back as null after
			// parsing.
			obj.put( ResultEnum.ver_firm.name(), verFirm );
			obj.put( ResultEnum.ver_hard.name(), verHard );
			obj.put( ResultEnum.loggging_percentage.name(), loggingPercentage );
			obj.put( ResultEnum.infoImportant_url.name(), infoImportantUrl );

			// The nested text is parsed again so that users is embedded as a JSON object, not as a
			// quoted string.
			if ( users != null )
				obj.put( ResultEnum.users.name(), new JSONObject( users.asJsonString() ) );

		} catch ( Exception e ) {
			throw new RuntimeException(e);
		}

		return obj.toString();
	}

}
