/*
 * End-to-end Robolectric tests that drive the activities against a stub HTTP server started for
 * each test. startServer saves the server's port as server_url. await and open bridge the
 * background request threads by polling while running the main looper, where replies arrive. The
 * tests cover listing and opening transactions, failed callback replies, Bluetooth discovery with
 * printing and payment, and ordering again.
 */
package com.w38s;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.*;
import android.content.Intent;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;
import java.util.function.BooleanSupplier;

import dialogs.LoadingDialog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    Process server;
    App app;
    Intent first;

    @Before
    public void startServer() throws Exception {
        // Port argument 0 is passed, and the actual port is read from the first line of output.
        server = new ProcessBuilder("python3", "stubs/server.py", "0").start();
        app = (App) RuntimeEnvironment.getApplication();
        // The trailing "/" is needed because HttpRequest appends the path directly.
        app.getPreferences().edit().putString("server_url", "http://127.0.0.1:" + new Scanner(server.getInputStream()).nextLine() + "/").apply();
        first = new Intent(app, TransactionDetailsActivity.class).putExtra("id", 1);
    }

    @After
    public void stopServer() {
        server.destroy();
    }

    /**
     * Polls at most 500 times with 10 ms sleeps, about 5 s, and idles the main looper each time so
     * posted callbacks run. The test fails if the condition is still false at the end.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Text of the latest dialog's message view, or null when that dialog has none.
     */
    static String alert() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /**
     * setup returns before any reply arrives, so the test waits until the receipt view holds a
     * voucher.
     */
    TransactionDetailsActivity open(Intent intent) throws InterruptedException {
        TransactionDetailsActivity activity = Robolectric.buildActivity(TransactionDetailsActivity.class, intent).setup().get();
        await(() -> activity.receiptView.voucher != null);
        return activity;
    }

    @Test
    public void opensATransactionFromTheList() throws Exception {
        TransactionsActivity list = Robolectric.setupActivity(TransactionsActivity.class);
        ListView view = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        // The stub returns two transactions, and position 1 opens the second.
        await(() -> view.getCount() == 2);
        shadowOf(view).performItemClick(1);
        TransactionDetailsActivity activity = open(shadowOf(list).getNextStartedActivity());
        assertTrue(activity.receiptView.getText().toString().matches("Voucher +Data 5 GB\nDestination +085711112222\nCustomer +Sari\nPrice +Rp 25.000\n(.+\n)+"));
        // Opening a transaction also stores voucher descriptions keyed by voucher id.
        assertEquals("{\"2\":\"Internet data\"}", app.getPreferences().getString("voucher_descriptions", null));
        shadowOf(activity).clickMenuItem(R.string.submit);
        // Resubmitting shows the server's message and leaves the activity open.
        await(() -> "Transaction already submitted".equals(alert()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void callbacksShowFailedReplies() throws Exception {
        TransactionDetailsActivity activity = open(first);
        LoadingDialog loading = new LoadingDialog(activity);
        new MarkPaidCallback(activity, loading, null).onSuccess("{\"success\":false,\"message\":\"Refused\"}");
        assertEquals("Refused", alert());
        // "{}" has no success key, so the org.json error text is shown.
        new TransactionSubmitCallback(activity, loading).onSuccess("{}");
        assertEquals("No value for success", alert());
        new VoucherLoadCallback(activity, loading).onSuccess("{\"success\":false,\"message\":\"Expired\"}");
        assertEquals("Expired", alert());
        new VoucherLoadCallback(activity, loading).onSuccess("{\"success\":true,\"vouchers_by_id\":{\"success\":false,\"message\":\"None\"}}");
        assertEquals("None", alert());
    }

    @Test
    public void findsPrintersThenPrintsAndMarksPaid() throws Exception {
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setBondedDevices(Set.of(adapter.getRemoteDevice("00:00:00:00:00:01"), adapter.getRemoteDevice("00:00:00:00:00:02")));
        TransactionDetailsActivity activity = open(first);
        shadowOf(activity).clickMenuItem(R.string.print);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View scan = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        // Two scan clicks and an early finished broadcast must still leave scanning shown once the
        // started broadcast arrives.
        scan.performClick();
        scan.performClick();
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        ShadowLooper.idleMainLooper();
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        ShadowLooper.idleMainLooper();
        assertTrue(adapter.isDiscovering() && !scan.isEnabled() && activity.scanProgress.getVisibility() == View.VISIBLE);
        BluetoothDevice named = adapter.getRemoteDevice("00:00:00:00:00:03");
        shadowOf(named).setName("Printer");
        BluetoothDevice unnamed = adapter.getRemoteDevice("00:00:00:00:00:04");
        // named is sent twice, yet four entries result: two bonded, plus named and unnamed once
        // each.
        for (BluetoothDevice device : new BluetoothDevice[] {named, unnamed, named})
            activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        ShadowLooper.idleMainLooper();
        assertEquals(4, activity.devicePicker.getAdapter().getCount());
        assertEquals("Printer 00:00:00:00:00:04", activity.devicePicker.getAdapter().getItem(2) + " " + activity.devicePicker.getAdapter().getItem(3));
        assertTrue(scan.isEnabled() && activity.scanProgress.getVisibility() == View.GONE);
        // Finishing discovery re-enables scan, hides the progress bar and unregisters the
        // ACTION_FOUND receiver.
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(BluetoothDevice.ACTION_FOUND)));
        activity.devicePicker.getOnItemClickListener().onItemClick(null, null, 3, 3);
        assertTrue(activity.selectedDevice == unnamed && activity.printButton.isEnabled());

        ((TextView) dialog.findViewById(R.id.amount_paid)).setText("Rp 15.000");
        dialog.findViewById(R.id.mark_paid).performClick();
        ((TextView) dialog.findViewById(R.id.print_size)).setText("58 mm");
        ((TextView) dialog.findViewById(R.id.print_header)).setText("H".repeat(181));
        ((TextView) dialog.findViewById(R.id.print_footer)).setText("F".repeat(361));
        // The header and footer are expected to be saved cut to 180 and 360 characters.
        activity.printButton.performClick();
        assertEquals("H".repeat(180) + "F".repeat(360) + "58 mm", app.getPreferences().getString("print_header", null)
                + app.getPreferences().getString("print_footer", null) + app.getPreferences().getString("print_size", null));
        var sink = shadowOf(unnamed.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
        String receipt = new String(sink.readNBytes(sink.available()));
        // "58 mm" means 32 columns, so the header opens with a full 32-character line. The 360 F's
        // make 11 lines of 32 plus one of 8.
        assertTrue(receipt.startsWith("H".repeat(32) + "\n") && receipt.endsWith("\n" + "F".repeat(8) + "\n"));
        assertTrue(receipt.matches("(?s).*\nCustomer +Budi\nPrice +Rp 11.000\nPaid +Rp 15.000\n.*"));
        // last_update turning nonzero marks the end of the payment request.
        await(() -> app.getPreferences().getLong("last_update", 0) > 0);
        assertTrue(open(first).receiptView.getText().toString().matches("(?s).*Paid +Rp 15.000\n.*"));
        dialog.show();
        ((TextView) dialog.findViewById(R.id.amount_paid)).setText("Rp");
        // With a bare "Rp" amount, exactly three LoadingDialogs must have been shown in total.
        activity.printButton.performClick();
        assertEquals(3, ShadowDialog.getShownDialogs().stream().filter(shown -> shown instanceof LoadingDialog).count());
    }

    @Test
    public void ordersAgainAndSubmitsTheNewTransaction() throws Exception {
        TransactionDetailsActivity activity = open(first);
        shadowOf(activity).clickMenuItem(R.string.order_again);
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView destination = form.findViewById(R.id.destination);
        assertEquals("081234567890 Budi", destination.getText() + " " + ((TextView) form.findViewById(R.id.customer_name)).getText());
        destination.setText("");
        // An empty destination must show the error alert and keep the form open.
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "Destination is required".equals(alert()));
        destination.setText("0899");
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A successful order finishes this activity and starts a details screen carrying the form
        // data.
        await(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(next.getStringExtra("data").contains("\"destination\":\"0899\""));
        TransactionDetailsActivity created = open(next);
        shadowOf(created).clickMenuItem(R.string.submit);
        // Submitting shows a toast, finishes, and opens TransactionsActivity.
        await(created::isFinishing);
        assertEquals("Transaction submitted", ShadowToast.getTextOfLatestToast());
        assertEquals(TransactionsActivity.class.getName(), shadowOf(created).getNextStartedActivity().getComponent().getClassName());
    }
}
