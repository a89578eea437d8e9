package com.valtelin.jp.gum.common.pojo.user.info;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Device implements Parcelable {

	/**
	 * The constant names are the JSON keys verbatim.
	 */
	private enum DeviceEnum {
		bluetooth_id
	}

	/**
	 * The advertised Bluetooth name of the user's attachment. Starts as "" and never becomes null,
	 * since GumApplication.connect calls equals on it.
	 */
	public String bluetoothId = "";

	public Device() {

	}

	protected Device(Parcel in) {
		parseJson( in.readString() );
	}

	public static final Creator<Device> CREATOR = new Creator<Device>() {
		@Override
		public Device createFromParcel(Parcel parcel) {
			return new Device(parcel);
		}

		@Override
		public Device[] newArray(int size) {
			return new Device[size];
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
	 * Copies bluetooth_id only when it is present and not JSON null. A malformed string is logged
	 * and leaves the object unchanged.
	 */
	public void parseJson ( String jsonString ) {
		try {
			JSONObject obj = new JSONObject( jsonString );

			if ( obj.has( DeviceEnum.bluetooth_id.name() ) && !obj.isNull( DeviceEnum.bluetooth_id.name() ) )
				bluetoothId = obj.optString( DeviceEnum.bluetooth_id.name() );

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String asJsonString () {
		JSONObject obj = new JSONObject();

		try {
			obj.put( DeviceEnum.bluetooth_id.name(), bluetoothId );

		} catch ( Exception e ) {
			throw new RuntimeException(e);
		}

		return obj.toString();
	}

}
