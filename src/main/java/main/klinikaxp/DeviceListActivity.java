/*
 * Lists the phone's bonded Bluetooth devices, one row each with the name over the address, and
 * hands the tapped device's address back to the caller before closing.
 */
package main.klinikaxp;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lista sparowanych urządzeń. Wybrane zwraca adres w "DeviceAddress" z RESULT_OK; Wstecz daje
 * RESULT_CANCELED.
 */
public class DeviceListActivity extends ListActivity {
	private ArrayList<BluetoothDevice> Devices;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The rows are built from this list in its own order, so a row's position is also the
		// device's index here.
		Devices = new ArrayList<BluetoothDevice>(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
		ArrayList<String> names = new ArrayList<String>();
		for (BluetoothDevice d : Devices)
			names.add(d.getName() + "\n" + d.getAddress());
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Devices.get(position) relies on there being exactly one row per device, in the same
		// order.
		setResult(RESULT_OK, new Intent().putExtra("DeviceAddress", Devices.get(position).getAddress()));
		finish();
	}
}
