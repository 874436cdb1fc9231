/*
 * Transaction record parsed from a server JSON object; its toString is the label shown in the
 * transaction list.
 */
package models;

import org.json.JSONException;
import org.json.JSONObject;

public class Transaction {
    final int id;
    final int voucherId;
    final String destination;
    final String customerName;
    final long price;
    /**
     * paidAmount is the only mutable field; the rest is fixed at parse time.
     */
    long paidAmount;

    /**
     * Every key is required, and a missing or mistyped one throws JSONException, which the
     * activities turn into an error alert.
     */
    public Transaction(JSONObject json) throws JSONException {
        id = json.getInt("id");
        voucherId = json.getInt("voucher_id");
        destination = json.getString("destination");
        customerName = json.getString("customer_name");
        price = json.getLong("price");
        paidAmount = json.getLong("paid_amount");
    }

    @Override
    public String toString() {
        // For example, id 1 and destination "0899" give "#1 0899 " followed by the customer name.
        return "#" + id + " " + destination + " " + customerName;
    }

    public int getId() {
        return id;
    }

    public int getVoucherId() {
        return voucherId;
    }

    public String getDestination() {
        return destination;
    }

    public String getCustomerName() {
        return customerName;
    }

    public long getPrice() {
        return price;
    }

    public long getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(long paidAmount) {
        this.paidAmount = paidAmount;
    }
}
