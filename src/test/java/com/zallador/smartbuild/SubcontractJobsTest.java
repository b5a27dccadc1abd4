/*
 * Exercises the subcontract screens against the stub server. These are the contract list and add
 * form, the details screen with its info, activities, bills and payments pages, and the bill and
 * payment forms. Most tests open details for contract 1, switch pages with tabList, act on a row
 * through its popup menu, and then follow the intent the action starts to a fresh details screen.
 * Lists are read by child index after a forced layout, so the row helpers assume every row of a
 * page is laid out. Results are checked on screen, in toasts, and in the store's subcontracts,
 * bills, transactions and subcontract_activities tables.
 */
package com.zallador.smartbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.stubserver.Reply;
import com.zallador.smartbuild.stubserver.Store;
import com.zallador.smartbuild.ui.subcontract.AddBillActivity;
import com.zallador.smartbuild.ui.subcontract.AddPaymentActivity;
import com.zallador.smartbuild.ui.subcontract.AddSubcontractActivity;
import com.zallador.smartbuild.ui.subcontract.SingleSubContractActivity;
import com.zallador.smartbuild.ui.subcontract.SubContractActivity;
import com.zallador.smartbuild.ui.subcontract.SubContractActivityFragment;
import com.zallador.smartbuild.ui.subcontract.SubContractBillsFragment;
import com.zallador.smartbuild.ui.subcontract.SubContractPaymentsFragment;
import com.zallador.smartbuild.ui.subcontract.UpdateBillActivity;
import com.zallador.smartbuild.ui.subcontract.UpdatePaymentActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** J38 subcontract list and add, J39 details, J40 bills, J41 payments. */
public class SubcontractJobsTest extends JobTestBase {

    @Before
    public void signIn() {
        loginAsStaff();
    }

    private <T extends Activity> T openNext(Class<T> screen) {
        // The screen is built from the next intent started by the previous action.
        return launch(screen, nextStartedActivity());
    }

    private SingleSubContractActivity details(String contractId) {
        SingleSubContractActivity a = launch(SingleSubContractActivity.class,
                intent(SingleSubContractActivity.class)
                        .putExtra("CONTRACT_ID", contractId));
        // Callers treat a visible tab strip as the sign that the details screen has loaded.
        waitUntil(() -> a.findViewById(R.id.tab_sub_contract).getVisibility() == View.VISIBLE);
        return a;
    }

    /** The list of the tab's fragment, once its rows are laid out. */
    private RecyclerView tabList(FragmentActivity a, Class<? extends Fragment> tab, int position) {
        // Lets the activities tab finish loading before a page change may drop it.
        waitUntil(() -> a.getSupportFragmentManager().getFragments().stream().allMatch(f -> !(f instanceof SubContractActivityFragment)
                || f.getView() == null || ((RecyclerView) f.getView().findViewById(R.id.fsb_bills_rv)).getAdapter() != null
                || f.getView().findViewById(R.id.no_text).getVisibility() == View.VISIBLE));
        ((ViewPager) a.findViewById(R.id.view_pager_sub_contract)).setCurrentItem(position);
        // A one-element array lets the lambda record what it finds. The loop keeps the last
        // fragment of the class that has a view, so a fragment without one is skipped.
        Fragment[] found = new Fragment[1];
        waitUntil(() -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                if (tab.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        // Every page's list uses the same id, fsb_bills_rv, whichever fragment holds it.
        RecyclerView rv = found[0].getView().findViewById(R.id.fsb_bills_rv);
        // A page counts as loaded once its adapter is set or its empty text is shown, so an empty
        // page returns a list with no children.
        waitUntil(() -> rv.getAdapter() != null || found[0].getView().findViewById(R.id.no_text).getVisibility() == View.VISIBLE);
        // Measuring and laying out at 1000 by 3000 pixels makes the rows exist as child views. The
        // text and rowTexts helpers read them by child index.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 3000);
        return rv;
    }

    private String text(RecyclerView rv, int row, int id) {
        // Children are indexed, not adapter positions, so row 0 is the first laid-out child. The
        // two match only while the list has not been scrolled.
        return ((TextView) rv.getChildAt(row).findViewById(id)).getText().toString();
    }

    private List<String> rowTexts(RecyclerView rv, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            texts.add(text(rv, i, id));
        }
        return texts;
    }

    /** Opens the row's menu and clicks the item with this title. */
    private void menu(RecyclerView rv, int row, int moreId, String item) {
        // The popup's listener is called directly with the first item whose title matches, instead
        // of clicking in the popup. An unknown title fails with an AssertionError.
        rv.getChildAt(row).findViewById(moreId).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            if (menu.getMenu().getItem(i).getTitle().toString().equals(item)) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    private void waitForSpinner(Activity a, int id) {
        // Callers wait here before selecting or submitting, so that the form's dropdown lists are
        // in place.
        waitUntil(() -> ((Spinner) a.findViewById(id)).getAdapter() != null);
    }

    private JsonObject row(String table, String idField, String id) {
        // Returns the stored record, or null once it is gone; tabsLeft waits for that null after a
        // delete.
        return server.store().find(table, idField, id);
    }

    private JsonObject last(String table) {
        // Takes the final element of the table's list, so the table needs at least one record.
        return server.store().list(table).get(server.store().list(table).size() - 1).getAsJsonObject();
    }

    @Test
    public void j38ListAndAddSubcontractWithWorks() {
        SubContractActivity list = launch(SubContractActivity.class,
                intent(SubContractActivity.class));
        RecyclerView rv = list.findViewById(R.id.rv_sub_contract);
        // The seeded store has one subcontract: Boundary wall, with Sharma Builders.
        waitUntil(() -> rv.getAdapter() != null && rv.getChildCount() == 1);
        assertEquals("Boundary wall", text(rv, 0, R.id.tv_name));
        assertEquals("Sharma Builders", text(rv, 0, R.id.tv_work_type));

        list.findViewById(R.id.fab_subcontract).performClick();
        AddSubcontractActivity add = openNext(AddSubcontractActivity.class);
        AutoCompleteTextView contractor = add.findViewById(R.id.contractor_dropdown);
        waitUntil(() -> contractor.getAdapter() != null);
        type(add, R.id.et_work_name, "Plumbing block B");
        // The dropdown is shown and the looper idled so that the popup list exists.
        // performCompletion then takes list position 1, which is stored as contractor "2" and
        // listed as Joseph Electricals.
        contractor.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        contractor.setListSelection(1);
        contractor.performCompletion();
        add.findViewById(R.id.aas_add_work_btn).performClick();
        // Spinner position 2 is the work type that is stored as "Plumbing".
        Dialog work = ShadowDialog.getLatestDialog();
        ((Spinner) work.findViewById(R.id.dasw_dropdown)).setSelection(2);
        ((EditText) work.findViewById(R.id.dasw_est_amt)).setText("80000");
        work.findViewById(R.id.aas_add_work_btn).performClick();
        type(add, R.id.et_open_balance, "5000");
        assertEquals("1", ((EditText) add.findViewById(R.id.et_work_count)).getText().toString());
        // One work of 80000 less the opening balance of 5000 gives a payable of 75000.0, shown
        // with a decimal point.
        assertEquals("75000.0", ((EditText) add.findViewById(R.id.et_total_payable)).getText().toString());

        add.findViewById(R.id.submit_btn).performClick();
        // The list screen's intent is taken before the toast is checked.
        Intent back = nextStartedActivity();
        assertEquals("Subcontract added successfully", latestToast());
        JsonObject stored = last("subcontracts");
        assertEquals("2", Store.str(stored, "contractor"));
        // No rate button was clicked, and fixed_rate is what gets stored.
        assertEquals("fixed_rate", Store.str(stored, "contract_type"));
        assertEquals("Plumbing", Store.str(stored.getAsJsonArray("items").get(0).getAsJsonObject(), "work_type"));

        RecyclerView after = launch(SubContractActivity.class, back).findViewById(R.id.rv_sub_contract);
        // The relaunched list shows the new contract as its second row.
        waitUntil(() -> after.getAdapter() != null && after.getChildCount() == 2);
        assertEquals("Plumbing block B", text(after, 1, R.id.tv_name));
        assertEquals("Joseph Electricals", text(after, 1, R.id.tv_work_type));
    }

    @Test
    public void j38AddFormRefusesIncompleteInputAndUnitRateDerivesTheEstimate() {
        AddSubcontractActivity add = launch(AddSubcontractActivity.class,
                intent(AddSubcontractActivity.class));
        AutoCompleteTextView contractor = add.findViewById(R.id.contractor_dropdown);
        waitUntil(() -> contractor.getAdapter() != null);
        // The checks run in a fixed order: work name, then contractor, then at least one work.
        // Each refusal is met before the next field is filled in.
        add.findViewById(R.id.submit_btn).performClick();
        assertEquals("Work name required", latestToast());
        type(add, R.id.et_work_name, "Wiring");
        add.findViewById(R.id.submit_btn).performClick();
        assertEquals("Please select a contractor", latestToast());
        contractor.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        contractor.setListSelection(0);
        contractor.performCompletion();
        add.findViewById(R.id.submit_btn).performClick();
        assertEquals("Need at least one work", latestToast());

        // Choosing unit rate makes the work dialog derive the estimate from quantity times rate.
        add.findViewById(R.id.rb_unit).performClick();
        add.findViewById(R.id.aas_add_work_btn).performClick();
        Dialog work = ShadowDialog.getLatestDialog();
        // An empty dialog fails on the work type first; once a type is chosen, it fails on the
        // estimate.
        work.findViewById(R.id.aas_add_work_btn).performClick();
        assertEquals("Select a work type", latestToast());
        ((Spinner) work.findViewById(R.id.dasw_dropdown)).setSelection(1);
        work.findViewById(R.id.aas_add_work_btn).performClick();
        assertEquals("Est Amount needed", latestToast());
        ((Spinner) work.findViewById(R.id.dasw_unit_dropdown)).setSelection(1);
        ((EditText) work.findViewById(R.id.dasw_qty)).setText("4");
        ((EditText) work.findViewById(R.id.dasw_rpu)).setText("12.5");
        // Unit position 1, which is stored as "nos", quantity 4 and rate 12.5 derive the estimate
        // 4 × 12.5 = 50.0 without it being typed.
        assertEquals("50.0", ((EditText) work.findViewById(R.id.dasw_est_amt)).getText().toString());
        // The add dialog must pass the same refusals before it is accepted.
        refusesPointRateAndLongQuantity(work, R.id.aas_add_work_btn);
        work.findViewById(R.id.aas_add_work_btn).performClick();
        // The form's estimate takes the work's 50.0.
        assertEquals("50.0", ((EditText) add.findViewById(R.id.et_est_amt)).getText().toString());
        // The work's edit dialog refuses the same.
        row(rows(add.getWindow().getDecorView(), R.id.rv_sc_works, 1), 0).findViewById(R.id.edit_work).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        refusesPointRateAndLongQuantity(edit, R.id.aas_edit_work_btn);
        edit.dismiss();
        type(add, R.id.et_open_balance, "-");
        // A lone "-" as the opening balance leaves the payable at the estimate, 50.0, as if no
        // balance had been given.
        assertEquals("50.0", ((EditText) add.findViewById(R.id.et_total_payable)).getText().toString());
        type(add, R.id.et_open_balance, "");

        add.findViewById(R.id.submit_btn).performClick();
        // The started intent is discarded; only the stored record is checked.
        nextStartedActivity();
        JsonObject item = last("subcontracts").getAsJsonArray("items").get(0).getAsJsonObject();
        // The contract is stored as unit_rate, with the work's unit, its quantity as text and
        // est_amount 50.0.
        assertEquals("unit_rate", Store.str(last("subcontracts"), "contract_type"));
        assertEquals("nos", Store.str(item, "unit"));
        assertEquals("4", Store.str(item, "quantity"));
        assertEquals(50.0, Store.num(item, "est_amount"), 0.001);
    }

    /** A unit-rate work dialog refuses a rate typed as "." and a quantity of ten digits. */
    private void refusesPointRateAndLongQuantity(Dialog work, int button) {
        ((EditText) work.findViewById(R.id.dasw_rpu)).setText(".");
        // A rate of "." alone counts as missing.
        work.findViewById(button).performClick();
        assertEquals("Rate per unit needed", latestToast());
        ((EditText) work.findViewById(R.id.dasw_rpu)).setText("12.5");
        ((EditText) work.findViewById(R.id.dasw_qty)).setText("12345678901");
        // The eleven-digit quantity 12345678901 is refused as if missing. The quantity is then set
        // back to 4 so the caller can submit the dialog afterwards.
        work.findViewById(button).performClick();
        assertEquals("Quantity needed", latestToast());
        ((EditText) work.findViewById(R.id.dasw_qty)).setText("4");
    }

    @Test
    public void addFormReportsAFailedDropdownLoadAndRefusesAWorkWithoutAType() {
        // The dropdown route answers with an error reply. Its message appears as the toast, and
        // the contractor spinner is hidden.
        server.route("GET", "data/select_dropdowns", req -> Reply.error("Not available"));
        AddSubcontractActivity refused = launch(AddSubcontractActivity.class, intent(AddSubcontractActivity.class));
        awaitToast("Not available");
        assertEquals(View.GONE, refused.findViewById(R.id.spin_kit_contractor).getVisibility());
        // The API base URL is moved from the stub server to a local address on port 1, so the next
        // load gets no reply and the form shows its generic message.
        ApiClient.changeApiBaseUrl("http://127.0.0.1:1/");
        AddSubcontractActivity add = launch(AddSubcontractActivity.class, intent(AddSubcontractActivity.class));
        awaitToast("Something went wrong");
        assertEquals(View.GONE, add.findViewById(R.id.spin_kit_contractor).getVisibility());
        // Even with no lists loaded, the work dialog refuses a work without a type.
        add.findViewById(R.id.aas_add_work_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.aas_add_work_btn).performClick();
        assertEquals("Select a work type", latestToast());
    }

    @Test
    public void j39DetailsShowInfoActivitiesBillsAndPayments() {
        SingleSubContractActivity a = details("1");
        // Page 0 is the info page. Pages 1, 2 and 3 are activities, bills and payments, as the
        // tabList calls use them.
        assertEquals("Boundary wall", ((TextView) a.findViewById(R.id.fsi_name)).getText().toString());
        assertEquals("Sharma Builders", ((TextView) a.findViewById(R.id.fsi_contractor)).getText().toString());
        assertEquals("150000", ((TextView) a.findViewById(R.id.fsi_total_budget)).getText().toString());
        assertEquals("fixed rate", ((TextView) a.findViewById(R.id.fsi_ctype)).getText().toString());

        RecyclerView bills = tabList(a, SubContractBillsFragment.class, 2);
        assertEquals("Bill No : SB-101", text(bills, 0, R.id.tr_type));
        assertEquals("Payable : 40000", text(bills, 0, R.id.bill_payable));
        assertEquals("Paid : 15000", text(bills, 0, R.id.bill_paid));
        // For bill SB-101, payable 40000 minus paid 15000 gives the balance of 25000.
        assertEquals("Balance : 25000", text(bills, 0, R.id.bill_balance));

        RecyclerView payments = tabList(a, SubContractPaymentsFragment.class, 3);
        // The bill payment names its bill id; the advance has no id.
        assertEquals(List.of("Bill Payment [ ID : 1 ]", "Advance Payment"), rowTexts(payments, R.id.tr_type));
        assertEquals("Amount : 15000", text(payments, 0, R.id.bill_payable));
        // The more button is shown on the payment that this user entered.
        assertEquals(View.VISIBLE, payments.getChildAt(0).findViewById(R.id.iv_more).getVisibility());
        // The advance was entered by another user: no edit or delete for this one.
        assertEquals(View.GONE, payments.getChildAt(1).findViewById(R.id.iv_more).getVisibility());

        RecyclerView activities = tabList(a, SubContractActivityFragment.class, 1);
        assertEquals(List.of("Footing done"), rowTexts(activities, R.id.rv_item_activity_name));
        Fragment tab = a.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SubContractActivityFragment).findFirst().get();
        // The activities page's add button shares the add_bill id with the other pages.
        tab.getView().findViewById(R.id.add_bill).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.data_title)).setText("Coping laid");
        add.findViewById(R.id.add_activity_btn).performClick();
        // Adding an activity starts a new details screen, and that screen opens on page 1.
        SingleSubContractActivity reopened = openNext(SingleSubContractActivity.class);
        assertEquals("Activity added successfully", latestToast());
        waitUntil(() -> reopened.findViewById(R.id.tab_sub_contract).getVisibility() == View.VISIBLE);
        assertEquals(1, ((ViewPager) reopened.findViewById(R.id.view_pager_sub_contract)).getCurrentItem());
        RecyclerView listed = tabList(reopened, SubContractActivityFragment.class, 1);
        assertEquals(List.of("Footing done", "Coping laid"), rowTexts(listed, R.id.rv_item_activity_name));

        // Row 1 is the activity that was just added.
        menu(listed, 1, R.id.rv_item_activity_options, "Edit");
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.data_title)).setText("Coping and plaster");
        edit.findViewById(R.id.add_activity_btn).performClick();
        // The reopened screen is not launched; the check is made on the stored title instead.
        nextStartedActivity();
        assertEquals("Activity updated successfully", latestToast());
        assertEquals("Coping and plaster", Store.str(last("subcontract_activities"), "title"));
    }

    @Test
    public void tabsLeftBeforeTheirRepliesComeBackStayQuiet() {
        // The activities request blocks on the latch for at most 10 seconds and then answers with
        // an empty list. Its reply therefore arrives only after the pager has left that page.
        CountDownLatch left = new CountDownLatch(1);
        server.route("GET", "subcontracts/select_activities", req -> {
            left.await(10, TimeUnit.SECONDS);
            return Reply.data(new JsonArray());
        });
        SingleSubContractActivity a = details("1");
        waitUntil(() -> a.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SubContractActivityFragment));
        ViewPager vp = a.findViewById(R.id.view_pager_sub_contract);
        // Jumps straight to page 3, without animation, while the activities reply is still held
        // back.
        vp.setCurrentItem(3, false);
        // Releasing the latch lets the late activities reply come back to a page that has already
        // been left.
        left.countDown();
        RecyclerView payments = tabList(a, SubContractPaymentsFragment.class, 3);
        // Page 3 is passed again so the pager stays on payments. The bills fragment is still found
        // as long as it has a view.
        RecyclerView bills = tabList(a, SubContractBillsFragment.class, 3);
        // Both deletes are sent. The pager then jumps to page 0, so their replies also arrive at
        // pages that have been left.
        menu(payments, 0, R.id.iv_more, "Delete");
        menu(bills, 0, R.id.iv_more, "Delete");
        vp.setCurrentItem(0, false);
        // Waiting for bill 1 to vanish from the store, then settling, gives the delete replies
        // time to reach the app.
        waitUntil(() -> row("bills", "bill_id", "1") == null);
        settle();
        // None of the late replies may start a screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void j40AddAndUpdateBill() {
        SingleSubContractActivity a = details("1");
        tabList(a, SubContractBillsFragment.class, 2);
        Fragment billsTab = a.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SubContractBillsFragment).findFirst().get();
        // The bills page's add button opens the add-bill form.
        billsTab.getView().findViewById(R.id.add_bill).performClick();
        AddBillActivity add = openNext(AddBillActivity.class);
        waitForSpinner(add, R.id.payment_mode_dropdown);
        type(add, R.id.et_bill_no, "SB-102");
        type(add, R.id.et_gross_amount, "20000");
        ((Spinner) add.findViewById(R.id.tax_percent_dropdown)).setSelection(2);
        // Gross 20000, tax position 2 (stored as tax_percent "12"), and paid 5000 with its own
        // paid date.
        pickDate(add.findViewById(R.id.bill_date), 10, 12, 2026);
        type(add, R.id.et_paid_amount, "5000");
        pickDate(add.findViewById(R.id.paid_date), 11, 12, 2026);
        add.findViewById(R.id.add_bill_btn).performClick();
        SingleSubContractActivity back = openNext(SingleSubContractActivity.class);
        assertEquals("Bill added successfully", latestToast());
        waitUntil(() -> back.findViewById(R.id.tab_sub_contract).getVisibility() == View.VISIBLE);
        RecyclerView bills = tabList(back, SubContractBillsFragment.class, 2);
        // The new bill is row 1. The list shows its date as 2026-12-10, while the date picked was
        // 10-12-2026.
        assertEquals("Bill Date : 2026-12-10", text(bills, 1, R.id.bill_date));
        assertEquals("Paid : 5000", text(bills, 1, R.id.bill_paid));
        // The balance is 20000 - 5000 = 15000; the 12 percent tax does not change it.
        assertEquals("Balance : 15000", text(bills, 1, R.id.bill_balance));
        assertEquals("12", Store.str(last("bills"), "tax_percent"));

        menu(bills, 1, R.id.iv_more, "Edit");
        UpdateBillActivity update = openNext(UpdateBillActivity.class);
        Spinner tax = update.findViewById(R.id.tax_percent_dropdown);
        waitUntil(() -> tax.getAdapter() != null);
        // The edit form preselects the stored tax and shows the bill date in day-month-year form.
        assertEquals("12", tax.getSelectedItem().toString());
        assertEquals("10-12-2026", ((TextView) update.findViewById(R.id.bill_date)).getText().toString());
        type(update, R.id.et_gross_amount, "26000");
        update.findViewById(R.id.add_bill_btn).performClick();
        SingleSubContractActivity updated = openNext(SingleSubContractActivity.class);
        assertEquals("Bill updated successfully", latestToast());
        waitUntil(() -> updated.findViewById(R.id.tab_sub_contract).getVisibility() == View.VISIBLE);
        // Raising the gross to 26000 with 5000 paid gives a balance of 21000.
        assertEquals("Balance : 21000", text(tabList(updated, SubContractBillsFragment.class, 2), 1, R.id.bill_balance));
    }

    @Test
    public void j41AddAndUpdatePayments() {
        SingleSubContractActivity a = details("1");
        // Add Payment from bill SB-101's menu creates a payment against that bill.
        menu(tabList(a, SubContractBillsFragment.class, 2), 0, R.id.iv_more, "Add Payment");
        AddPaymentActivity pay = openNext(AddPaymentActivity.class);
        waitForSpinner(pay, R.id.payment_mode_dropdown);
        type(pay, R.id.et_paid_amount, "5000");
        ((Spinner) pay.findViewById(R.id.payment_mode_dropdown)).setSelection(2);
        // Mode position 2 is listed as "cheque" and preselected as "Cheque" when the payment is
        // edited.
        pickDate(pay.findViewById(R.id.paid_date), 12, 12, 2026);
        pay.findViewById(R.id.add_bill_btn).performClick();
        SingleSubContractActivity back = openNext(SingleSubContractActivity.class);
        assertEquals("Payment added successfully", latestToast());
        waitUntil(() -> back.findViewById(R.id.tab_sub_contract).getVisibility() == View.VISIBLE);
        // The bill's paid amount rises from 15000 to 20000.
        assertEquals("Paid : 20000", text(tabList(back, SubContractBillsFragment.class, 2), 0, R.id.bill_paid));
        RecyclerView payments = tabList(back, SubContractPaymentsFragment.class, 3);
        // The new payment is row 2, after the two seeded ones. Its mode shows in the bill_paid
        // view and its bill number in bill_no.
        assertEquals("Mode : cheque", text(payments, 2, R.id.bill_paid));
        assertEquals("Bill No : SB-101", text(payments, 2, R.id.bill_no));

        menu(payments, 2, R.id.iv_more, "Edit");
        UpdatePaymentActivity edit = openNext(UpdatePaymentActivity.class);
        Spinner mode = edit.findViewById(R.id.payment_mode_dropdown);
        waitUntil(() -> mode.getAdapter() != null);
        assertEquals("Cheque", mode.getSelectedItem().toString());
        assertEquals("12-12-2026", ((TextView) edit.findViewById(R.id.paid_date)).getText().toString());
        // Changing 5000 to 6000 makes the paid total 21000, so the balance is 40000 - 21000 =
        // 19000.
        type(edit, R.id.et_paid_amount, "6000");
        edit.findViewById(R.id.add_bill_btn).performClick();
        SingleSubContractActivity updated = openNext(SingleSubContractActivity.class);
        assertEquals("Payment updated successfully", latestToast());
        waitUntil(() -> updated.findViewById(R.id.tab_sub_contract).getVisibility() == View.VISIBLE);
        assertEquals("Balance : 19000", text(tabList(updated, SubContractBillsFragment.class, 2), 0, R.id.bill_balance));

        // An advance from the payments tab.
        Fragment paymentsTab = updated.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SubContractPaymentsFragment).findFirst().get();
        // Opened from the payments page without a bill, the form records an advance.
        paymentsTab.getView().findViewById(R.id.add_bill).performClick();
        AddPaymentActivity advance = openNext(AddPaymentActivity.class);
        waitForSpinner(advance, R.id.payment_mode_dropdown);
        type(advance, R.id.et_paid_amount, "2500");
        pickDate(advance.findViewById(R.id.paid_date), 13, 12, 2026);
        advance.findViewById(R.id.add_bill_btn).performClick();
        nextStartedActivity();
        JsonObject tr = last("transactions");
        // The advance is stored with tr_type subcontract_advance_transaction, its amount as text
        // and its date as year-month-day.
        assertEquals("subcontract_advance_transaction", Store.str(tr, "tr_type"));
        assertEquals("2500", Store.str(tr, "tr_amount"));
        assertEquals("2026-12-13", Store.str(tr, "tr_date"));
    }

    @Test
    public void paymentsTakeAmountsWithCents() {
        // Launched directly with a contract id and PAYMENT_TYPE "advance", and no bill id.
        AddPaymentActivity pay = launch(AddPaymentActivity.class, intent(AddPaymentActivity.class)
                .putExtra("CONTRACT_ID", "1").putExtra("PAYMENT_TYPE", "advance"));
        waitForSpinner(pay, R.id.payment_mode_dropdown);
        type(pay, R.id.et_paid_amount, "2500.50");
        pickDate(pay.findViewById(R.id.paid_date), 13, 12, 2026);
        pay.findViewById(R.id.add_bill_btn).performClick();
        SingleSubContractActivity back = openNext(SingleSubContractActivity.class);
        // "2500.50" is stored as "2500.5", with the trailing zero dropped.
        assertEquals("2500.5", Store.str(last("transactions"), "tr_amount"));
        waitUntil(() -> back.findViewById(R.id.tab_sub_contract).getVisibility() == View.VISIBLE);
        // Row 2 is the new advance, after the two seeded payments.
        menu(tabList(back, SubContractPaymentsFragment.class, 3), 2, R.id.iv_more, "Edit");
        UpdatePaymentActivity edit = openNext(UpdatePaymentActivity.class);
        waitForSpinner(edit, R.id.payment_mode_dropdown);
        // Submitting the edit form unchanged must still succeed with the cents amount it loaded.
        edit.findViewById(R.id.add_bill_btn).performClick();
        openNext(SingleSubContractActivity.class);
        assertEquals("Payment updated successfully", latestToast());
    }

    @Test
    public void billFormRefusesMissingOrExcessAmountsAndDates() {
        AddBillActivity add = launch(AddBillActivity.class,
                intent(AddBillActivity.class)
                        .putExtra("CONTRACT_ID", "1"));
        waitForSpinner(add, R.id.payment_mode_dropdown);
        View submit = add.findViewById(R.id.add_bill_btn);
        // The checks run in order: gross amount, paid amount, paid not above gross, bill date, and
        // then a paid date only when something is paid.
        submit.performClick();
        assertEquals("Enter gross amount", latestToast());
        // A lone "." counts as no gross amount.
        type(add, R.id.et_gross_amount, ".");
        type(add, R.id.et_paid_amount, "5");
        submit.performClick();
        assertEquals("Enter gross amount", latestToast());
        type(add, R.id.et_gross_amount, "1000");
        type(add, R.id.et_paid_amount, ".");
        submit.performClick();
        assertEquals("Enter paid amount", latestToast());
        type(add, R.id.et_paid_amount, "1500");
        submit.performClick();
        assertEquals("Paid amount is greater than gross amount", latestToast());
        // Paid 0 passes the amount checks, so the next refusal is about the bill date.
        type(add, R.id.et_paid_amount, "0");
        submit.performClick();
        assertEquals("Select bill date", latestToast());
        pickDate(add.findViewById(R.id.bill_date), 10, 12, 2026);
        // With 400 paid, a paid date becomes required.
        type(add, R.id.et_paid_amount, "400");
        submit.performClick();
        assertEquals("Select paid date", latestToast());
        // None of the refusals stored a bill; contract 1 still has only its one.
        assertEquals(1, server.store().where("bills", "contract_id", "1").size());

        // Without a payment the bill is stored unpaid.
        type(add, R.id.et_paid_amount, "0");
        submit.performClick();
        nextStartedActivity();
        // The new bill is row 1, with a balance of 1000 - 0 = 1000.
        assertEquals("Balance : 1000", text(tabList(details("1"), SubContractBillsFragment.class, 2), 1, R.id.bill_balance));
        // Contract 1 still has only its two seeded transactions, so an unpaid bill adds no
        // payment.
        assertEquals(2, server.store().where("transactions", "contract_id", "1").size());
    }

    @Test
    public void paymentFormRefusesMissingAmountOrDateAndMoreThanTheBalance() {
        AddPaymentActivity pay = launch(AddPaymentActivity.class,
                intent(AddPaymentActivity.class)
                        .putExtra("CONTRACT_ID", "1").putExtra("PAYMENT_TYPE", "bill").putExtra("BILL_ID", "1"));
        waitForSpinner(pay, R.id.payment_mode_dropdown);
        View submit = pay.findViewById(R.id.add_bill_btn);
        submit.performClick();
        assertEquals("Enter paid amount", latestToast());
        // An amount of 0 gets its own refusal, separate from an empty amount.
        type(pay, R.id.et_paid_amount, "0");
        submit.performClick();
        assertEquals("Enter amount greater than zero", latestToast());
        // 30000 is more than the bill's balance of 25000, yet the form only asks for a date. The
        // refusal then comes from the server as "Bad Request", and the transaction count stays at
        // 2.
        type(pay, R.id.et_paid_amount, "30000");
        submit.performClick();
        assertEquals("Select paid date", latestToast());
        pickDate(pay.findViewById(R.id.paid_date), 12, 12, 2026);
        submit.performClick();
        waitUntil(() -> "Bad Request".equals(latestToast()));
        assertEquals(2, server.store().where("transactions", "contract_id", "1").size());
    }

    @Test
    public void billAndPaymentFormsWaitForTheirLists() {
        SingleSubContractActivity a = details("1");
        // Dropdown loads fail from this point on, after the details screen has already loaded.
        server.route("GET", "data/select_dropdowns", req -> Reply.error("Not available"));
        // The edit forms for the first payment and the first bill open with failed lists.
        menu(tabList(a, SubContractPaymentsFragment.class, 3), 0, R.id.iv_more, "Edit");
        refused(openNext(UpdatePaymentActivity.class));
        menu(tabList(a, SubContractBillsFragment.class, 2), 0, R.id.iv_more, "Edit");
        refused(openNext(UpdateBillActivity.class));
        // The add forms are filled with every value they check, but they still have no lists.
        AddBillActivity bill = launch(AddBillActivity.class, intent(AddBillActivity.class).putExtra("CONTRACT_ID", "1"));
        type(bill, R.id.et_gross_amount, "1000");
        type(bill, R.id.et_paid_amount, "0");
        pickDate(bill.findViewById(R.id.bill_date), 10, 12, 2026);
        refused(bill);
        AddPaymentActivity pay = launch(AddPaymentActivity.class, intent(AddPaymentActivity.class)
                .putExtra("CONTRACT_ID", "1").putExtra("PAYMENT_TYPE", "advance"));
        type(pay, R.id.et_paid_amount, "100");
        pickDate(pay.findViewById(R.id.paid_date), 12, 12, 2026);
        refused(pay);
    }

    /** Submits a filled form whose lists did not load. */
    private void refused(Activity form) {
        // Settling first lets the failed dropdown load finish before the submit.
        settle();
        form.findViewById(R.id.add_bill_btn).performClick();
        // Submit refuses with this message instead of sending the form.
        assertEquals("Selection Required", latestToast());
    }

    @Test
    public void deletingAPaymentOrABillReopensTheContractReloaded() {
        // A copy of transaction 1 with amount 5000 is inserted, giving three payments; row 2 is
        // the copy that gets deleted.
        JsonObject second = row("transactions", "transaction_id", "1").deepCopy();
        second.addProperty("tr_amount", "5000");
        server.store().insert("transactions", "transaction_id", second);
        menu(tabList(details("1"), SubContractPaymentsFragment.class, 3), 2, R.id.iv_more, "Delete");
        SingleSubContractActivity reopened = reopen();
        assertEquals("Payment deleted successfully", latestToast());
        // Two payments remain, and the bill shows paid 15000.
        assertEquals(2, tabList(reopened, SubContractPaymentsFragment.class, 3).getChildCount());
        assertEquals("Paid : 15000", text(tabList(reopened, SubContractBillsFragment.class, 2), 0, R.id.bill_paid));

        // Deleting bill SB-101 leaves the bills page empty.
        menu(tabList(reopened, SubContractBillsFragment.class, 2), 0, R.id.iv_more, "Delete");
        SingleSubContractActivity again = reopen();
        assertEquals("Bill deleted successfully", latestToast());
        assertEquals(0, tabList(again, SubContractBillsFragment.class, 2).getChildCount());
        // The bill's payment went with it; the advance stays.
        assertEquals(List.of("Advance Payment"), rowTexts(tabList(again, SubContractPaymentsFragment.class, 3), R.id.tr_type));
    }

    /** The contract screen a delete returns to: a new instance (CLEAR_TOP without SINGLE_TOP). */
    private SingleSubContractActivity reopen() {
        Intent intent = nextStartedActivity();
        // Masking both flags must leave exactly CLEAR_TOP: CLEAR_TOP is set and SINGLE_TOP is not.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        SingleSubContractActivity a = launch(SingleSubContractActivity.class, intent);
        waitUntil(() -> a.findViewById(R.id.tab_sub_contract).getVisibility() == View.VISIBLE);
        return a;
    }

    @Test
    public void billRowsShowBillNoOnlyForBillsThatHaveOne() {
        // Twelve copies of bill 1 are added. Copy i has an empty bill_no when i is even and "N-i"
        // when i is odd. It sits at position i + 1, so even positions have a number (position 0 is
        // SB-101 itself) and odd positions are blank.
        for (int i = 0; i < 12; i++) {
            JsonObject bill = row("bills", "bill_id", "1").deepCopy();
            bill.addProperty("bill_no", i % 2 == 0 ? "" : "N-" + i);
            server.store().insert("bills", "bill_id", bill);
        }
        RecyclerView bills = tabList(details("1"), SubContractBillsFragment.class, 2);
        // The list is laid out again only 400 pixels tall, so just a few rows fit and scrolling
        // must reuse holders.
        bills.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        bills.layout(0, 0, 1000, 400);
        int last = 0;
        for (int step = 0; step < 8; step++) {
            // Eight scrolls of 200 pixels move 1600 pixels in all. After each scroll, every child
            // is checked by its adapter position rather than its child index.
            bills.scrollBy(0, 200);
            for (int i = 0; i < bills.getChildCount(); i++) {
                View child = bills.getChildAt(i);
                int pos = bills.getChildAdapterPosition(child);
                last = Math.max(last, pos);
                // The bill number must be visible exactly when the position is even.
                assertEquals("row " + pos, pos % 2 == 0, child.findViewById(R.id.tr_type).getVisibility() == View.VISIBLE);
            }
        }
        // The scroll must have gone past position 8, so rows bound to reused holders were checked.
        assertTrue(last > 8);
    }
}
