/*
 * Connects the order form dialog to the transaction details screen. It prefills the destination
 * and customer name from the current transaction, hands submitted data back to the dialog and
 * shows errors in an alert. When a transaction is created, it replaces this screen with a details
 * screen for the new one.
 */
package com.w38s;

import android.content.Intent;

import com.google.android.material.textfield.TextInputEditText;

import java.util.Map;

import ui.OrderFormDialog;
import ui.Alerts;

class PrintFormListener implements OrderFormDialog.Listener {
    final TransactionDetailsActivity activity;

    @Override
    public void onTransactionCreated(int transactionID, String formData) {
        Intent intent = new Intent(activity.context, TransactionDetailsActivity.class);
        intent.putExtra("id", transactionID);
        // The "data" extra is added only when form data came back, so otherwise the new screen
        // finds it absent.
        if (formData != null) intent.putExtra("data", formData);
        activity.startActivity(intent);
        // Finishing here leaves only the new transaction's details open, not the old ones.
        activity.finish();
    }

    @Override
    public void onSubmit(OrderFormDialog dialog, Map formData) {
        // Submission is passed back unchanged to the dialog itself.
        dialog.submit(formData);
    }

    @Override
    public void fillDestination(TextInputEditText formEditText) {
        formEditText.setText(activity.transaction.getDestination());
    }

    @Override
    public void fillCustomerName(TextInputEditText formEditText) {
        formEditText.setText(activity.transaction.getCustomerName());
    }

    @Override
    public void onError(String errorMessage) {
        Alerts.showMessage(activity.context, errorMessage,false);
    }

    PrintFormListener(TransactionDetailsActivity transactionDetailsActivity) {
        activity = transactionDetailsActivity;
    }
}
