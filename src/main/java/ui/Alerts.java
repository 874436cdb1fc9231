/*
 * Shows a message dialog with one OK button that only closes it; cancelable decides whether back
 * dismisses it.
 */
package ui;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class Alerts {
    public static void showMessage(Context context, String message, boolean cancelable) {
        new AlertDialog.Builder(context).setMessage(message).setCancelable(cancelable).setPositiveButton(android.R.string.ok, null).show();
    }
}
