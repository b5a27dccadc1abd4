/*
 * Drives the stock screens against the stub server: a list opened in "consumption" or "stock"
 * context, a cart built from ticked rows, a dated submit, and the two report tabs. The helpers are
 * called in a fixed order: stockList opens the list, laidOut waits for its rows, cart ticks rows
 * by name and launches the cart from the next started intent, qty fills cart lines, and pickDate
 * and submit finish it. Each outcome is checked both on screen and in the server's store, where
 * stock reads a stock row's quantity by stock_id. Every test signs in as staff first.
 */
package com.zallador.smartbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.zallador.smartbuild.model.DailyConsumptionListModel;
import com.zallador.smartbuild.stubserver.Store;
import com.zallador.smartbuild.ui.consumption.CartDailyConsumptionActivity;
import com.zallador.smartbuild.ui.consumption.DailyConsumptionListActivity;
import com.zallador.smartbuild.ui.report.ConsumptionReportFragment;
import com.zallador.smartbuild.ui.report.ReportActivity;
import com.zallador.smartbuild.ui.report.TransferReportFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** J24–J26: daily consumption, stock transfer from a location, and their reports. */
public class StockJobsTest extends JobTestBase {

    @Before
    public void staff() {
        loginAsStaff();
    }

    // ---- helpers ----

    DailyConsumptionListActivity stockList(String context) {
        // The "context" extra selects the mode. "consumption" lists the project's own stock.
        // "stock" first asks for a source location in a dialog, as j25 shows.
        return launch(DailyConsumptionListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DailyConsumptionListActivity.class).putExtra("context", context));
    }

    /** The list once it holds n rows, the last one laid out. */
    RecyclerView laidOut(View parent, int id, int n) {
        // n must be at least 1, because the check also asks for a bound holder at position n - 1.
        // Waiting for that last holder lets callers read any row without waiting again.
        RecyclerView rv = parent.findViewById(id);
        waitUntil(() -> {
            // Settling on every check gives a filter change or a server reply time to reach the
            // adapter before the counts are compared.
            settle();
            return rv.getAdapter() != null && rv.getAdapter().getItemCount() == n
                    && rv.findViewHolderForAdapterPosition(n - 1) != null;
        });
        return rv;
    }

    /** Each row's "name qty" as the list shows it. */
    String stockRows(RecyclerView rv) {
        // Each row becomes "name qty;", for example "River sand 15;". One string comparison then
        // checks order, names and quantities together.
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            s.append(text(row(rv, i), R.id.tv_stock_name)).append(' ').append(text(row(rv, i), R.id.tv_qty)).append(';');
        }
        return s.toString();
    }

    /** Ticks the rows of these stock names and opens the cart. */
    CartDailyConsumptionActivity cart(Activity list, RecyclerView rv, String... names) {
        // Every row whose name matches is clicked. A name passed twice would tick and then untick
        // the same row, since a second click takes a tick back, as the cart test shows.
        for (String name : names) {
            for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
                if (text(row(rv, i), R.id.tv_stock_name).equals(name)) {
                    row(rv, i).findViewById(R.id.checkbox).performClick();
                }
            }
        }
        // The cart is not started directly. The view-cart click records an intent, and launching
        // from that intent carries whatever the list put into it.
        list.findViewById(R.id.btn_view_cart).performClick();
        return launch(CartDailyConsumptionActivity.class, nextStartedActivity());
    }

    void pickDate(Activity cart) {
        // Every cart here is dated 10 December 2026. That is the date the transfer report rows and
        // the consumption sum in the recycling test look for.
        pickDate(cart.findViewById(R.id.tv_cons_date), 10, 12, 2026);
        settle();
    }

    void submit(Activity cart, String toast) {
        cart.findViewById(R.id.btn_submit).performClick();
        awaitToast(toast);
    }

    /** The cart row of a stock name. */
    EditText qty(Activity cart, String name) {
        // Lines are matched by the name they show, not by position. A name with no line fails with
        // an AssertionError that names it, instead of returning null.
        RecyclerView rv = cart.findViewById(R.id.rv_cart_daily_consumption);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            if (text(row(rv, i), R.id.tv_stock_name).equals(name)) {
                return row(rv, i).findViewById(R.id.et_qty);
            }
        }
        throw new AssertionError("no cart row " + name);
    }

    double stock(String id) {
        // Reads the server's copy rather than the screen, so the assertions prove what was stored.
        // Callers compare the double with a delta of 0.
        return Store.num(server.store().find("stock", "stock_id", id), "quantity");
    }

    /** A report tab's list once it holds n rows. */
    RecyclerView reportTab(ReportActivity a, int tab, int listId, int n) {
        ((ViewPager) a.findViewById(R.id.view_pager_report)).setCurrentItem(tab);
        // Page 0 holds the consumption report and page 1 the transfer report. The loop keeps the
        // last fragment of that class, and laidOut then waits for n rows in its view.
        settle();
        Class<?> c = tab == 0 ? ConsumptionReportFragment.class : TransferReportFragment.class;
        View page = null;
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (c.isInstance(f)) {
                page = f.getView();
            }
        }
        return laidOut(page, listId, n);
    }

    String reportRow(RecyclerView rv, int pos) {
        View r = row(rv, pos);
        // Joined as "name qty unit date", for example "Cement OPC 53 25 bag 10-12-2026".
        return text(r, R.id.tv_item_name) + " " + text(r, R.id.tv_qty) + " " + text(r, R.id.tv_unit) + " " + text(r, R.id.tv_date);
    }

    // ---- the jobs ----

    @Test
    public void j24_consumptionFromProjectStockLowersIt() {
        DailyConsumptionListActivity list = stockList("consumption");
        RecyclerView rv = laidOut(list.getWindow().getDecorView(), R.id.rv_daily_consumption, 3);
        // The project starts with three rows: cement 120, sand 15 and TMT bar 500.
        assertEquals("Cement OPC 53 120;River sand 15;TMT bar 12mm 500;", stockRows(rv));
        ((EditText) list.findViewById(R.id.search_stock_cart)).setText("SAND");
        // The uppercase query "SAND" narrows the list to the single River sand row, so the filter
        // ignores case. Clearing it must bring all three rows back before any row is ticked.
        laidOut(list.getWindow().getDecorView(), R.id.rv_daily_consumption, 1);
        ((EditText) list.findViewById(R.id.search_stock_cart)).setText("");
        laidOut(list.getWindow().getDecorView(), R.id.rv_daily_consumption, 3);

        CartDailyConsumptionActivity cart = cart(list, rv, "Cement OPC 53", "River sand");
        laidOut(cart.getWindow().getDecorView(), R.id.rv_cart_daily_consumption, 2);
        // Only cement gets a typed quantity; sand keeps its cart default.
        qty(cart, "Cement OPC 53").setText("20");
        pickDate(cart);
        submit(cart, "Consumption added successfully");

        // The untouched sand row goes with one unit.
        assertEquals(100, stock("1"), 0);
        // Cement, stock 1, goes from 120 - 20 = 100. Sand, stock 2, goes from 15 - 1 = 14.
        assertEquals(14, stock("2"), 0);
        // After a successful consumption the cart starts the list screen again. The fresh list
        // must show the lowered quantities it got back from the server.
        Intent back = nextStartedActivity();
        assertEquals(DailyConsumptionListActivity.class.getName(), back.getComponent().getClassName());
        DailyConsumptionListActivity again = launch(DailyConsumptionListActivity.class, back);
        RecyclerView fresh = laidOut(again.getWindow().getDecorView(), R.id.rv_daily_consumption, 3);
        assertEquals("Cement OPC 53 100;River sand 14;TMT bar 12mm 500;", stockRows(fresh));
    }

    @Test
    public void j25_transferFromLocationMovesStockIntoProject() {
        // The "stock" context opens a location dialog before any rows load.
        DailyConsumptionListActivity list = stockList("stock");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        AutoCompleteTextView location = dialog.findViewById(R.id.stock_location_dropdown);
        // Both locations must be loaded before any text is typed.
        waitUntil(() -> location.getAdapter() != null && location.getAdapter().getCount() == 2);
        // The partial text "Central" matches no location. The dialog refuses with a toast and
        // stays open; only the full name "Central Store" is accepted.
        location.setText("Central");
        dialog.findViewById(R.id.mbtn_submit).performClick();
        assertEquals("Please select one", latestToast());
        assertTrue(dialog.isShowing());
        location.setText("Central Store");
        dialog.findViewById(R.id.mbtn_submit).performClick();
        assertFalse(dialog.isShowing());
        // Accepting a location closes the dialog but keeps the list open. Cancelling it instead
        // finishes the screen, as the closing-dialog test checks.
        assertFalse(list.isFinishing());

        RecyclerView rv = laidOut(list.getWindow().getDecorView(), R.id.rv_daily_consumption, 2);
        // The rows now come from the chosen location: cement 300 and binding wire 50.
        assertEquals("Cement OPC 53 300;Binding wire 50;", stockRows(rv));
        CartDailyConsumptionActivity cart = cart(list, rv, "Cement OPC 53", "Binding wire");
        laidOut(cart.getWindow().getDecorView(), R.id.rv_cart_daily_consumption, 2);
        qty(cart, "Cement OPC 53").setText("25");
        qty(cart, "Binding wire").setText("10");
        pickDate(cart);
        submit(cart, "Stock transferred successfully");

        // Cement joins the project's own row; binding wire, new to the project, gets a row.
        assertEquals(275, stock("5"), 0);
        // The location rows drop by the amounts moved: 300 - 25 = 275 for stock 5 and 50 - 10 = 40
        // for stock 6. The project's cement, stock 1, rises from 120 to 145.
        assertEquals(40, stock("6"), 0);
        assertEquals(145, stock("1"), 0);
        // Index 1 of the material 5 rows is the project row the transfer created. It is checked
        // for work_id 1 and a quantity of 10.
        JsonObject wire = server.store().where("stock", "material_id", "5").get(1);
        assertEquals("1", Store.str(wire, "work_id"));
        assertEquals(10, Store.num(wire, "quantity"), 0);

        // After a transfer the app moves on to the report screen rather than back to the list.
        Intent next = nextStartedActivity();
        assertEquals(ReportActivity.class.getName(), next.getComponent().getClassName());
        ReportActivity report = launch(ReportActivity.class, next);
        // The transfer tab then holds three rows: the two just made, which the assertions expect
        // first, and the earlier TMT bar transfer that j26 reads.
        RecyclerView transfers = reportTab(report, 1, R.id.rv_transfer_report, 3);
        assertEquals("Binding wire 10 kg 10-12-2026", reportRow(transfers, 0));
        assertEquals("Cement OPC 53 25 bag 10-12-2026", reportRow(transfers, 1));
    }

    @Test
    public void j26_reportsListConsumptionAndTransferHistory() {
        ReportActivity report = launch(ReportActivity.class, new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class));
        // The seeded history holds one consumption of 30 bags of cement and one TMT bar transfer.
        RecyclerView consumed = reportTab(report, 0, R.id.rv_consumption_report, 1);
        assertEquals("Cement OPC 53 30 bag 07-12-2026", reportRow(consumed, 0));
        RecyclerView transfers = reportTab(report, 1, R.id.rv_transfer_report, 1);
        assertEquals("TMT bar 12mm 500 kg 06-12-2026", reportRow(transfers, 0));
        // The pending transfer carries the approval badge.
        assertNotNull(((TextView) row(transfers, 0).findViewById(R.id.tv_item_name)).getCompoundDrawables()[2]);
    }

    // ---- rules and error paths ----

    @Test
    public void cartClampsQuantitiesAndNeedsItemsAndDate() {
        DailyConsumptionListActivity list = stockList("consumption");
        RecyclerView rv = laidOut(list.getWindow().getDecorView(), R.id.rv_daily_consumption, 3);
        // With nothing ticked, the cart refuses to open.
        list.findViewById(R.id.btn_view_cart).performClick();
        assertEquals("Please select an item", latestToast());
        // A tick taken back leaves nothing in the cart.
        row(rv, 0).findViewById(R.id.checkbox).performClick();
        row(rv, 0).findViewById(R.id.checkbox).performClick();
        list.findViewById(R.id.btn_view_cart).performClick();
        assertEquals("Please select an item", latestToast());

        CartDailyConsumptionActivity cart = cart(list, rv, "River sand");
        laidOut(cart.getWindow().getDecorView(), R.id.rv_cart_daily_consumption, 1);
        EditText sand = qty(cart, "River sand");
        // Sand has 15 available. Typing 99 is replaced by 15 with a "Limit reached" toast, and
        // typing 0 is replaced by 1.
        sand.setText("99");
        assertEquals("15", sand.getText().toString());
        assertEquals("Limit reached", latestToast());
        sand.setText("0");
        assertEquals("1", sand.getText().toString());
        assertEquals("Minimum quantity 1", latestToast());
        // An empty quantity is not clamped. Submit is disabled instead, until a number is typed
        // again.
        sand.setText("");
        assertFalse(cart.findViewById(R.id.btn_submit).isEnabled());
        sand.setText("4");
        assertTrue(cart.findViewById(R.id.btn_submit).isEnabled());

        // Without a date the submit is refused and sand stays at 15. After a date is picked, 15 -
        // 4 = 11.
        cart.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please select date", latestToast());
        assertEquals(15, stock("2"), 0);
        pickDate(cart);
        submit(cart, "Consumption added successfully");
        assertEquals(11, stock("2"), 0);
    }

    @Test
    public void consumingMoreThanIsLeftIsRefusedWithTheServersMessage() {
        DailyConsumptionListActivity list = stockList("consumption");
        RecyclerView rv = laidOut(list.getWindow().getDecorView(), R.id.rv_daily_consumption, 3);
        CartDailyConsumptionActivity cart = cart(list, rv, "Cement OPC 53", "River sand");
        laidOut(cart.getWindow().getDecorView(), R.id.rv_cart_daily_consumption, 2);
        // Cement gets 20 in the cart, which is within the 120 the list showed.
        qty(cart, "Cement OPC 53").setText("20");
        // Meanwhile someone else used most of the cement.
        server.store().find("stock", "stock_id", "1").addProperty("quantity", "5");
        // The store was cut to 5 after the cart loaded, so only the server can notice that 20 is
        // more than is left.
        pickDate(cart);
        // The refusal text comes from the server and names the amount, the unit and the material.
        submit(cart, "Only 5 bag of Cement OPC 53 available");
        // Nothing is consumed, not even the sand that was available.
        assertEquals(5, stock("1"), 0);
        assertEquals(15, stock("2"), 0);
        // The store still holds only its one seeded consumption. No screen was started, so the
        // cart stays open.
        assertEquals(1, server.store().list("stock_consumptions").size());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void closingTheLocationDialogLeavesTheTransferScreen() {
        DailyConsumptionListActivity list = stockList("stock");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling the location dialog finishes the list screen itself.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(list.isFinishing());
    }

    @Test
    public void turningThePhoneBeforeALocationIsChosenKeepsTheTransferScreen() {
        // An ActivityController is used instead of launch so that the same activity can be
        // recreated, as on a rotation.
        ActivityController<DailyConsumptionListActivity> c = Robolectric.buildActivity(DailyConsumptionListActivity.class,
                intent(DailyConsumptionListActivity.class).putExtra("context", "stock")).setup();
        c.recreate();
        assertFalse(c.get().isFinishing());
        // After recreation the location dialog must be showing again, and the screen must not be
        // finishing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
    @Test
    public void recycledCartRowsShowTheirOwnLimitAndQuantity() {
        // Adds ten project rows of material 5 with work_id 1, no location and quantities 60 to 69.
        // Together with the seeded rows that makes 13 rows with different limits.
        for (int i = 0; i < 10; i++) {
            JsonObject st = new JsonObject();
            st.addProperty("material_id", "5");
            st.addProperty("work_id", "1");
            st.addProperty("location_id", "");
            st.addProperty("quantity", String.valueOf(60 + i));
            server.store().insert("stock", "stock_id", st);
        }
        DailyConsumptionListActivity list = stockList("consumption");
        RecyclerView rv = list.findViewById(R.id.rv_daily_consumption);
        // Only the count is awaited here; rows are bound one at a time by the scrolling below.
        waitUntil(() -> rv.getAdapter().getItemCount() == 13);
        for (int i = 0; i < 13; i++) {
            // Each row is scrolled into view first, so that row(rv, i) has a bound holder to tick.
            rv.scrollToPosition(i);
            settle();
            row(rv, i).findViewById(R.id.checkbox).performClick();
        }
        list.findViewById(R.id.btn_view_cart).performClick();
        Intent intent = nextStartedActivity();
        // The cart's items are read from the serialized "object" extra. They give the expected
        // limit for each position.
        List<DailyConsumptionListModel> items = (List<DailyConsumptionListModel>) intent.getSerializableExtra("object");
        CartDailyConsumptionActivity cart = launch(CartDailyConsumptionActivity.class, intent);
        RecyclerView lines = cart.findViewById(R.id.rv_cart_daily_consumption);
        waitUntil(() -> lines.findViewHolderForAdapterPosition(0) != null);
        ((EditText) row(lines, 0).findViewById(R.id.et_qty)).setText("7");
        // Scrolling to the end binds the last rows to recycled holders.
        for (int i = 0; i < 13; i++) {
            lines.scrollToPosition(i);
            settle();
            // Row 0 keeps its typed 7, and every other row shows its own limit and the default 1.
            // A holder reused for a later row must carry over neither the previous limit nor the
            // 7.
            assertEquals(items.get(i).getAvailableQty(), text(row(lines, i), R.id.tv_limit));
            assertEquals(i == 0 ? "7" : "1", text(row(lines, i), R.id.et_qty));
        }
        pickDate(cart);
        submit(cart, "Consumption added successfully");
        double sum = 0;
        for (JsonObject c : server.store().where("stock_consumptions", "date", "10-12-2026")) {
            // The consumptions dated 10-12-2026 must add up to 7 for the first row plus 1 for each
            // of the other 12 rows, which is 19.
            sum += Store.num(c, "quantity");
        }
        assertEquals(7 + 12, sum, 0);
    }
}
