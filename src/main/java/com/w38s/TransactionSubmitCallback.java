/*
 * Handles the server reply to submitting a transaction from the details screen. The loading dialog
 * is closed first. A reply whose "success" is true shows its message as a toast and moves to the
 * transactions list. A false flag, a request error or malformed JSON shows the message in an alert
 * and keeps this screen open.
 */
package com.w38s;

import android.content.Intent;
import android.widget.Toast;

import java.util.Objects;

import dialogs.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

import ui.Alerts;
import utils.HttpRequest;
import utils.StyledToast;

class TransactionSubmitCallback implements HttpRequest.Callback {
    final TransactionDetailsActivity activity;
    final LoadingDialog dialog;

    TransactionSubmitCallback(TransactionDetailsActivity context, LoadingDialog progressDialog) {
        activity = context;
        dialog = progressDialog;
    }

    @Override
    public void onError(String response) {
        dialog.dismiss();
        // The raw error response is shown as the alert text.
        Alerts.showMessage(activity.context, response,false);
    }

    @Override
    public void onSuccess(String response) {
        dialog.dismiss();
        try {
            JSONObject res = new JSONObject(response);
            if (res.getBoolean("success")) {
                StyledToast.make(activity.context, res.getString("message"), Toast.LENGTH_LONG, StyledToast.SUCCESS).show();
                activity.startActivity(new Intent(activity.context, TransactionsActivity.class));
                // Finishing after starting the list means the user cannot go back to the submitted
                // details screen.
                activity.finish();
            }
            else {
                Alerts.showMessage(activity.context, res.getString("message"),false);
            }
        } catch (JSONException e) {
            // This catches bodies that do not parse or that lack "success" or "message".
            Alerts.showMessage(activity.context, Objects.requireNonNull(e.getMessage()),false);
        }
    }
}
