/*
 * Handles the server reply that lists vouchers by id for the transaction details screen. The reply
 * must carry a true "success" flag both at the top level and inside "vouchers_by_id". The result
 * whose id equals the transaction's voucher id becomes the activity's voucher and triggers
 * refresh. Every description found is passed to the app keyed by id as a string.
 */
package com.w38s;

import models.Voucher;

import utils.HttpRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import dialogs.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ui.Alerts;

class VoucherLoadCallback implements HttpRequest.Callback {
    final TransactionDetailsActivity activity;
    final LoadingDialog dialog;

    VoucherLoadCallback(TransactionDetailsActivity context, LoadingDialog progressDialog) {
        activity = context;
        dialog = progressDialog;
    }

    @Override
    public void onError(String response) {
        // A failed request only closes the loading dialog; no message is shown.
        dialog.dismiss();
    }

    @Override
    public void onSuccess(String response) {
        dialog.dismiss();
        try {
            JSONObject res = new JSONObject(response);
            if (res.getBoolean("success")) {
                if (res.getJSONObject("vouchers_by_id").getBoolean("success")) {
                    JSONArray vouchersResponse = res.getJSONObject("vouchers_by_id").getJSONArray("results");
                    // For example, results [{id:5, description:"A"}, {id:7}] give the map
                    // {"5":"A"}, since id 7 has no description.
                    Map<String, String> downloadedVoucherDescriptions = new HashMap<>();
                    for (int i = 0; i < vouchersResponse.length(); i++) {
                        JSONObject jsonObject = vouchersResponse.getJSONObject(i);
                        // Each result needs an integer "id". If one lacks it, getInt throws, the
                        // loop stops, and no descriptions from this reply are stored.
                        if (activity.transaction.getVoucherId() == jsonObject.getInt("id")) {
                            activity.setVoucher(Voucher.fromJson(activity.context, jsonObject)).refresh();
                        }
                        if (jsonObject.has("description"))
                            downloadedVoucherDescriptions.put(String.valueOf(jsonObject.getInt("id")), jsonObject.getString("description"));
                    }
                    // setVoucherDescriptions is called only when at least one description came
                    // back.
                    if (!downloadedVoucherDescriptions.isEmpty())
                        activity.app.setVoucherDescriptions(downloadedVoucherDescriptions);
                } else
                    Alerts.showMessage(activity.context, res.getJSONObject("vouchers_by_id").getString("message"),false);
            } else {
                // When the top-level flag is false, the top-level message is shown; otherwise a
                // false inner flag shows the inner message.
                Alerts.showMessage(activity.context, res.getString("message"),false);
            }
        } catch (JSONException e) {
            Alerts.showMessage(activity.context, Objects.requireNonNull(e.getMessage()),false);
        }
    }
}
