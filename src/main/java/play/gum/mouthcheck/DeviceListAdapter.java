/*
 * Feeds a ListView with discovered devices, each held as a three-element list of name, UUID and
 * MAC address in that order. Entries are added through updateList and looked up by position for
 * the UUID and address. getView renders each entry into three text views of a row layout. The
 * adapter does not notify the list after adding, so callers must refresh the view.
 */
package play.gum.mouthcheck;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtelin.jp.gum.common.R;

import java.util.ArrayList;

public class DeviceListAdapter extends BaseAdapter {
	
	/**
	 * Index 0 holds the name, 1 the UUID and 2 the MAC address; getUuid, getAddress and getView
	 * depend on this order.
	 */
	private ArrayList<ArrayList> deviceList = new ArrayList<ArrayList>();
	private LayoutInflater inflater;
	public DeviceListAdapter(final Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	}

	/**
	 * Appends without checking for an existing entry, so a device reported twice appears twice.
	 */
	public void updateList(final String name, final String uuid, final String macAddress) {
		ArrayList<String> item = new ArrayList<String>();
		item.add(name);
		item.add(uuid);
		item.add(macAddress);
		deviceList.add(item);
	}
	
	public String getUuid(final int position) {
		return (String)deviceList.get(position).get(1);
	}



	public String getAddress(final int position) {
		return (String)deviceList.get(position).get(2);
	}

	@Override
	public int getCount() {
		return deviceList.size();
	}
	
	@Override
	public Object getItem(final int position) {
		return deviceList.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		// Viewの設定
		View adapterView = convertView;
		// Reuses a recycled row when the ListView supplies one, and inflates the layout only when
		// none is available.
		if (adapterView == null) {
			adapterView = inflater.inflate(R.layout.rowdata, null);
		}

		// データの設定
		ArrayList<String> item = deviceList.get(position);
		
		TextView textView1 = (TextView)adapterView.findViewById(R.id.listText_1);
		textView1.setText(item.get(0));
		
		TextView textView2 = (TextView)adapterView.findViewById(R.id.listText_2);
		textView2.setText(item.get(1));
		
		TextView textView3 = (TextView)adapterView.findViewById(R.id.listText_3);
		textView3.setText(item.get(2));

		return adapterView;
	}

}
