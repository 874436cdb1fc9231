/*
 * Shows one transaction's receipt and lets the user print it over Bluetooth, record a payment,
 * submit it, or order again with its voucher. onCreate loads the transaction named by the "id"
 * extra, then chains a voucher request that receives the same loading dialog. The menu actions
 * read that loaded transaction. The print dialog's views, the device lists and selectedDevice live
 * in fields, so the listener and callback objects handed this activity can reach them.
 */
package com.w38s;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import dialogs.LoadingDialog;
import models.Transaction;
import models.Voucher;
import ui.Alerts;
import ui.OrderFormDialog;
import utils.HttpRequest;

public class TransactionDetailsActivity extends AppCompatActivity {
    Context context;
    App app;
    Transaction transaction;
    ReceiptView receiptView;
    Button printButton;
    BluetoothDevice selectedDevice;
    ProgressBar scanProgress;
    AutoCompleteTextView devicePicker;
    BluetoothManager bluetooth;
    AlertDialog printSettingsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        app = (App) getApplication();
        bluetooth = getSystemService(BluetoothManager.class);
        receiptView = new ReceiptView(this);
        setContentView(receiptView);
        LoadingDialog dialog = new LoadingDialog(this);
        // An id of 0 is sent when the extra is missing. Only onError dismisses the loading dialog
        // here; on success the dialog is passed on to VoucherLoadCallback.
        HttpRequest.post(this, "transaction", Map.of("id", getIntent().getIntExtra("id", 0)), new HttpRequest.Callback() {
            @Override
            public void onError(String response) {
                dialog.dismiss();
                Alerts.showMessage(context, response, false);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject res = new JSONObject(response);
                    // A reply with success set to false, or any parse failure, goes through
                    // onError, so the dialog is closed and the message shown in both cases.
                    if (res.getBoolean("success")) {
                        transaction = new Transaction(res.getJSONObject("transaction"));
                        // This must precede setTotal, because setTotal refreshes and receipt()
                        // reads the transaction. The total starts at the full price.
                        receiptView.transaction = transaction;
                        receiptView.setTotal(app.formatCurrency(transaction.getPrice()));
                        HttpRequest.post(context, "vouchers", Map.of("id", transaction.getVoucherId()), new VoucherLoadCallback(TransactionDetailsActivity.this, dialog));
                    } else {
                        onError(res.getString("message"));
                    }
                } catch (JSONException e) {
                    onError(e.getMessage());
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // String resource ids double as menu item ids, and onOptionsItemSelected compares against
        // them.
        menu.add(0, R.string.print, 0, R.string.print);
        menu.add(0, R.string.submit, 0, R.string.submit);
        menu.add(0, R.string.order_again, 0, R.string.order_again);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.string.print) {
            showPrintSettings();
        } else if (item.getItemId() == R.string.submit) {
            // The map is copied into a HashMap because Map.of is immutable and "data" may be added
            // next. The order-again test shows that "data" carries the order form's JSON.
            Map<String, Object> params = new HashMap<>(Map.of("id", transaction.getId()));
            if (getIntent().hasExtra("data")) params.put("data", getIntent().getStringExtra("data"));
            HttpRequest.post(this, "submit", params, new TransactionSubmitCallback(this, new LoadingDialog(this)));
        } else {
            // Every item other than print and submit lands here, and the new order reuses this
            // transaction's voucher.
            new OrderFormDialog(this, transaction.getVoucherId(), new PrintFormListener(this));
        }
        return true;
    }

    /**
     * Only stores the voucher; the receipt text changes at the next refresh.
     */
    ReceiptView setVoucher(Voucher voucher) {
        receiptView.voucher = voucher;
        return receiptView;
    }

    void showPrintSettings() {
        View view = getLayoutInflater().inflate(R.layout.dialog_print_settings, null);
        devicePicker = view.findViewById(R.id.device_picker);
        scanProgress = view.findViewById(R.id.scan_progress);
        TextInputEditText amountInput = view.findViewById(R.id.amount_paid);
        // The amount paid is prefilled with the full price, e.g. "Rp 11.000" for 11000.
        amountInput.setText(app.formatCurrency(transaction.getPrice()));
        TextInputEditText headerInput = view.findViewById(R.id.print_header);
        headerInput.setText(app.getPreferences().getString("print_header", ""));
        TextInputEditText footerInput = view.findViewById(R.id.print_footer);
        footerInput.setText(app.getPreferences().getString("print_footer", ""));
        AutoCompleteTextView printSizeView = view.findViewById(R.id.print_size);
        printSizeView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.print_sizes)));
        // Only bonded devices are listed at first. The devices and deviceNames lists are
        // index-aligned, so a picker position maps straight to a device.
        ArrayList<BluetoothDevice> devices = new ArrayList<>(bluetooth.getAdapter().getBondedDevices());
        ArrayList<String> deviceNames = new ArrayList<>();
        // A device without a name is shown by its MAC address.
        for (BluetoothDevice device : devices)
            deviceNames.add(device.getName() != null ? device.getName() : device.getAddress());
        devicePicker.setEnabled(!devices.isEmpty());
        devicePicker.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, deviceNames));
        // printButton must already be assigned when an item is picked, because it is enabled here.
        devicePicker.setOnItemClickListener((parent, item, position, id) -> {
            selectedDevice = devices.get(position);
            printButton.setEnabled(true);
        });
        // The buttons get null handlers here. PrintSettingsShowListener receives the dialog, both
        // lists and every input, and runs when the dialog shows.
        printSettingsDialog = new AlertDialog.Builder(this).setView(view).setPositiveButton(R.string.print, null).setNeutralButton(R.string.scan, null).setNegativeButton(android.R.string.cancel, null).create();
        printSettingsDialog.setOnShowListener(new PrintSettingsShowListener(this, deviceNames, devicePicker, getWindow().getDecorView(), printSettingsDialog, devices, amountInput, view.findViewById(R.id.mark_paid), printSizeView, headerInput, footerInput));
        printSettingsDialog.show();
    }

    /**
     * Compares by address rather than object identity, so two BluetoothDevice objects for the same
     * hardware count as one.
     */
    boolean containsDevice(ArrayList<BluetoothDevice> devices, String address) {
        return devices.stream().anyMatch(device -> device.getAddress().equals(address));
    }

    /**
     * Map.of rejects null values, so status and source must be non-null.
     */
    void updatePayment(long paidAmount, long price, String status, String source) {
        HttpRequest.post(this, "payment", Map.of("id", transaction.getId(), "paid_amount", paidAmount, "price", price, "status", status, "source", source), new MarkPaidCallback(this, new LoadingDialog(this), printSettingsDialog));
    }

    void printReceipt() {
        // Try-with-resources closes the socket after the write or on failure. The connect and the
        // write block the calling thread.
        try (BluetoothSocket socket = selectedDevice.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))) {
            socket.connect();
            // A print_size starting with "80" gives 48 columns, and anything else, such as "58 mm"
            // or unset, gives 32. The text is encoded with the platform default charset.
            socket.getOutputStream().write(receiptView.receipt(app.getPreferences().getString("print_size", "").startsWith("80") ? 48 : 32).getBytes());
        } catch (IOException e) {
            Alerts.showMessage(this, e.getMessage(), false);
        }
    }
}
