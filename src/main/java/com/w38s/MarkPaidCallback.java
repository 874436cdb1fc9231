/*
 * Handles the server reply to a mark-as-paid request made from the transaction details screen.
 * Both paths first close the loading dialog. A reply whose "success" is true then closes the
 * requesting dialog, records the update time and shows a success toast. Any other reply, or error
 * text, is shown in an alert.
 */
package com.w38s;

import android.content.DialogInterface;
import android.widget.Toast;

import java.util.Objects;

import dialogs.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

import ui.Alerts;
import utils.HttpRequest;
import utils.StyledToast;

class MarkPaidCallback implements HttpRequest.Callback {
    final TransactionDetailsActivity activity;
    final LoadingDialog dialog;
    /**
     * This is the dialog that asked for the change; it stays open when the server refuses.
     */
    final DialogInterface dialogInterface;

    MarkPaidCallback(TransactionDetailsActivity context, LoadingDialog progressDialog, DialogInterface dialogInterface) {
        activity = context;
        dialog = progressDialog;
        this.dialogInterface = dialogInterface;
    }

    @Override
    public void onError(String response) {
        dialog.dismiss();
        Alerts.showMessage(activity.context, response,false);
    }

    @Override
    public void onSuccess(String response) {
        dialog.dismiss();
        try {
            JSONObject res = new JSONObject(response);
            if (res.getBoolean("success")) {
                dialogInterface.dismiss();
                // The time is stored in whole seconds, e.g. 12,345 ms becomes 12.
                activity.app.setLastUpdate(System.currentTimeMillis() / 1000L);
                StyledToast.make(activity.context, res.getString("message"), Toast.LENGTH_LONG, StyledToast.SUCCESS).show();
            } else {
                Alerts.showMessage(activity.context, res.getString("message"),false);
            }
        } catch (JSONException e) {
            // A JSONException comes from a body that does not parse or that lacks "success" or
            // "message"; its message is shown as is.
            Alerts.showMessage(activity.context, Objects.requireNonNull(e.getMessage()),false);
        }
    }
}
