/*
 * Starts a Bluetooth scan when the print dialog's scan button is clicked. Each click registers a
 * fresh BluetoothDiscoveryReceiver on the activity for the found, started and finished broadcasts,
 * then asks the adapter to scan.
 */
package com.w38s;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;

class DiscoverClickListener implements View.OnClickListener {
    final PrintSettingsShowListener printSettings;
    final Button discoverButton;

    DiscoverClickListener(PrintSettingsShowListener printSettingsShowListener, Button button) {
        printSettings = printSettingsShowListener;
        discoverButton = button;
    }

    @Override
    public void onClick(View view) {
        BluetoothDiscoveryReceiver bluetoothDiscoveryReceiver = new BluetoothDiscoveryReceiver(this);
        IntentFilter bluetoothIntentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        bluetoothIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        bluetoothIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Registering before the scan starts means the started broadcast is not missed.
        printSettings.detailsActivity.registerReceiver(bluetoothDiscoveryReceiver, bluetoothIntentFilter);
        // Restart a discovery that is already running
        if (printSettings.detailsActivity.bluetooth.getAdapter().isDiscovering()) bluetoothDiscoveryReceiver.restarting = printSettings.detailsActivity.bluetooth.getAdapter().cancelDiscovery();
        // If the scan cannot start, no finished broadcast will come to unregister the receiver, so
        // it is removed here.
        if (!printSettings.detailsActivity.bluetooth.getAdapter().startDiscovery()) printSettings.detailsActivity.unregisterReceiver(bluetoothDiscoveryReceiver);
    }
}
