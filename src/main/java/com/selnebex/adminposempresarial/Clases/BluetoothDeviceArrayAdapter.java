/*
 * Lists Bluetooth devices for an AdapterView, each row showing the name above the hardware
 * address. It keeps its own reference to the device list and overrides count and item lookup to
 * read that list, treating a null list as empty. Each getView call inflates a fresh row and never
 * reuses convertView.
 */
package com.selnebex.adminposempresarial.Clases;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class BluetoothDeviceArrayAdapter extends ArrayAdapter {
    private List<BluetoothDevice> deviceList;
    private Context context;

    /**
     * textViewResourceId goes only to the superclass; getView ignores it and always uses the
     * platform two-line layout.
     */
    public BluetoothDeviceArrayAdapter(Context context, int textViewResourceId,
                                 List<BluetoothDevice> deviceList) {
        super(context, textViewResourceId, deviceList);
        this.deviceList = deviceList;
        this.context = context;
    }

    @Override
    public int getCount() {
        if (deviceList != null) {
            return deviceList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int index) {
        // A null list yields null here, matching getCount's 0 for the same case.
        if (deviceList == null) {
            return null;
        }
        return deviceList.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = null;
        if (deviceList != null && context != null) {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService
                            (Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
            TextView tv_name = rowView.findViewById(android.R.id.text1);
            TextView tv_address = rowView.findViewById(android.R.id.text2);
            // Goes through the overridden getItem, so a null entry in the list shows ERROR with a
            // blank address line.
            BluetoothDevice device = (BluetoothDevice) getItem(position);
            if (device != null) {
                tv_name.setText(device.getName());
                tv_address.setText(device.getAddress());
            } else {
                tv_name.setText("ERROR");
            }
        }
        // Null only when the list or context is null; with a null list getCount is 0, so in
        // practice this path needs a null context.
        return rowView;
    }

}
