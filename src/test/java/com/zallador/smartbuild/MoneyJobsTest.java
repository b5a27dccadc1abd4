/*
 * Drives the expense and client-payment screens end to end under Robolectric against the stub
 * server, checking both what the screens show and what lands in the server's store. Setup logs in
 * as staff and installs a camera app before each test. Small helpers seed bills and transactions
 * straight into the store, open each activity with its intent extras, and wait for a bottom
 * sheet's spinner adapter before typing into it. Tests follow the screen's own order: open the
 * sheet, fill it in and submit, await the toast, then read rows and totals. The private hold
 * method swaps a stub route for one that blocks on a latch, so a test can act while a reply is
 * still pending.
 */
package com.zallador.smartbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.zallador.smartbuild.stubserver.Handler;
import com.zallador.smartbuild.stubserver.Store;
import com.zallador.smartbuild.stubserver.StubServer;
import com.zallador.smartbuild.ui.clientpayments.ClientPaymentActivity;
import com.zallador.smartbuild.ui.expense.ExpenseActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** J36 expenses (work and office) and J37 client payments. */
public class MoneyJobsTest extends JobTestBase {
    /**
     * The application that builds the intents, is granted or denied permissions, and owns the
     * pictures folder the camera test writes into.
     */
    private Application app;

    /** Staff of project 1 on a phone with camera and storage allowed and a camera app. */
    @Before
    public void phone() throws Exception {
        loginAsStaff();
        app = RuntimeEnvironment.getApplication();
        cameraApp();
    }

    // ---- helpers ----

    RecyclerView rows(Activity a, int id, int n) {
        // Passes the activity's decor view to the view-based overload, so each screen is searched
        // from its root for the list with this id and the expected row count n.
        return rows(a.getWindow().getDecorView(), id, n);
    }

    /** Opens a row's more menu; the popup is returned for its items. */
    static PopupMenu more(View row) {
        // The click goes to this row's own iv_more view, so the latest shadow popup, read straight
        // after, is that row's menu.
        row.findViewById(R.id.iv_more).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    /** The bottom sheet with this tag once its dropdown lists have loaded. */
    View sheet(FragmentActivity a, String tag, int spinnerId) {
        // A one-slot array lets the lambda hand the found view back, since a captured local must
        // be effectively final.
        View[] v = new View[1];
        waitUntil(() -> {
            settle();
            Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
            // A fragment that is being removed still answers findFragmentByTag, so it is skipped
            // here; otherwise a closing sheet from an earlier step could be returned in place of
            // the new one.
            v[0] = f == null || f.isRemoving() ? null : f.getView();
            // A non-null adapter on the given spinner marks a sheet whose list is in place and
            // ready for select.
            return v[0] != null && ((Spinner) v[0].findViewById(spinnerId)).getAdapter() != null;
        });
        return v[0];
    }

    /**
     * Polls, calling settle each time, until no fragment holds the tag, so the next add or edit
     * opens a fresh sheet rather than finding the old one.
     */
    void sheetClosed(FragmentActivity a, String tag) {
        waitUntil(() -> {
            settle();
            return a.getSupportFragmentManager().findFragmentByTag(tag) == null;
        });
    }

    ExpenseActivity expenses(String type, String projectId) {
        // expenseType decides which list and toolbar title the screen shows, as the work and
        // office tests check.
        Intent i = new Intent(app, ExpenseActivity.class).putExtra("expenseType", type);
        // A null project leaves the extra out entirely. The office test passes an empty string
        // instead, and its stored bill then carries an empty work_id.
        if (projectId != null) {
            i.putExtra("projectID", projectId);
        }
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(ExpenseActivity.class, i).setup().get();
    }

    View expenseSheet(ExpenseActivity a) {
        return sheet(a, "ExpenseBSFragment", R.id.spn_account);
    }

    /** A stored expense bill of head 1, without payments. */
    JsonObject bill(String workId, String type, String date, String payable) {
        // Fields go straight into the store's bills table without passing through the app. bill_no
        // is built from the date, so bills on different dates get different numbers.
        JsonObject b = new JsonObject();
        b.addProperty("bill_type", "expense");
        b.addProperty("expense_type", type);
        b.addProperty("work_id", workId);
        b.addProperty("expense_head", "1");
        b.addProperty("bill_no", "F-" + date);
        b.addProperty("bill_date", date);
        b.addProperty("payable_amount", payable);
        b.addProperty("bill_attachment", "");
        b.addProperty("created_by", "2");
        b.addProperty("entry_approval_status", "1");
        // insert is given bill_id as the key field, and the returned object is what a caller may
        // read back.
        return server.store().insert("bills", "bill_id", b);
    }

    /**
     * Payments made against expense bills, in store order; the work test reads the second one as
     * the payment made from the sheet.
     */
    List<JsonObject> expensePayments() {
        return server.store().where("transactions", "tr_type", "expense_bill_transaction");
    }

    /** Fills a new expense: head, bill no, bill date, payable, paid, paid date, account, mode. */
    void fillExpense(View s, String head, String payable, String paid) {
        ((AutoCompleteTextView) s.findViewById(R.id.expense_head_dropdown)).setText(head, false);
        // The head above was set with filtering off, so no suggestion popup opens over the sheet
        // while the other fields are typed.
        type(s, R.id.et_bill_no, "DB-7");
        // pickDate takes day, month and year, so this is 8 December 2026, which the work test
        // later reads back as 08-12-2026.
        pickDate(s.findViewById(R.id.tv_bill_date), 8, 12, 2026);
        type(s, R.id.et_bill_payable_amount, payable);
        type(s, R.id.et_paid_amount, paid);
        type(s, R.id.et_consignee_name, "Bharat Fuels");
        // The paid date falls a day after the bill date.
        pickDate(s.findViewById(R.id.tv_paid_date), 9, 12, 2026);
        // Both spinners must already hold their lists, which is why callers take the sheet from
        // sheet().
        select(s.findViewById(R.id.spn_account), "Cash in hand");
        select(s.findViewById(R.id.spn_payment_mode), "Cash");
    }

    ClientPaymentActivity clientPayments() {
        return Robolectric.buildActivity(ClientPaymentActivity.class, new Intent(app, ClientPaymentActivity.class)).setup().get();
    }

    View paymentSheet(ClientPaymentActivity a) {
        // Readiness is judged by the credit account spinner, the one the
        // clientPaymentMistakesAreRefused test leaves without accounts.
        return sheet(a, "ClientPaymentBSFragment", R.id.spn_credit_acc);
    }

    List<JsonObject> clientPaymentRows() {
        return server.store().where("transactions", "tr_type", "client_payment_transaction");
    }

    /**
     * Seeds a client payment on project 1, credited to account 2, so the list screen has rows
     * without going through the sheet.
     */
    JsonObject clientPayment(String amount, String date) {
        JsonObject t = new JsonObject();
        t.addProperty("tr_type", "client_payment_transaction");
        t.addProperty("reference_type", "project");
        t.addProperty("reference_id", "1");
        t.addProperty("tr_amount", amount);
        t.addProperty("tr_date", date);
        t.addProperty("tr_credit_acc", "2");
        return server.store().insert("transactions", "transaction_id", t);
    }

    // ---- one test per job ----

    @Test
    public void j36_workExpenseAddPayEditDelete() {
        ExpenseActivity a = expenses("work", null);
        assertEquals("Work Expense", ((androidx.appcompat.widget.Toolbar) a.findViewById(R.id.toolbar)).getTitle().toString());
        // The list must load empty before the add button is used.
        rows(a, R.id.rv_expense, 0);

        a.findViewById(R.id.tv_add_expense).performClick();
        View s = expenseSheet(a);
        fillExpense(s, "Site fuel", "1500", "1000");
        // The sheet shows payable minus paid, 1500 - 1000 = 500, with two decimals.
        assertEquals("500.00", text(s, R.id.tv_bill_balance_amount));
        s.findViewById(R.id.mbtn_submit).performClick();
        awaitToast("Expense added");
        RecyclerView rv = rows(a, R.id.rv_expense, 1);
        View r = row(rv, 0);
        assertEquals("Site fuel", text(r, R.id.tv_expense_head));
        // The row prints whole rupees, unlike the sheet's 500.00.
        assertEquals("Payable: ₹ 1500", text(r, R.id.tv_payable_amount));
        assertEquals("Paid: ₹ 1000", text(r, R.id.tv_paid_amount));
        assertEquals("Balance: ₹ 500", text(r, R.id.tv_balance_amount));
        JsonObject stored = server.store().where("bills", "bill_type", "expense").get(0);
        // With no project extra the new bill is still stored with work_id 1, the project the staff
        // logged in for.
        assertEquals("1", Store.str(stored, "work_id"));
        // The date picked as day 8 of month 12 is stored day first with dashes.
        assertEquals("08-12-2026", Store.str(stored, "bill_date"));

        // the balance is paid
        menu(r.findViewById(R.id.iv_more), R.id.menu_item_add_payment);
        // The add-payment sheet opens already showing the bill's remaining 500.00.
        s = expenseSheet(a);
        assertEquals("500.00", text(s, R.id.tv_bill_balance_amount));
        type(s, R.id.et_paid_amount, "500");
        pickDate(s.findViewById(R.id.tv_paid_date), 10, 12, 2026);
        s.findViewById(R.id.mbtn_submit).performClick();
        awaitToast("Payment added");
        // Waiting for the sheet to close keeps the next menu tap from landing while it is still on
        // screen.
        sheetClosed(a, "ExpenseBSFragment");
        // The row refreshes after the reply: 1500 - 1000 - 500 = 0.
        waitUntil(() -> text(row(rv, 0), R.id.tv_balance_amount).equals("Balance: ₹ 0"));
        // Once nothing is owed, add payment stays in the row's menu but is hidden.
        assertFalse(more(row(rv, 0)).getMenu().findItem(R.id.menu_item_add_payment).isVisible());
        // Two payments: the 1000 entered with the bill and this 500.
        assertEquals(2, expensePayments().size());
        assertEquals("2", Store.str(expensePayments().get(1), "created_by"));

        // edit raises the payable amount, so a balance opens again
        menu(row(rv, 0).findViewById(R.id.iv_more), R.id.menu_item_edit);
        s = expenseSheet(a);
        // The edit sheet fills its fields after it opens, so the test waits for the head to show
        // before it types the new payable.
        waitUntil(() -> text(expenseSheet(a), R.id.expense_head_dropdown).equals("Site fuel"));
        type(s, R.id.et_bill_payable_amount, "2000");
        s.findViewById(R.id.mbtn_submit).performClick();
        awaitToast("Expense updated");
        // A payable of 2000 against 1500 already paid leaves 2000 - 1500 = 500.
        waitUntil(() -> text(row(rv, 0), R.id.tv_balance_amount).equals("Balance: ₹ 500"));
        assertEquals("Payable: ₹ 2000", text(row(rv, 0), R.id.tv_payable_amount));

        // The test answers no dialog between choosing delete and awaiting the toast.
        menu(row(rv, 0).findViewById(R.id.iv_more), R.id.menu_item_delete);
        awaitToast("Expense deleted");
        rows(a, R.id.rv_expense, 0);
        assertTrue(server.store().where("bills", "bill_type", "expense").isEmpty());
        // Deleting the bill also empties its payments from the store.
        assertTrue(expensePayments().isEmpty());
    }

    @Test
    public void j36_officeExpenseWithPhotoShowsAttachment() throws Exception {
        // A work bill is seeded, so an office list that stays empty shows work bills are kept out
        // of it.
        bill("1", "work", "05-12-2026", "900");
        ExpenseActivity a = expenses("office", "");
        assertEquals("Office Expense", ((androidx.appcompat.widget.Toolbar) a.findViewById(R.id.toolbar)).getTitle().toString());
        rows(a, R.id.rv_expense, 0);

        a.findViewById(R.id.tv_add_expense).performClick();
        View s = expenseSheet(a);
        s.findViewById(R.id.image_upload_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's positive button chose the camera, whose capture intent is the next one
        // started.
        Intent capture = nextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes JPEG bytes to the file named by EXTRA_OUTPUT in the app's external
        // pictures folder before reporting success, so the image is there to be read.
        Files.write(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), out.getLastPathSegment()).toPath(), jpeg());
        // The result carries no data intent, as a camera writing to EXTRA_OUTPUT returns; the
        // sheet then shows the image.
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
        settle();
        assertNotNull(((ImageView) s.findViewById(R.id.image)).getDrawable());

        fillExpense(s, "Stationery", "350", "350");
        s.findViewById(R.id.mbtn_submit).performClick();
        awaitToast("Expense added");
        RecyclerView rv = rows(a, R.id.rv_expense, 1);
        assertEquals("Stationery", text(row(rv, 0), R.id.tv_expense_head));
        JsonObject stored = server.store().where("bills", "expense_type", "office").get(0);
        // An office bill has an empty work_id.
        assertEquals("", Store.str(stored, "work_id"));
        String url = Store.str(stored, "bill_attachment");
        // The photo was uploaded, and the bill keeps a URL under the stub server's files path.
        assertTrue(url.startsWith(server.baseUrl() + "files/"));

        menu(row(rv, 0).findViewById(R.id.iv_more), R.id.menu_item_view_attachment);
        // Viewing the attachment opens an image overlay inside the activity rather than a new
        // screen.
        assertEquals(View.VISIBLE, a.findViewById(R.id.image_layout).getVisibility());
        waitUntil(() -> {
            settle();
            // The image loads asynchronously, and the indicator going GONE marks the load done.
            return a.findViewById(R.id.image_loading_indicator).getVisibility() == View.GONE;
        });
        assertNotNull(((ImageView) a.findViewById(R.id.image)).getDrawable());
        // Back closes the overlay first and leaves the activity open.
        a.onBackPressed();
        assertEquals(View.GONE, a.findViewById(R.id.image_layout).getVisibility());
    }

    @Test
    public void j37_clientPaymentsAddEditDeleteWithTotal() {
        ClientPaymentActivity a = clientPayments();
        rows(a, R.id.rv_client_payments, 0);
        // An empty list still shows a zero total.
        assertEquals("Total: ₹ 0", text(a.getWindow().getDecorView(), R.id.tv_total_payment));

        // Each entry holds the amount, the receipt number and the received day in December 2026.
        for (String[] p : new String[][]{{"25000", "R-1", "2"}, {"15000", "R-2", "4"}}) {
            a.findViewById(R.id.tv_add_payment).performClick();
            View s = paymentSheet(a);
            type(s, R.id.et_received_amount, p[0]);
            pickDate(s.findViewById(R.id.tv_received_date), Integer.parseInt(p[2]), 12, 2026);
            type(s, R.id.et_receipt_no, p[1]);
            type(s, R.id.et_received_from, "Lakeview Owners");
            select(s.findViewById(R.id.spn_credit_acc), "Bank - current account");
            s.findViewById(R.id.mbtn_submit).performClick();
            awaitToast("Payment added");
            sheetClosed(a, "ClientPaymentBSFragment");
            // Clearing toasts makes the second pass wait for its own "Payment added" instead of
            // matching the first one.
            ShadowToast.reset();
        }
        RecyclerView rv = rows(a, R.id.rv_client_payments, 2);
        // 25000 + 15000 = 40000.
        assertEquals("Total: ₹ 40000", text(a.getWindow().getDecorView(), R.id.tv_total_payment));
        assertEquals("₹ 25000", text(row(rv, 0), R.id.tv_amount));
        assertEquals("Receipt No: R-1", text(row(rv, 0), R.id.tv_receipt_no));
        // Row 0 is the first payment, received on day 2.
        assertEquals("02-12-2026", text(row(rv, 0), R.id.tr_date));

        // the edit sheet comes filled in, the payer and account included
        menu(row(rv, 0).findViewById(R.id.iv_more), R.id.menu_item_edit);
        View s = paymentSheet(a);
        assertEquals("Lakeview Owners", text(s, R.id.et_received_from));
        // The spinner's selected item equals the account name that select chose when the payment
        // was added.
        assertEquals("Bank - current account", ((Spinner) s.findViewById(R.id.spn_credit_acc)).getSelectedItem());
        type(s, R.id.et_received_amount, "30000");
        s.findViewById(R.id.mbtn_submit).performClick();
        awaitToast("Payment updated");
        // Raising the first payment from 25000 to 30000 gives 30000 + 15000 = 45000.
        waitUntil(() -> text(a.getWindow().getDecorView(), R.id.tv_total_payment).equals("Total: ₹ 45000"));
        JsonObject first = clientPaymentRows().get(0);
        assertEquals("Lakeview Owners", Store.str(first, "received_from"));
        // The account picked as Bank - current account is stored as 2 and stays so after the edit.
        assertEquals("2", Store.str(first, "tr_credit_acc"));

        // The list is read again and its second row, the 15000 payment, is deleted.
        menu(row(rows(a, R.id.rv_client_payments, 2), 1).findViewById(R.id.iv_more), R.id.menu_item_delete);
        awaitToast("Payment deleted");
        rows(a, R.id.rv_client_payments, 1);
        // 45000 - 15000 = 30000.
        waitUntil(() -> text(a.getWindow().getDecorView(), R.id.tv_total_payment).equals("Total: ₹ 30000"));
        assertEquals(1, clientPaymentRows().size());
    }

    @Test
    public void j37_sheetClosedBeforeTheReplyStillListsThePayment() {
        ClientPaymentActivity a = clientPayments();
        a.findViewById(R.id.tv_add_payment).performClick();
        View s = paymentSheet(a);
        type(s, R.id.et_received_amount, "25000");
        pickDate(s.findViewById(R.id.tv_received_date), 2, 12, 2026);
        s.findViewById(R.id.mbtn_submit).performClick();
        // the sheet is gone at once, the reply comes later
        s.findViewById(R.id.tv_close).performClick();
        // Running the pending removal now means the reply arrives to a screen that no longer has
        // the sheet.
        a.getSupportFragmentManager().executePendingTransactions();
        awaitToast("Payment added");
        // The list still gains the row and the total, so updating them after the reply does not
        // need the sheet.
        rows(a, R.id.rv_client_payments, 1);
        assertEquals("Total: ₹ 25000", text(a.getWindow().getDecorView(), R.id.tv_total_payment));
    }

    // ---- rules, branches and error paths ----

    @Test
    public void expenseSheetMistakesAndOverpaymentAreRefused() {
        // The stored 800 bill gives the row used for the overpayment check later.
        bill("1", "work", "05-12-2026", "800");
        ExpenseActivity a = expenses("work", null);
        RecyclerView rv = rows(a, R.id.rv_expense, 1);

        a.findViewById(R.id.tv_add_expense).performClick();
        View s = expenseSheet(a);
        // An empty sheet fails first on the date, before the head.
        s.findViewById(R.id.mbtn_submit).performClick();
        assertEquals("Date Required", latestToast());
        pickDate(s.findViewById(R.id.tv_bill_date), 8, 12, 2026);
        pickDate(s.findViewById(R.id.tv_paid_date), 8, 12, 2026);
        s.findViewById(R.id.mbtn_submit).performClick();
        // With both dates set, the missing head is checked next.
        assertEquals("Expense head not selected!", latestToast());
        fillExpense(s, "Site fuel", "0", "0");
        s.findViewById(R.id.mbtn_submit).performClick();
        // A zero payable puts an error on the field itself, not in a toast.
        assertEquals("Payable Amount must be greater than zero", ((EditText) s.findViewById(R.id.et_bill_payable_amount)).getError());
        type(s, R.id.et_bill_payable_amount, "1000");
        type(s, R.id.et_paid_amount, "1200");
        s.findViewById(R.id.mbtn_submit).performClick();
        // Paying 1200 on 1000 would leave a balance of -200, so it is refused.
        assertEquals("Balance Amount must be greater than zero", latestToast());
        s.findViewById(R.id.tv_close).performClick();
        sheetClosed(a, "ExpenseBSFragment");

        menu(row(rv, 0).findViewById(R.id.iv_more), R.id.menu_item_add_payment);
        s = expenseSheet(a);
        pickDate(s.findViewById(R.id.tv_paid_date), 9, 12, 2026);
        s.findViewById(R.id.mbtn_submit).performClick();
        // An empty paid amount is an error on the field.
        assertEquals("Amount must be greater than 0", ((EditText) s.findViewById(R.id.et_paid_amount)).getError());
        type(s, R.id.et_paid_amount, "900");
        s.findViewById(R.id.mbtn_submit).performClick();
        // 900 exceeds the stored bill's 800 balance, and nothing is written.
        awaitToast("Amount is greater than the bill balance");
        assertTrue(expensePayments().isEmpty());
        assertEquals(1, server.store().where("bills", "bill_type", "expense").size());
    }

    @Test
    public void expenseSheetTakesAnEarlyTapLonePointsAndAClosedSave() throws Exception {
        bill("1", "work", "05-12-2026", "800");
        ExpenseActivity a = expenses("work", null);
        RecyclerView rv = rows(a, R.id.rv_expense, 1);
        a.findViewById(R.id.tv_add_expense).performClick();
        // Executing the pending transaction attaches the sheet at once, so submit is tapped before
        // sheet() has waited for any dropdown list.
        a.getSupportFragmentManager().executePendingTransactions();
        a.getSupportFragmentManager().findFragmentByTag("ExpenseBSFragment").getView().findViewById(R.id.mbtn_submit).performClick();
        // Even this early tap is checked, and fails on the missing date.
        assertEquals("Date Required", latestToast());

        View s = expenseSheet(a);
        // A payable of a lone point is taken as zero, not as a parse failure.
        fillExpense(s, "Site fuel", ".", "0");
        s.findViewById(R.id.mbtn_submit).performClick();
        assertEquals("Payable Amount must be greater than zero", ((EditText) s.findViewById(R.id.et_bill_payable_amount)).getError());
        type(s, R.id.et_bill_payable_amount, "1500");
        // The create reply is held so the sheet can be closed while the request is outstanding.
        CountDownLatch answer = hold("POST", "bills/create_bill");
        s.findViewById(R.id.mbtn_submit).performClick();
        s.findViewById(R.id.tv_close).performClick();
        sheetClosed(a, "ExpenseBSFragment");
        // Released only after the sheet is gone; the toast still comes and the store gains a
        // second bill beside the seeded one.
        answer.countDown();
        awaitToast("Expense added");
        assertEquals(2, server.store().where("bills", "bill_type", "expense").size());

        menu(row(rv, 0).findViewById(R.id.iv_more), R.id.menu_item_add_payment);
        s = expenseSheet(a);
        pickDate(s.findViewById(R.id.tv_paid_date), 9, 12, 2026);
        // A lone point in the paid amount is refused like an empty one.
        type(s, R.id.et_paid_amount, ".");
        s.findViewById(R.id.mbtn_submit).performClick();
        assertEquals("Amount must be greater than 0", ((EditText) s.findViewById(R.id.et_paid_amount)).getError());
    }

    @Test
    public void expensePhotoFromTheGalleryWithTheCameraAloneAllowed() {
        // Only write storage is denied, leaving the camera allowed from setup.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ExpenseActivity a = expenses("work", null);
        a.findViewById(R.id.tv_add_expense).performClick();
        expenseSheet(a).findViewById(R.id.image_upload_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button chose the gallery, so the pick intent targets external images.
        Intent pick = nextStartedActivity();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // a photos app that does not answer for the file path
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.photos/image/7")));
        // The sheet reports the failure by toast.
        awaitToast("Image fetching failed");
    }

    @Test
    public void expenseDateFilterNarrowsAndClears() {
        // Four bills: two with work_id 1, one with work_id 2 and one office bill; the work screen
        // lists only the two of project 1.
        bill("1", "work", "05-12-2026", "100");
        bill("1", "work", "20-12-2026", "200");
        bill("2", "work", "12-12-2026", "300");
        bill("", "office", "12-12-2026", "400");
        // with editing switched off the rows have no menu
        server.store().find("settings", "name", "bills_transactions_edit_delete").addProperty("value", "0");
        ExpenseActivity a = expenses("work", null);
        RecyclerView rv = rows(a, R.id.rv_expense, 2);
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.iv_more).getVisibility());

        // From 10 December only the 20 December bill of 200 remains.
        pickDate(a.findViewById(R.id.start_date_tv), 10, 12, 2026);
        rows(a, R.id.rv_expense, 1);
        assertEquals("Payable: ₹ 200", text(row(rv, 0), R.id.tv_payable_amount));
        // Between 10 and 15 December there is no bill, so the list empties and a toast says so.
        pickDate(a.findViewById(R.id.end_date_tv), 15, 12, 2026);
        rows(a, R.id.rv_expense, 0);
        assertEquals("No items found", latestToast());

        a.findViewById(R.id.end_date_tv).performClick();
        // Cancelling a date dialog clears that bound: the end label returns to End Date and the
        // 200 bill comes back.
        ShadowDialog.getLatestDialog().cancel();
        settle();
        assertEquals("End Date", text(a.getWindow().getDecorView(), R.id.end_date_tv));
        rows(a, R.id.rv_expense, 1);
        a.findViewById(R.id.start_date_tv).performClick();
        ShadowDialog.getLatestDialog().cancel();
        settle();
        // With both bounds cleared, both bills list again.
        rows(a, R.id.rv_expense, 2);
    }

    @Test
    public void expenseDeletedWhileTheFilterChangesTakesItsOwnRow() throws Exception {
        bill("1", "work", "05-12-2026", "100");
        bill("1", "work", "20-12-2026", "200");
        // The delete reply is held while the filter reloads the list under it.
        CountDownLatch answer = hold("POST", "bills/delete_bill");
        ExpenseActivity a = expenses("work", null);
        // Row 0 is the 05-12 bill of 100.
        menu(row(rows(a, R.id.rv_expense, 2), 0).findViewById(R.id.iv_more), R.id.menu_item_delete);
        // The filter drops that row from the list before the delete has answered.
        pickDate(a.findViewById(R.id.start_date_tv), 10, 12, 2026);
        answer.countDown();
        awaitToast("Expense deleted");
        // After the reply the one row left is still the 200 bill, so the delete did not remove a
        // row by its old position.
        assertEquals("Payable: ₹ 200", text(row(rows(a, R.id.rv_expense, 1), 0), R.id.tv_payable_amount));
    }

    /** Holds the route's answers until the latch opens, as a slow server does. */
    @SuppressWarnings("unchecked")
    private CountDownLatch hold(String method, String path) throws ReflectiveOperationException {
        // The stub server's exact-route map is private, so it is read by reflection; its keys are
        // the method and path joined by a space.
        Field routes = StubServer.class.getDeclaredField("exact");
        routes.setAccessible(true);
        // The current handler is captured before server.route replaces it, so the wrapper can
        // still call it.
        Handler route = ((Map<String, Handler>) routes.get(server)).get(method + " " + path);
        CountDownLatch open = new CountDownLatch(1);
        server.route(method, path, req -> {
            // The wait gives up after 10 seconds and answers anyway, so a test that never counts
            // down does not hang.
            open.await(10, TimeUnit.SECONDS);
            return route.handle(req);
        });
        return open;
    }

    @Test
    public void clientPaymentMistakesAreRefused() {
        ClientPaymentActivity a = clientPayments();
        rows(a, R.id.rv_client_payments, 0);
        a.findViewById(R.id.tv_add_payment).performClick();
        View s = paymentSheet(a);
        // Submitting an empty sheet marks the date field and shows a general toast.
        s.findViewById(R.id.mbtn_submit).performClick();
        assertEquals("Date Required", ((TextView) s.findViewById(R.id.tv_received_date)).getError());
        assertEquals("Please fill in all required fields", latestToast());
        pickDate(s.findViewById(R.id.tv_received_date), 3, 12, 2026);
        s.findViewById(R.id.mbtn_submit).performClick();
        // With the date set, the amount field is reported as required.
        assertEquals("Required", ((EditText) s.findViewById(R.id.et_received_amount)).getError());
        type(s, R.id.et_received_amount, "0");
        s.findViewById(R.id.mbtn_submit).performClick();
        // A zero amount gets past the field check but is refused with its own message.
        awaitToast("Enter amount greater than zero");
        s.findViewById(R.id.tv_close).performClick();
        sheetClosed(a, "ClientPaymentBSFragment");

        // Index 1 is removed before index 0, so the first removal does not shift the second entry;
        // the next sheet then has no credit account to select.
        server.store().list("account_heads").remove(1);
        server.store().list("account_heads").remove(0);
        a.findViewById(R.id.tv_add_payment).performClick();
        s = paymentSheet(a);
        pickDate(s.findViewById(R.id.tv_received_date), 3, 12, 2026);
        type(s, R.id.et_received_amount, "5000");
        s.findViewById(R.id.mbtn_submit).performClick();
        // The store stays without client payments.
        assertTrue(ShadowToast.showedToast("Please select credit account"));
        assertTrue(clientPaymentRows().isEmpty());
    }

    @Test
    public void clientPaymentRowsKeepTheirOwnDateWhenRecycled() {
        // Twenty rows are more than fit on screen, so row views are reused as the list scrolls.
        for (int day = 1; day <= 20; day++) {
            clientPayment("1000.5", String.format("%02d-11-2026", day));
        }
        ClientPaymentActivity a = clientPayments();
        RecyclerView rv = rows(a, R.id.rv_client_payments, 20);
        // the total of twenty 1000.5 payments, read as a whole number
        assertEquals("Total: ₹ 20010", text(a.getWindow().getDecorView(), R.id.tv_total_payment));
        // Each row keeps its own date, in store order: the last is the 20th, the first the 1st.
        assertEquals("20-11-2026", text(row(rv, 19), R.id.tr_date));
        assertEquals("01-11-2026", text(row(rv, 0), R.id.tr_date));
    }
}
