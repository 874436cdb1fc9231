/*
 * Builds, without showing it, a toast whose view is a plain TextView with the message on the given
 * background colour; SUCCESS is one such colour.
 */
package utils;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

public class StyledToast {
    public static final int SUCCESS = 0xFFC8E6C9;

    public static Toast make(Context context, String message, int duration, int style) {
        Toast toast = Toast.makeText(context, message, duration);
        TextView view = new TextView(context);
        view.setText(message);
        view.setBackgroundColor(style);
        toast.setView(view);
        return toast;
    }
}
