/*
 * Sets up the print settings dialog once it is shown and saves its inputs when the user prints.
 * onShow caps the device dropdown height, attaches a DiscoverClickListener to the neutral button,
 * and attaches a save-then-print handler to the positive button, which starts disabled when the
 * activity has no selected device. The fields are shared with DiscoverClickListener and
 * BluetoothDiscoveryReceiver, which append found devices to devices and deviceNames and rebuild
 * deviceDropdown. Saving updates the transaction's payment, stores print size, header and footer
 * in the app preferences, and then calls printReceipt.
 */
package com.w38s;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

class PrintSettingsShowListener implements DialogInterface.OnShowListener {
    final TransactionDetailsActivity detailsActivity;
    /**
     * These are the labels shown in deviceDropdown; the discovery receiver keeps them in step with
     * devices.
     */
    final ArrayList deviceNames;
    final AutoCompleteTextView deviceDropdown;
    /**
     * The dropdown height is set from this view, at half its height.
     */
    final View anchor;
    final AlertDialog dialog;
    final ArrayList devices;
    final TextInputEditText amountInput;
    final MaterialCheckBox markPaidCheckBox;
    final AutoCompleteTextView printSizeView;
    final TextInputEditText headerInput;
    final TextInputEditText footerInput;

    private void savePrintSettings(AlertDialog dialog, TextInputEditText amountInput, MaterialCheckBox markPaidCheckBox, AutoCompleteTextView printSizeView, TextInputEditText headerInput, TextInputEditText footerInput, View view) {
        dialog.dismiss();
        // Non-digits are stripped, so "15.000" becomes "15000" and parses to 15000. An empty or
        // digit-free field gives "", which skips every payment update below.
        String amountDigits = amountInput.getText() != null ? amountInput.getText().toString().replaceAll("\\D", "") : "";
        if (!amountDigits.isEmpty()) {
            long amountPaid = Long.parseLong(amountDigits);
            if (markPaidCheckBox.isChecked()) {
                // With the box checked, the activity records the payment against the transaction's
                // price, with the fixed "lunas" and "print" arguments passed as they stand.
                detailsActivity.updatePayment(amountPaid, detailsActivity.transaction.getPrice(), "lunas", "print");
            }
            // The paid amount is stored on the transaction whether or not the box is checked.
            detailsActivity.transaction.setPaidAmount(amountPaid);
            // The receipt total is refreshed only when a receipt view exists.
            if (detailsActivity.receiptView != null)
                detailsActivity.receiptView.setTotal(detailsActivity.app.formatCurrency(detailsActivity.transaction.getPrice()));
        }
        // Print size is saved on every print, even when the amount field is empty.
        detailsActivity.app.getPreferences().edit().putString("print_size", printSizeView.getText().toString()).apply();

        // Header is limited to 180 characters
        if (headerInput.getText() != null && !headerInput.getText().toString().isEmpty()) {
            // For example, a 200-character header keeps its first 180 characters. An empty header
            // field skips this block, so the stored header is left as it was.
            String text = (headerInput.getText().length() > 180) ? headerInput.getText().toString().substring(0, 180) : headerInput.getText().toString();
            if (!text.isEmpty())
                detailsActivity.app.getPreferences().edit().putString("print_header", text).apply();
            else
                detailsActivity.app.getPreferences().edit().remove("print_header").apply();
        }

        // Footer is limited to 360 characters
        if (footerInput.getText() != null && !footerInput.getText().toString().isEmpty()) {
            // For example, a 400-character footer keeps its first 360 characters. An empty footer
            // field leaves the stored footer as it was.
            String text = (footerInput.getText().length() > 360) ? footerInput.getText().toString().substring(0, 360) : footerInput.getText().toString();
            if (!text.isEmpty())
                detailsActivity.app.getPreferences().edit().putString("print_footer", text).apply();
            else
                detailsActivity.app.getPreferences().edit().remove("print_footer").apply();
        }
        // Printing runs only after every preference edit above is applied; apply updates the
        // in-memory preferences at once.
        detailsActivity.printReceipt();
    }

    PrintSettingsShowListener(TransactionDetailsActivity transactionDetailsActivity, ArrayList names, AutoCompleteTextView dropdown, View view, AlertDialog alertDialog, ArrayList bluetoothDevices, TextInputEditText amountPaidInput, MaterialCheckBox markPaidCheckBox, AutoCompleteTextView printSizeView, TextInputEditText headerTextInput, TextInputEditText footerTextInput) {
        detailsActivity = transactionDetailsActivity;
        deviceNames = names;
        deviceDropdown = dropdown;
        anchor = view;
        dialog = alertDialog;
        devices = bluetoothDevices;
        amountInput = amountPaidInput;
        this.markPaidCheckBox = markPaidCheckBox;
        this.printSizeView = printSizeView;
        headerInput = headerTextInput;
        footerInput = footerTextInput;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // With three or fewer names the dropdown keeps its default height; with more, it is
        // limited to half the anchor's height.
        if (deviceNames.size() > 3)
            deviceDropdown.setDropDownHeight((int) new BigDecimal(String.valueOf(anchor.getHeight() / 2.0)).setScale(2, RoundingMode.HALF_UP).doubleValue());

        // The buttons are fetched here because an AlertDialog's buttons exist only once it is
        // shown.
        Button scanBluetoothButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        // Because this listener replaces the default one, clicking scan does not close the dialog.
        scanBluetoothButton.setOnClickListener(new DiscoverClickListener(this, scanBluetoothButton));

        // The print button is kept on the activity and starts disabled until a device is selected.
        detailsActivity.printButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (detailsActivity.selectedDevice == null)
            detailsActivity.printButton.setEnabled(false);
        // This listener replaces the default dismiss-on-click, which is why savePrintSettings
        // dismisses the dialog itself before saving.
        detailsActivity.printButton.setOnClickListener(view -> savePrintSettings(dialog, amountInput, markPaidCheckBox, printSizeView, headerInput, footerInput, view));
    }
}
