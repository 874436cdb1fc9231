/*
 * Renders a transaction as a fixed-width receipt. It is built from the saved header, then label
 * and value rows, then the saved footer, and each part is cut into lines of the given width. The
 * screen always uses 32 columns, while printing passes its own width.
 */
package com.w38s;

import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;

import models.Transaction;
import models.Voucher;

public class ReceiptView extends AppCompatTextView {
    Transaction transaction;
    Voucher voucher;
    String total;

    public ReceiptView(Context context) {
        super(context);
    }

    public void setTotal(String total) {
        this.total = total;
        refresh();
    }

    /**
     * Reads transaction, so that field must be set before the first call.
     */
    public void refresh() {
        setText(receipt(32));
    }

    String receipt(int width) {
        App app = (App) getContext().getApplicationContext();
        String[] rows = {"Voucher", voucher != null ? voucher.getName() : "", "Destination", transaction.getDestination(), "Customer", transaction.getCustomerName(),
                "Price", app.formatCurrency(transaction.getPrice()), "Paid", app.formatCurrency(transaction.getPaidAmount()), "Total", total};
        StringBuilder receipt = new StringBuilder();
        fit(receipt, app.getPreferences().getString("print_header", ""), width);
        // Rows are read in label and value pairs, and the spaces between them make each row
        // exactly width long. For example, "Price" (5) and "Rp 25.000" (9) at width 32 get 18
        // spaces. A pair that is too long keeps one space, and fit then wraps it.
        for (int i = 0; i < rows.length; i += 2)
            fit(receipt, rows[i] + " ".repeat(Math.max(1, width - rows[i].length() - rows[i + 1].length())) + rows[i + 1], width);
        fit(receipt, app.getPreferences().getString("print_footer", ""), width);
        return receipt.toString();
    }

    /**
     * Cuts text into width-sized lines, each ending in a newline. Empty text adds nothing, and 70
     * characters at width 32 give lines of 32, 32 and 6.
     */
    static void fit(StringBuilder receipt, String text, int width) {
        for (int i = 0; i < text.length(); i += width)
            receipt.append(text, i, Math.min(text.length(), i + width)).append('\n');
    }
}
