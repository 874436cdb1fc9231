/*
 * Lists every transaction returned by the "transactions" request and opens
 * TransactionDetailsActivity for the one tapped. The request runs off the main thread, and the
 * adapter and click listener are attached only when the reply arrives. Until then the list stays
 * empty.
 */
package com.w38s;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

import models.Transaction;
import ui.Alerts;
import utils.HttpRequest;

public class TransactionsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        setContentView(listView);
        // No success flag is checked here. A reply without "results", or with a malformed entry,
        // throws JSONException, and its message is shown instead.
        HttpRequest.post(this, "transactions", Map.of(), new HttpRequest.Callback() {
            @Override
            public void onError(String response) {
                Alerts.showMessage(TransactionsActivity.this, response, false);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONArray results = new JSONObject(response).getJSONArray("results");
                    ArrayList<Transaction> transactions = new ArrayList<>();
                    for (int i = 0; i < results.length(); i++)
                        transactions.add(new Transaction(results.getJSONObject(i)));
                    // Each row shows Transaction.toString, i.e. "#id destination customer".
                    listView.setAdapter(new ArrayAdapter<>(TransactionsActivity.this, android.R.layout.simple_list_item_1, transactions));
                    // The list position indexes transactions directly. Only the id is passed on,
                    // so the details screen fetches the record again.
                    listView.setOnItemClickListener((parent, view, position, id) -> startActivity(new Intent(TransactionsActivity.this, TransactionDetailsActivity.class).putExtra("id", transactions.get(position).getId())));
                } catch (JSONException e) {
                    onError(e.getMessage());
                }
            }
        });
    }
}
