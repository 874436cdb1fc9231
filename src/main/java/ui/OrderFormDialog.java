/*
 * Order form for one voucher. The listener prefills the destination and customer name, and on
 * Submit it receives the entered values together with this object, so it can call submit().
 * submit() posts the order. On success it closes the form and reports the new transaction id with
 * the form data as a JSON string. On any failure the form stays open, so the user can try again.
 */
package ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.w38s.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import dialogs.LoadingDialog;
import utils.HttpRequest;

public class OrderFormDialog {
    public interface Listener {
        void onTransactionCreated(int transactionID, String formData);

        void onSubmit(OrderFormDialog dialog, Map formData);

        void fillDestination(TextInputEditText formEditText);

        void fillCustomerName(TextInputEditText formEditText);

        void onError(String errorMessage);
    }

    final Context context;
    final Listener listener;
    final AlertDialog dialog;

    public OrderFormDialog(Context context, int voucherId, Listener listener) {
        this.context = context;
        this.listener = listener;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_order_form, null);
        TextInputEditText destination = view.findViewById(R.id.destination);
        TextInputEditText customerName = view.findViewById(R.id.customer_name);
        listener.fillDestination(destination);
        listener.fillCustomerName(customerName);
        // show() returns the dialog, so it is already showing when its button is fetched below.
        dialog = new AlertDialog.Builder(context).setView(view).setPositiveButton(R.string.submit, null).setNegativeButton(android.R.string.cancel, null).show();
        // Replacing the button's click listener stops the dialog from closing on its own, so the
        // form stays open after each click. All values, the voucher id included, are sent as
        // strings.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(button -> listener.onSubmit(this,
                Map.of("voucher_id", String.valueOf(voucherId), "destination", String.valueOf(destination.getText()), "customer_name", String.valueOf(customerName.getText()))));
    }

    public void submit(Map<String, String> formData) {
        // Each call makes its own loading dialog. Both callbacks dismiss it first, before the
        // reply is parsed.
        LoadingDialog loadingDialog = new LoadingDialog(context);
        HttpRequest.post(context, "order", formData, new HttpRequest.Callback() {
            @Override
            public void onError(String response) {
                loadingDialog.dismiss();
                listener.onError(response);
            }

            @Override
            public void onSuccess(String response) {
                loadingDialog.dismiss();
                try {
                    JSONObject res = new JSONObject(response);
                    if (res.getBoolean("success")) {
                        dialog.dismiss();
                        // The same map that was posted is passed on as a JSON string.
                        listener.onTransactionCreated(res.getInt("id"), new JSONObject(formData).toString());
                    } else {
                        listener.onError(res.getString("message"));
                    }
                } catch (JSONException e) {
                    listener.onError(e.getMessage());
                }
            }
        });
    }
}
