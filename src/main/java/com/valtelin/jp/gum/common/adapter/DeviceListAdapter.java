/*
 * Keeps found devices as three-string rows appended by updateList and read back by index through
 * the getters. getView shows each row's name and UUID. resetList empties the list, and item ids
 * are positions.
 */
package com.valtelin.jp.gum.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtelin.jp.gum.common.R;

import java.util.ArrayList;

public class DeviceListAdapter extends BaseAdapter {
    private ArrayList<ArrayList<String>> deviceList =
            new ArrayList<ArrayList<String>>();
    // updateList()とget～で外部とやり取りするための配列
    // [0]はDevice名、[1]はUUID、[2]はデバイスのアドレスを格納

    private LayoutInflater inflater;

    public DeviceListAdapter(Context context) {
        inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    //リスト要素の更新．(一時的な)Adapterのデータは全てdeviceListに格納する．それを外(Activity)に渡す
    public void updateList(String deviceName, String uuid, String address) {
        // The add order matters, because getName, getUuid and getAddress read fixed indices 0, 1
        // and 2.
        ArrayList<String> list = new ArrayList<String>();
        list.add(deviceName);
        list.add(uuid);
        list.add(address);
        deviceList.add(list);
    }

    //リスト要素を外部へ渡す2つ目のソース
    public String getName(int i) {
        return deviceList.get(i).get(0);
    }

    //リスト要素を外部へ渡す3つ目のソース
    public String getUuid(int i) {
        return deviceList.get(i).get(1);
    }

    //リスト要素を外部へ渡す4つ目の．これでデバイスのアドレスが渡る
    public String getAddress(int i) {
        return deviceList.get(i).get(2);
    }

    @Override
    public int getCount() {
        return deviceList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the whole three-element row, not a single field.
        return deviceList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Reuses the recycled row when one is given and rewrites both texts on every call.
            view = inflater.inflate(R.layout.rowdata, null);
        }

        ArrayList<String> deviceInfo = deviceList.get(i);

        TextView textView= (TextView) view.findViewById(R.id.listText_1);
        // Only the name and the UUID are shown; the address is reachable only through getAddress.
        textView.setText(deviceInfo.get(0));
        textView = (TextView) view.findViewById(R.id.listText_2);
        textView.setText(deviceInfo.get(1));

        return view; //要素を返す
    }


    //配列(機器のリスト)のリセット
    public void resetList() {
        // Empties the list; getCount then returns 0 until updateList adds rows again.
        deviceList.clear();
        deviceList = new ArrayList<ArrayList<String>>();
    }
}
