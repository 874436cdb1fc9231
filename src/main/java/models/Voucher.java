/*
 * Voucher holding only a name read from the "name" key; a missing key throws JSONException.
 */
package models;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class Voucher {
    String name;

    public static Voucher fromJson(Context context, JSONObject json) throws JSONException {
        Voucher voucher = new Voucher();
        voucher.name = json.getString("name");
        return voucher;
    }

    public String getName() {
        return name;
    }
}
