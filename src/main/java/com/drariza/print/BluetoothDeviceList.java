package com.drariza.print;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drariza.cnetshopcashier.R;

import java.util.Set;

/**
 * This Activity appears as a dialog. It lists the paired devices. When a
 * device is chosen by the user, its name and MAC address are sent back to the
 * parent Activity in the result Intent.
 */
public class BluetoothDeviceList extends Activity {
	private BluetoothAdapter mBluetoothAdapter;
	private ArrayAdapter<String> mPairedDevicesArrayAdapter;
	private ListView lvPairedDevice = null;
	private TextView tvPairedDevice = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_bluetooth_list);
		// Back still closes it without a result, and the parent acts only on RESULT_OK.
		this.setFinishOnTouchOutside(false);

		setTitle(R.string.select_bluetooth_device);
		tvPairedDevice = (TextView) findViewById(R.id.tvPairedDevices);
		lvPairedDevice = (ListView) findViewById(R.id.lvPairedDevices);
		getDeviceList();
	}

	// The on-click listener for all devices in the ListViews
	private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
			// Cancel discovery because it's costly and we're about to connect
			mBluetoothAdapter.cancelDiscovery();

			// Get the device MAC address, which is the last 17 chars in the
			// View
			String info = ((TextView) v).getText().toString();
			// Rows are name + "\n" + a 17-character address. For example,
			// "Printer\n00:11:22:33:44:55" has length 25, giving name substring(0, 7) and address
			// substring(8). Rows of 17 characters or fewer are ignored and the dialog stays open.
			if (info.length() > 17) {
				String btname = info.substring(0, info.length() - 18);
				String btaddress = info.substring(info.length() - 17);
				// Create the result Intent and include the MAC address
				Intent intent = new Intent();
				intent.putExtra("btname", btname);
				intent.putExtra("btaddress", btaddress);
				// Set result and finish this Activity
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Make sure we're not doing discovery anymore
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.cancelDiscovery();
		}
	}

	/**
	 * Lists the paired devices of the BluetoothAdapter
	 */
	protected void getDeviceList() {
		// Initialize the array adapter for already paired devices
		mPairedDevicesArrayAdapter = new ArrayAdapter<String>(this,
				R.layout.bluetooth_device_name_item);

		// Find and set up the ListView for paired devices
		lvPairedDevice.setAdapter(mPairedDevicesArrayAdapter);
		lvPairedDevice.setOnItemClickListener(mDeviceClickListener);
		// Get a set of currently paired devices
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Assigned here; the click listener and onDestroy depend on it. Only already-paired
		// devices are listed.
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

		// If there are paired devices, add each one to the ArrayAdapter
		if (pairedDevices.size() > 0) {
			tvPairedDevice.setVisibility(View.VISIBLE);
			lvPairedDevice.setVisibility(View.VISIBLE);
			for (BluetoothDevice device : pairedDevices) {
				String btname = device.getName();
				String btaddress = device.getAddress();
				mPairedDevicesArrayAdapter.add(btname + "\n" + btaddress);
			}
		}
	}

}
