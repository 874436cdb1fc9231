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

/**
 * Handles the reply to a transaction submit. The loading dialog is dismissed first on every path,
 * so it never stays open after a reply.
 */
class TransactionSubmitCallback implements HttpRequest.Callback {
    final TransactionDetailsActivity t;
    final LoadingDialog dialog;

    TransactionSubmitCallback(TransactionDetailsActivity context, LoadingDialog progressDialog) {
        t = context;
        dialog = progressDialog;
    }

    @Override
    public void onError(String response) {
        dialog.dismiss();
        Alerts.showMessage(t.context, response,false);
    }

    @Override
    public void onSuccess(String response) {
        dialog.dismiss();
        try {
            JSONObject res = new JSONObject(response);
            // A missing "success" or "message" key throws JSONException and is shown by the catch
            // alert. On success this screen is replaced by the transactions list.
            if (res.getBoolean("success")) {
                StyledToast.make(t.context, res.getString("message"), Toast.LENGTH_LONG, StyledToast.SUCCESS).show();
                t.startActivity(new Intent(t.context, TransactionsActivity.class));
                t.finish();
            }
            else {
                Alerts.showMessage(t.context, res.getString("message"),false);
            }
        } catch (JSONException e) {
            Alerts.showMessage(t.context, Objects.requireNonNull(e.getMessage()),false);
        }
    }
}
