/*
 * Tracks one Bluetooth scan started from the print settings dialog and adds each newly found
 * device to the dialog's device dropdown. DiscoverClickListener creates and registers it, and the
 * receiver reaches the dialog's lists and views through that listener's printSettings and the
 * activity. A started broadcast disables the scan button and shows the progress view. Found
 * devices are appended, and the finished broadcast reverses the UI and normally unregisters the
 * receiver.
 */
package com.w38s;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;

import java.math.BigDecimal;
import java.math.RoundingMode;

class BluetoothDiscoveryReceiver extends BroadcastReceiver {
    final DiscoverClickListener listener;
    // A cancelled discovery's DISCOVERY_FINISHED comes first
    boolean restarting;

    BluetoothDiscoveryReceiver(DiscoverClickListener discoverClickListener) {
        listener = discoverClickListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with no action are ignored.
        if (intent.getAction() != null) {
            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(intent.getAction())) {
                listener.discoverButton.setEnabled(false);
                listener.printSettings.detailsActivity.scanProgress.setVisibility(View.VISIBLE);
            }
            else if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Only add devices that are not listed yet
                if (device != null && !listener.printSettings.detailsActivity.containsDevice(listener.printSettings.devices, device.getAddress())) {
                    listener.printSettings.detailsActivity.devicePicker.setEnabled(true);
                    // devices and deviceNames are appended together, so the name at an index
                    // labels the device at the same index; a device with no name is labelled by
                    // its address.
                    listener.printSettings.devices.add(device);
                    listener.printSettings.deviceNames.add(device.getName() != null ? device.getName() : device.getAddress());
                    // A new adapter is built on each find so the dropdown shows the updated name
                    // list.
                    listener.printSettings.deviceDropdown.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, listener.printSettings.deviceNames));
                    // The height is half the anchor's height, rounded to two decimals and then
                    // truncated by the cast: an anchor 701 px high gives 350.5, so 350.
                    if (!listener.printSettings.deviceNames.isEmpty()) listener.printSettings.deviceDropdown.setDropDownHeight((int) new BigDecimal(String.valueOf(listener.printSettings.anchor.getHeight() / 2.0)).setScale(2, RoundingMode.HALF_UP).doubleValue());
                }
            }
            else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                listener.printSettings.detailsActivity.scanProgress.setVisibility(View.GONE);
                listener.discoverButton.setEnabled(true);
                // The flag is cleared so that only one finished broadcast is skipped; the next one
                // unregisters the receiver.
                if (restarting) restarting = false;
                else listener.printSettings.detailsActivity.unregisterReceiver(this);
            }
        }
    }
}
