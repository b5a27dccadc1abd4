/*
 * Robolectric tests for the purchase slip screens: an add page for slips, requests and bills,
 * per-type list pages in a ViewPager, and the review screen for a request, all run against the
 * stub server. open() builds the intent Home would send, with "ADD" first in ICONS followed by the
 * permitted tabs, so pager position 0 is the add page and each tab's position follows its place in
 * that list. page() finds a list page by its fragment's "type" argument once its loading spinner
 * is gone, while addMaterial and categoryDialog drive the two dialogs that add lines. Totals are
 * checked against the unit prices and tax rates held in the stub store.
 */
package com.zallador.smartbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.stubserver.Reply;
import com.zallador.smartbuild.stubserver.Store;
import com.zallador.smartbuild.ui.purchaseslip.EditSlipActivity;
import com.zallador.smartbuild.ui.purchaseslip.PurchaseSlipActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;

/** J21–J23: purchase slips, requests and bills. */
public class PurchaseJobsTest extends JobTestBase {

    @Before
    public void staff() {
        loginAsStaff();
    }

    /** What Home's PURCHASE SLIP icon starts: "ADD" and the icon's sub icons, opened on a tab. */
    PurchaseSlipActivity open(String tab, String... subIcons) {
        // Copied into an ArrayList because Arrays.asList returns a fixed-size list that cannot
        // take the insertion at index 0.
        ArrayList<String> icons = new ArrayList<>(Arrays.asList(subIcons));
        icons.add(0, "ADD");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PurchaseSlipActivity.class)
                .putStringArrayListExtra("ICONS", icons);
        // A null tab leaves TAB_NAME out; the tests that pass null then work on the add page.
        if (tab != null) {
            i.putExtra("TAB_NAME", tab);
        }
        return launchList(i);
    }

    PurchaseSlipActivity launchList(Intent i) {
        // setup() takes the activity through create, start and resume; settle() follows so pending
        // work runs before the test reads any view.
        PurchaseSlipActivity a = Robolectric.buildActivity(PurchaseSlipActivity.class, i).setup().get();
        settle();
        return a;
    }

    PurchaseSlipActivity openAdd() {
        PurchaseSlipActivity a = open(null, "SLIPS", "REQUESTS", "BILLS");
        // The debit account spinner belongs to the add page, so waiting for its adapter waits for
        // the add page's dropdowns to be set up.
        waitUntil(() -> a.findViewById(R.id.debit_ac_dropdown) != null
                && ((Spinner) a.findViewById(R.id.debit_ac_dropdown)).getAdapter() != null);
        return a;
    }

    /** The root view of the list page of a type ("order", "request", "bill"), once it has loaded. */
    View page(PurchaseSlipActivity a, String type) {
        // A one-slot array lets the lambda hand back the view it found.
        View[] v = new View[1];
        waitUntil(() -> {
            // settle() runs inside the polled condition so fragments created after a page change
            // get their views before the search.
            settle();
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                // Matches by the fragment's "type" argument rather than pager position, and
                // requires the spin_kit spinner to be hidden so the list has finished loading; if
                // several fragments match, the last one found wins.
                if (f.getView() != null && f.getArguments() != null && type.equals(f.getArguments().getString("type"))
                        && f.getView().findViewById(R.id.spin_kit).getVisibility() == View.GONE) {
                    v[0] = f.getView();
                }
            }
            return v[0] != null;
        });
        return v[0];
    }

    /** Add material dialog: material, quantity, tax (null keeps the first), description. */
    void addMaterial(View screen, String name, String qty, String tax) {
        screen.findViewById(R.id.mbtn_add_material).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // pick chooses the named material from the dropdown, unlike typing the name, which j23
        // shows is refused.
        pick(d.findViewById(R.id.material_dropdown), name);
        type(d.getWindow().getDecorView(), R.id.et_qty, qty);
        if (tax != null) {
            select(d.findViewById(R.id.tax_percent_dropdown), tax);
        }
        // settle() lets the new line and the recalculated invoice amount appear before the caller
        // asserts on them.
        d.findViewById(R.id.mbtn_submit).performClick();
        settle();
    }

    void submitAndAwait(View screen, String toast) {
        screen.findViewById(R.id.mbtn_submit).performClick();
        awaitToast(toast);
    }

    @Test
    public void j21_addsABillWithMaterialsAndPaymentAndOpensTheBillsTab() {
        PurchaseSlipActivity a = openAdd();
        // The add page's root view, used as the scope for typing into its fields.
        View add = a.findViewById(R.id.type_rg).getRootView();
        // Choosing Bill reveals bottom_layout, the payment part of the form filled below.
        a.findViewById(R.id.bill_rd).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_layout).getVisibility());
        ((AutoCompleteTextView) a.findViewById(R.id.supplier_dropdown)).setText("Metro Steel Traders");
        pickDate(a.findViewById(R.id.tv_purchase_bill_date), 12, 12, 2026);
        type(add, R.id.et_invoice_no, "MS-311");
        type(add, R.id.et_vehicle_no, "KL-07-EF-9012");

        // Tax is chosen by its percentage; with unit prices 62 and 85, the two lines come to 7316
        // and 892.5.
        addMaterial(add, "TMT bar 12mm", "100", "18");
        addMaterial(add, "Binding wire", "10", "5");
        // 100 x 62 x 1.18 + 10 x 85 x 1.05
        assertEquals("8208.5", text(add, R.id.et_inv_amount));

        type(add, R.id.et_paid_amount, "5000");
        pickDate(a.findViewById(R.id.tv_bill_date), 13, 12, 2026);
        select(a.findViewById(R.id.debit_ac_dropdown), "Bank - current account");
        select(a.findViewById(R.id.payment_mode_dropdown), "Cheque");
        // The payment fields are filled because a bill is refused without a debit account and
        // payment mode, as aBillLineIsEditedAndTheBillSentWhenTheDropdownListsFailToLoad shows.
        submitAndAwait(add, "Purchase bill added successfully");

        Intent next = nextStartedActivity();
        assertEquals("BILLS", next.getStringExtra("TAB_NAME"));
        // The only bill in the store: the supplier typed by name is saved as supplier_id 2, dates
        // as day-month-year, the total with two decimals ("8208.50" against the screen's
        // "8208.5"), the debit account by id and the payment mode in lower case.
        JsonObject bill = server.store().where("purchase_orders", "type", "bill").get(0);
        assertEquals("2", Store.str(bill, "supplier_id"));
        assertEquals("MS-311", Store.str(bill, "invoice_number"));
        assertEquals("12-12-2026", Store.str(bill, "bill_date"));
        assertEquals("8208.50", Store.str(bill, "total_billed_amount"));
        assertEquals("13-12-2026", Store.str(bill, "paid_date"));
        assertEquals("2", Store.str(bill, "debit_acc"));
        assertEquals("cheque", Store.str(bill, "payment_mode"));
        // Both lines are saved as items of the new order.
        assertEquals(2, server.store().where("purchase_order_items", "order_id", Store.str(bill, "order_id")).size());

        PurchaseSlipActivity list = launchList(next);
        // Position 3 is BILLS, since ICONS lists ADD, SLIPS, REQUESTS, BILLS from position 0.
        assertEquals(3, ((ViewPager) list.findViewById(R.id.view_pager_purchase_slip)).getCurrentItem());
        RecyclerView rv = page(list, "bill").findViewById(R.id.rv_purchase_slip);
        assertEquals("Metro Steel Traders", text(row(rv, 0), R.id.tv_supplier_name));
        // On bill rows the cpsl_request_by view shows the vehicle number.
        assertEquals("KL-07-EF-9012", text(row(rv, 0), R.id.cpsl_request_by));
    }


    @Test
    public void categoryDialogStopsLoadingWhenRefused() {
        // A 500 reply to the category list must still hide the dialog's loading spinner and show
        // the server's message.
        server.route("GET", "purchase/select_material_categories", req -> Reply.error(500, "Server error"));
        PurchaseSlipActivity a = openAdd();
        a.findViewById(R.id.faps_add_category_material).performClick();
        awaitToast("Server error");
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.spin_kit).getVisibility());
    }

    @Test
    public void aBillLineIsEditedAndTheBillSentWhenTheDropdownListsFailToLoad() {
        // With the dropdown lists failing, the debit account and payment mode spinners have
        // nothing to choose.
        server.route("GET", "data/select_dropdowns", req -> Reply.error("Lists unavailable"));
        PurchaseSlipActivity a = open(null, "SLIPS", "REQUESTS", "BILLS");
        View add = a.findViewById(R.id.type_rg).getRootView();
        a.findViewById(R.id.bill_rd).performClick();
        ((AutoCompleteTextView) a.findViewById(R.id.supplier_dropdown)).setText("Metro Steel Traders");
        // A null tax keeps the first tax option; the line edited to 20 at 85 gives exactly 1700.0,
        // so that option adds no tax.
        addMaterial(add, "Binding wire", "10", null);
        row(a.findViewById(R.id.rv_material), 0).findViewById(R.id.mat_desc_btn).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        type(decor(edit), R.id.et_qty, "20");
        edit.findViewById(R.id.mbtn_save).performClick();
        assertEquals("1700.0", text(add, R.id.et_inv_amount));
        type(add, R.id.et_paid_amount, "0");
        // Even with nothing paid, the bill is refused without a debit account and payment mode,
        // which cannot be chosen here.
        submitAndAwait(add, "Select a debit account and payment mode");
    }

    @Test
    public void aLonePointIsNoQuantityAndNoPriceInTheLineDialogs() {
        PurchaseSlipActivity a = openAdd();
        View add = a.findViewById(R.id.type_rg).getRootView();
        a.findViewById(R.id.bill_rd).performClick();
        add.findViewById(R.id.mbtn_add_material).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        pick(d.findViewById(R.id.material_dropdown), "Binding wire");
        // A lone "." is not a quantity and is refused, while a lone "." as unit price counts as
        // zero, so the line is added with amount 0.0.
        type(decor(d), R.id.et_qty, ".");
        d.findViewById(R.id.mbtn_submit).performClick();
        assertEquals("Please enter quantity", latestToast());
        type(decor(d), R.id.et_qty, "10");
        type(decor(d), R.id.am_up_et, ".");
        d.findViewById(R.id.mbtn_submit).performClick();
        assertEquals("0.0", text(add, R.id.et_inv_amount));
        View line = row(a.findViewById(R.id.rv_material), 0);
        line.findViewById(R.id.mat_desc_btn).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        // In the edit dialog a "." quantity is not saved and the line keeps 10; a "." unit price
        // again counts as zero.
        type(decor(edit), R.id.et_qty, ".");
        edit.findViewById(R.id.mbtn_save).performClick();
        assertEquals("10", text(line, R.id.tv_qty));
        type(decor(edit), R.id.et_qty, "20");
        type(decor(edit), R.id.et_unit_price, ".");
        edit.findViewById(R.id.mbtn_save).performClick();
        assertEquals("0.0", text(add, R.id.et_inv_amount));
    }

    @Test
    public void theAddPageLeftBeforeItsRepliesStaysQuiet() {
        // The add page is left before its replies arrive, and the test then checks that the late
        // replies start no activity.
        PurchaseSlipActivity a = openAdd();
        View add = a.findViewById(R.id.type_rg).getRootView();
        a.findViewById(R.id.request_rd).performClick();
        addMaterial(add, "River sand", "4", null);
        // The category dialog is closed, the request sent and the Bills tab opened before any reply.
        add.findViewById(R.id.faps_add_category_material).performClick();
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        add.findViewById(R.id.mbtn_submit).performClick();
        ((ViewPager) a.findViewById(R.id.view_pager_purchase_slip)).setCurrentItem(3, false);
        // Reaches the OkHttpClient behind the Retrofit client so the test can wait on its
        // dispatcher instead of on the UI.
        OkHttpClient http = (OkHttpClient) ApiClient.getClient().callFactory();
        // A running-call count of zero means no request is still in flight, so the reply handlers
        // have had their chance to run.
        waitUntil(() -> http.dispatcher().runningCallsCount() == 0);
        settle();
        // The request was still saved, giving user 2 three orders, yet no activity was started
        // after the pager moved to Bills.
        assertEquals(3, server.store().where("purchase_orders", "user_id", "2").size());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void j22_listsShowTheirOwnTypeAndExpandedRowsLoadTheirLines() {
        PurchaseSlipActivity a = open("SLIPS", "SLIPS", "REQUESTS", "BILLS");
        // The SLIPS tab lists only rows whose type is "order".
        RecyclerView rv = page(a, "order").findViewById(R.id.rv_purchase_slip);
        assertEquals(2, rv.getAdapter().getItemCount());
        View first = row(rv, 0);
        View second = row(rv, 1);
        assertEquals("Coastal Cement Depot", text(first, R.id.tv_supplier_name));
        // Both rows are opened before either answer arrives; each shows its own lines.
        first.performClick();
        second.performClick();
        // Each expanded row keeps its own line list: the first shows Cement OPC 53 × 50, the
        // second River sand.
        RecyclerView lines1 = first.findViewById(R.id.rv_slip_material);
        RecyclerView lines2 = second.findViewById(R.id.rv_slip_material);
        assertEquals("Cement OPC 53", text(row(lines1, 0), R.id.tv_material_name));
        assertEquals("50", text(row(lines1, 0), R.id.tv_qty));
        assertEquals("River sand", text(row(lines2, 0), R.id.tv_material_name));

        ((ViewPager) a.findViewById(R.id.view_pager_purchase_slip)).setCurrentItem(3);
        View bills = page(a, "bill");
        // With no bills in the store, the bills page shows its empty message in no_text.
        assertEquals(View.VISIBLE, bills.findViewById(R.id.no_text).getVisibility());
        assertEquals("No bills found", text(bills, R.id.no_text));
    }

    /** Opens the seeded pending request from its row's edit button. */
    EditSlipActivity reviewRequest() {
        // Opens on REQUESTS and takes the first row, a pending request whose edit button starts
        // EditSlipActivity.
        PurchaseSlipActivity a = open("REQUESTS", "SLIPS", "REQUESTS", "BILLS");
        RecyclerView rv = page(a, "request").findViewById(R.id.rv_purchase_slip);
        View r = row(rv, 0);
        assertEquals("Pending", text(r, R.id.tv_vehicle_number));
        assertEquals("Meera Das", text(r, R.id.cpsl_request_by));
        r.findViewById(R.id.edit_pr_status).performClick();
        Intent i = nextStartedActivity();
        EditSlipActivity e = Robolectric.buildActivity(EditSlipActivity.class, i).setup().get();
        // The review screen is treated as ready once slip_layout becomes visible.
        waitUntil(() -> e.findViewById(R.id.slip_layout).getVisibility() == View.VISIBLE);
        return e;
    }

    @Test
    public void j23_reviewEditsTheRequestLinesAndApprovesIt() {
        EditSlipActivity e = reviewRequest();
        RecyclerView rv = e.findViewById(R.id.materials_rv);
        assertEquals("Cement OPC 53", text(row(rv, 0), R.id.tv_material_name));

        row(rv, 0).findViewById(R.id.mat_desc_btn).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        type(edit.getWindow().getDecorView(), R.id.et_qty, "45");
        edit.findViewById(R.id.mbtn_save).performClick();
        // The second line is deleted from its edit dialog, leaving the edited first line and the
        // aggregate line added next.
        row(rv, 1).findViewById(R.id.mat_desc_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mbtn_delete).performClick();
        e.findViewById(R.id.es_add_material).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        pick(add.findViewById(R.id.material_dropdown), "Coarse aggregate 20mm");
        type(add.getWindow().getDecorView(), R.id.et_qty, "3");
        add.findViewById(R.id.mbtn_submit).performClick();
        // A name typed over an earlier pick is not taken for that pick.
        e.findViewById(R.id.es_add_material).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        ((AutoCompleteTextView) again.findViewById(R.id.material_dropdown)).setText("River sand");
        type(decor(again), R.id.et_qty, "2");
        again.findViewById(R.id.mbtn_submit).performClick();
        assertEquals("Please select a proper material", latestToast());

        // Approving saves the edited lines and sets approval to 1; the resulting intent reopens
        // the REQUESTS tab.
        e.findViewById(R.id.slip_approve_btn).performClick();
        waitUntil(() -> "Request updated successfully".equals(latestToast()));
        assertEquals("REQUESTS", nextStartedActivity().getStringExtra("TAB_NAME"));
        assertEquals(1, Store.num(server.store().find("purchase_orders", "order_id", "1"), "approval"), 0);
        List<JsonObject> lines = server.store().where("purchase_order_items", "order_id", "1");
        assertEquals(2, lines.size());
        // The kept line keeps item_id 1 with quantity 45; the added line is material 3, the coarse
        // aggregate.
        assertEquals("1", Store.str(lines.get(0), "item_id"));
        assertEquals("45", Store.str(lines.get(0), "quantity"));
        assertEquals("3", Store.str(lines.get(1), "material_id"));
    }

    @Test
    public void rejectedRequestIsNoLongerOfferedForReview() {
        EditSlipActivity e = reviewRequest();
        // Rejecting sets approval to 2; the relaunched list shows "Rejected" and hides the edit
        // button, so the request cannot be reviewed again.
        e.findViewById(R.id.slip_reject_btn).performClick();
        waitUntil(() -> "Request status updated successfully".equals(latestToast()));
        assertEquals(2, Store.num(server.store().find("purchase_orders", "order_id", "1"), "approval"), 0);

        PurchaseSlipActivity a = launchList(nextStartedActivity());
        View r = row(page(a, "request").findViewById(R.id.rv_purchase_slip), 0);
        assertEquals("Rejected", text(r, R.id.tv_vehicle_number));
        assertEquals(View.GONE, r.findViewById(R.id.edit_pr_status).getVisibility());
    }

    @Test
    public void submitRefusesNoMaterialsAnUnknownSupplierAndARepeatedMaterial() {
        PurchaseSlipActivity a = openAdd();
        View add = a.findViewById(R.id.type_rg).getRootView();
        // With no lines, submit is refused before any other check.
        add.findViewById(R.id.mbtn_submit).performClick();
        assertEquals("Please add material before submit", latestToast());

        addMaterial(add, "Cement OPC 53", "20", null);
        // A second line for the same material is refused and the list keeps one line; its dialog
        // is still the latest and is reused below.
        addMaterial(add, "Cement OPC 53", "5", null);
        assertEquals("Selected material already exists", latestToast());
        assertEquals(1, ((RecyclerView) a.findViewById(R.id.rv_material)).getAdapter().getItemCount());
        ((AutoCompleteTextView) ShadowDialog.getLatestDialog().findViewById(R.id.material_dropdown)).setText("River sand");
        ShadowDialog.getLatestDialog().findViewById(R.id.mbtn_submit).performClick();
        assertEquals("Please select a proper material", latestToast());
        ShadowDialog.getLatestDialog().dismiss();

        ((AutoCompleteTextView) a.findViewById(R.id.supplier_dropdown)).setText("Coastal Cement");
        // "Coastal Cement" is only part of a supplier's name, so it does not count as a selection;
        // the store still holds two orders.
        add.findViewById(R.id.mbtn_submit).performClick();
        assertEquals("Please select a supplier", latestToast());
        assertEquals(2, server.store().where("purchase_orders", "type", "order").size());
    }

    @Test
    public void typeChoiceFollowsThePermittedTabs() {
        // Only REQUESTS is permitted, so the other type choices and the supplier field are hidden.
        PurchaseSlipActivity a = open(null, "REQUESTS");
        View add = a.findViewById(R.id.type_rg).getRootView();
        assertEquals(View.VISIBLE, add.findViewById(R.id.request_rd).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.slip_rd).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.bill_rd).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.supplier_dropdown).getVisibility());
        addMaterial(add, "River sand", "4", null);
        submitAndAwait(add, "Purchase request added successfully");
        // The third order of user 2 is the new one, typed "request", and the screen reopens the
        // REQUESTS tab.
        JsonObject request = server.store().where("purchase_orders", "user_id", "2").get(2);
        assertEquals("request", Store.str(request, "type"));
        assertEquals("REQUESTS", nextStartedActivity().getStringExtra("TAB_NAME"));
    }

    /** Category dialog: picks a category and types quantities into its rows (null skips a row). */
    Dialog categoryDialog(View screen, String category, String... qtys) {
        screen.findViewById(R.id.faps_add_category_material).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        Spinner spinner = d.findViewById(R.id.material_dropdown);
        // Waits for the category spinner's adapter so select() finds the named category.
        waitUntil(() -> spinner.getAdapter() != null);
        select(spinner, category);
        RecyclerView rv = d.findViewById(R.id.cat_materials_rv);
        for (int i = 0; i < qtys.length; i++) {
            // Rows are reached by adapter position, so a null leaves that row's quantity
            // untouched.
            if (qtys[i] != null) {
                type(row(rv, i), R.id.et_qty, qtys[i]);
            }
        }
        return d;
    }

    @Test
    public void invoiceAmountFollowsLineEditsAndDeletesAndCategoryLinesAddNoAmount() {
        PurchaseSlipActivity a = openAdd();
        View add = a.findViewById(R.id.type_rg).getRootView();
        addMaterial(add, "Cement OPC 53", "10", "18");
        // Cement OPC 53 at 18%: 10 × 380 × 1.18 = 4484, and 20 gives 8968.
        assertEquals("4484.0", text(add, R.id.et_inv_amount));
        RecyclerView lines = a.findViewById(R.id.rv_material);
        row(lines, 0).findViewById(R.id.mat_desc_btn).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        type(edit.getWindow().getDecorView(), R.id.et_qty, "20");
        edit.findViewById(R.id.mbtn_save).performClick();
        assertEquals("8968.0", text(add, R.id.et_inv_amount));
        row(lines, 0).findViewById(R.id.mat_desc_btn).performClick();
        edit = ShadowDialog.getLatestDialog();
        // An empty quantity is refused and the amount stays 8968.0.
        type(edit.getWindow().getDecorView(), R.id.et_qty, "");
        edit.findViewById(R.id.mbtn_save).performClick();
        assertEquals("Please enter quantity", latestToast());
        assertEquals("8968.0", text(add, R.id.et_inv_amount));
        edit.dismiss();

        // Category lines add no amount: TMT bar 12mm at 50, later 60, leaves the total at 8968.0.
        Dialog cat = categoryDialog(add, "Steel", "50", null);
        cat.findViewById(R.id.submit).performClick();
        settle();
        assertEquals(2, lines.getAdapter().getItemCount());
        assertEquals("TMT bar 12mm", text(row(lines, 1), R.id.tv_material_name));
        row(lines, 1).findViewById(R.id.mat_desc_btn).performClick();
        edit = ShadowDialog.getLatestDialog();
        type(edit.getWindow().getDecorView(), R.id.et_qty, "60");
        edit.findViewById(R.id.mbtn_save).performClick();
        assertEquals("60", text(row(lines, 1), R.id.tv_qty));
        assertEquals("8968.0", text(add, R.id.et_inv_amount));

        row(lines, 0).findViewById(R.id.mat_desc_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mbtn_delete).performClick();
        // Deleting the cement line drops the total to 0.0, since the remaining category line adds
        // nothing.
        assertEquals("0.0", text(add, R.id.et_inv_amount));
        // A material with no price adds its line and nothing to the amount.
        server.store().find("materials", "material_id", "3").addProperty("unit_price", "");
        addMaterial(add, "Coarse aggregate 20mm", "2", null);
        assertEquals(2, lines.getAdapter().getItemCount());
        assertEquals("0.0", text(add, R.id.et_inv_amount));
    }

    @Test
    public void quantitiesTypedAfterACategoryChangeStayWithTheirMaterial() {
        PurchaseSlipActivity a = openAdd();
        View add = a.findViewById(R.id.type_rg).getRootView();
        // Ten copies of material 3, named Stone 0 to Stone 9, make the Concrete category long
        // enough that its rows scroll and are recycled.
        for (int i = 0; i < 10; i++) {
            JsonObject m = server.store().find("materials", "material_id", "3").deepCopy();
            m.addProperty("material_name", "Stone " + i);
            server.store().insert("materials", "material_id", m);
        }
        // 5 is typed into the first Concrete row before the category changes.
        Dialog cat = categoryDialog(add, "Concrete", "5", null, null);
        RecyclerView rv = cat.findViewById(R.id.cat_materials_rv);
        // Scrolled to its end, the long category's rows are rebound when the category changes.
        row(rv, 12);
        select(cat.findViewById(R.id.material_dropdown), "Steel");
        settle();
        // After switching to Steel, row 0 shows an empty quantity, so the 5 typed for Concrete was
        // not carried over by the recycled view.
        assertEquals("Binding wire", text(row(rv, 1), R.id.tv_material_name));
        assertEquals("", text(row(rv, 0), R.id.et_qty));
        type(row(rv, 1), R.id.et_qty, "12");
        // A quantity typed and cleared again adds nothing.
        type(row(rv, 0), R.id.et_qty, "30");
        // Row 0 is given 30 and cleared again, so only Binding wire with 12 is added.
        type(row(rv, 0), R.id.et_qty, "");
        cat.findViewById(R.id.submit).performClick();
        settle();
        // Submitting before the categories have loaded adds nothing either.
        add.findViewById(R.id.faps_add_category_material).performClick();
        // This dialog is submitted before its categories load; the final list still has just the
        // one Binding wire line of 12.
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        RecyclerView lines = a.findViewById(R.id.rv_material);
        assertEquals(1, lines.getAdapter().getItemCount());
        assertEquals("Binding wire", text(row(lines, 0), R.id.tv_material_name));
        assertEquals("12", text(row(lines, 0), R.id.tv_qty));
    }
}
