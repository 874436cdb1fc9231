/*
 * Non-cancelable spinner dialog that shows itself on construction and stays until a caller
 * dismisses it.
 */
package dialogs;

import android.content.Context;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

public class LoadingDialog extends AlertDialog {
    public LoadingDialog(Context context) {
        super(context);
        setView(new ProgressBar(context));
        setCancelable(false);
        show();
    }
}
