/*
 * Holds a user's name, icon, exchange time string, numeric id, a list of devices and a list of
 * family members who are themselves Users, and converts all of it to and from JSON. Because
 * families holds Users, parseJson and asJsonString recurse into each member. Writing to a Parcel
 * and reading from one go through the same JSON text.
 */
package com.valtelin.jp.gum.common.pojo.user.info;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User implements Parcelable {

	/**
	 * Constant names serve as JSON keys verbatim, so the key for the id is id__user with two
	 * underscores.
	 */
	private enum UserEnum {
		name, icon, exchange_at, devices, families, id__user
	}

	public String name, icon, exchangeAt;
	public ArrayList<Device> devices = new ArrayList<>();
	public ArrayList<User> families = new ArrayList<>();
	public int idUser;

	public User() {

	}

	protected User(Parcel in) {
		parseJson( in.readString() );
	}

	public static final Creator<User> CREATOR = new Creator<User>() {
		@Override
		public User createFromParcel(Parcel parcel) {
			return new User(parcel);
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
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
	 * The lists are appended to, never cleared, so parsing into a User that already holds devices
	 * or families adds to them; parsing the same text twice doubles each list.
	 */
	public void parseJson ( String jsonString ) {
		try {
			JSONObject obj = new JSONObject( jsonString );

			if ( obj.has( UserEnum.name.name() ) )
				name = obj.optString( UserEnum.name.name() );

			if ( obj.has( UserEnum.icon.name() ) )
				icon = obj.optString( UserEnum.icon.name() );

			if ( obj.has( UserEnum.exchange_at.name() ) )
				exchangeAt = obj.optString( UserEnum.exchange_at.name() );

			if ( obj.has( UserEnum.id__user.name() ) )
				idUser = obj.optInt( UserEnum.id__user.name() );

			if ( obj.has( UserEnum.devices.name() ) ) {
				JSONArray devices = obj.optJSONArray( UserEnum.devices.name() );

				for ( int i = 0; i < devices.length(); i++ ) {
					JSONObject dev = devices.optJSONObject(i);
					Device d = new Device();
					d.parseJson( dev.toString() );
					this.devices.add( d );
				}
			}

			if ( obj.has( UserEnum.families.name() ) ) {
				JSONArray arr = obj.optJSONArray( UserEnum.families.name() );

				for ( int i = 0; i < arr.length(); i++ ) {
					JSONObject fam = arr.optJSONObject(i);
					User u = new User();
					u.parseJson( fam.toString() );
					families.add( u );
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String asJsonString () {
		JSONObject obj = new JSONObject();

		try {
			obj.put( UserEnum.name.name(), name );
			obj.put( UserEnum.icon.name(), icon );
			obj.put( UserEnum.exchange_at.name(), exchangeAt );
			obj.put( UserEnum.id__user.name(), idUser );

			// devices and families are always written, as empty arrays when the lists are empty,
			// and each element is parsed again from its own text so that it nests as an object.
			JSONArray array = new JSONArray();
			for ( Device d : devices ) {
				array.put( new JSONObject( d.asJsonString() ) );
			}
			obj.put( UserEnum.devices.name(), array );


			JSONArray array2 = new JSONArray();
			for ( User u : families ) {
				array2.put( new JSONObject( u.asJsonString() ) );
			}
			obj.put( UserEnum.families.name(), array2 );

		} catch ( Exception e ) {
			throw new RuntimeException(e);
		}

		return obj.toString();
	}

	/**
	 * Treats 0 as having no id: 0 gives null, 42 gives "42".
	 */
	public String getUserId() {
		return idUser == 0 ? null : Integer.toString(idUser);
	}

}
