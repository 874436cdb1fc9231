/*
 * Application subclass giving all the code one private preferences file, "app", plus currency
 * formatting in the id-ID locale.
 */
package com.w38s;

import android.app.Application;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.Locale;
import java.util.Map;

public class App extends Application {
    public SharedPreferences getPreferences() {
        return getSharedPreferences("app", MODE_PRIVATE);
    }

    public void setLastUpdate(long lastUpdate) {
        getPreferences().edit().putLong("last_update", lastUpdate).apply();
    }

    /**
     * The id-ID locale groups thousands with dots, so 25000 gives "Rp 25.000".
     */
    public String formatCurrency(long amount) {
        return String.format(new Locale("id", "ID"), "Rp %,d", amount);
    }

    /**
     * Stored as one JSON object string, e.g. {"2":"Internet data"}.
     */
    public void setVoucherDescriptions(Map<String, String> voucherDescriptions) {
        getPreferences().edit().putString("voucher_descriptions", new JSONObject(voucherDescriptions).toString()).apply();
    }
}
