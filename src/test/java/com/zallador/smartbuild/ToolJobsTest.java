/*
 * Drives the tool screens under Robolectric against the stub server. Each test launches an
 * activity, fills and clicks its views, waits for the toast the screen raises, then checks both
 * the rendered rows and what the server's store holds. A click that starts another screen is
 * followed by launching the intent taken from nextStartedActivity, so extras such as TOOL_ID and
 * TAB_POS carry over. Every test runs as staff, and its figures assume a store seeded with two
 * tools: tool 1, Concrete Mixer, and tool 2, Scaffolding Set.
 */
package com.zallador.smartbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.stubserver.Reply;
import com.zallador.smartbuild.stubserver.Store;
import com.zallador.smartbuild.ui.tools.AddToolsActivity;
import com.zallador.smartbuild.ui.tools.RentToolActivity;
import com.zallador.smartbuild.ui.tools.SingleToolActivity;
import com.zallador.smartbuild.ui.tools.ToolsActivity;
import com.zallador.smartbuild.ui.tools.TransferToolActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** J32–J35: tools list, add, edit, delete; details and logs with rent return; rent; transfer. */
public class ToolJobsTest extends JobTestBase {
    /**
     * Built once when the class loads, in the dd-MM-yyyy form the rent log rows show, so j34 can
     * compare the picked date with the row's text.
     */
    static final String TODAY = LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));

    @Before
    public void staff() {
        // Runs before each test; the j32 check that admin-added tools hide their edit menu depends
        // on acting as the site user.
        loginAsStaff();
    }

    // ---- helpers ----

    /** Opens the date picker of a field and accepts today. */
    static void pickToday(View field) {
        field.performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is idled after OK so the date-set callback has filled the field before the
        // caller submits; without it the screen would still report a missing date.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Used for validation failures as well as for success, so each step pins the exact message the
     * screen gives for that state of the form.
     */
    void submit(Activity a, int button, String toast) {
        a.findViewById(button).performClick();
        awaitToast(toast);
    }

    /** The tool details of tool id, loaded, on the given tab. */
    SingleToolActivity details(Intent i) {
        SingleToolActivity a = launch(SingleToolActivity.class, i);
        // The details layout turning visible is the sign that the tool loaded; tests that read
        // tool_quantity or the tabs earlier would see empty views.
        waitUntil(() -> a.findViewById(R.id.single_tool_layout).getVisibility() == View.VISIBLE);
        settle();
        return a;
    }

    Intent detailsOf(String toolId) {
        // The id goes as a string extra; "1" and "2" are seeded tools and "99" is used for the
        // not-found case.
        return intent(SingleToolActivity.class).putExtra("TOOL_ID", toolId);
    }

    /** The rows of a log tab's list. */
    RecyclerView logRows(SingleToolActivity a, int tab, int n) {
        // Tabs are 0 for transfers in, 1 for transfers out and 2 for rents, as the tests below
        // read them.
        ViewPager vp = a.findViewById(R.id.tab_tool_log_vp);
        vp.setCurrentItem(tab);
        settle();
        // instantiateItem on the pager's adapter yields the fragment already shown at that
        // position, whose view holds the tab's log list; rows then waits for n rows in it.
        return rows(((Fragment) vp.getAdapter().instantiateItem(vp, tab)).getView(), R.id.tool_log_table, n);
    }

    int toolCount() {
        // Counts the store's tools table rather than the list on screen, so assertions check what
        // the server kept.
        return server.store().list("tools").size();
    }

    // ---- one test per job ----

    @Test
    public void j32_addsEditsAndDeletesAToolFromTheList() {
        ToolsActivity a = launch(ToolsActivity.class, intent(ToolsActivity.class));
        View s = a.getWindow().getDecorView();
        // The 2 seeded tools; row 0 is Concrete Mixer and row 1 is Scaffolding Set.
        RecyclerView rv = rows(s, R.id.rv_tool_listing, 2);
        assertEquals("Scaffolding Set", text(row(rv, 1), R.id.tv_tool_name));
        assertEquals("Access Equipment", text(row(rv, 1), R.id.tv_tool_category));
        // 4 transferred in and 3 of 5 rented still at site
        assertEquals("Qty at site : 7", text(row(rv, 1), R.id.tv_tool_quantity));
        // tools the admin added are not editable by the site engineer
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.iv_more).getVisibility());

        // The add form is part of the list screen, so its fields are found from the same decor
        // view as the list.
        a.findViewById(R.id.add_tool_open_btn).performClick();
        type(s, R.id.et_tool_name, "Rebar Cutter");
        type(s, R.id.et_description, "Electric 32 mm");
        type(s, R.id.et_quantity, "2");
        type(s, R.id.et_price, "800");
        select(a.findViewById(R.id.tools_cat_spn_category), "Power Tools");
        submit(a, R.id.submit_tool, "Tools Added Successfully");
        rv = rows(s, R.id.rv_tool_listing, 3);
        assertEquals("Rebar Cutter", text(row(rv, 2), R.id.tv_tool_name));
        // A new tool has no transfers in or open rents yet, so its site quantity is 0 although 2
        // were entered.
        assertEquals("Qty at site : 0", text(row(rv, 2), R.id.tv_tool_quantity));
        // A successful add clears the form.
        assertEquals("", text(s, R.id.et_tool_name));

        // The row the staff user added shows its more menu, unlike row 0.
        menu(row(rv, 2).findViewById(R.id.iv_more), R.id.menu_item_edit);
        Dialog edit = ShadowDialog.getLatestDialog();
        // The edit dialog opens with the tool's current category already selected.
        assertEquals("Power Tools", ((Spinner) edit.findViewById(R.id.spn_category)).getSelectedItem());
        ((EditText) edit.findViewById(R.id.et_owned_qty)).setText("5");
        select(edit.findViewById(R.id.spn_category), "Hand Tools");
        edit.findViewById(R.id.mbtn_submit).performClick();
        awaitToast(" Updated ");
        // rows is called inside the condition so every poll reads the list as reloaded after the
        // update, not rows taken before it.
        waitUntil(() -> {
            RecyclerView list = rows(s, R.id.rv_tool_listing, 3);
            return text(row(list, 2), R.id.tv_tool_owned).equals("Owned Qty : 5")
                    && text(row(list, 2), R.id.tv_tool_category).equals("Hand Tools");
        });

        // The list is fetched again since the update reloaded it; delete asks for confirmation in
        // an AlertDialog first.
        menu(row(rows(s, R.id.rv_tool_listing, 3), 2).findViewById(R.id.iv_more), R.id.menu_item_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("Deleted");
        rows(s, R.id.rv_tool_listing, 2);
        // Back to the two seeded tools in the store.
        assertEquals(2, toolCount());
    }

    @Test
    public void j32_addToolsScreenStoresTheToolAndOpensTheList() {
        // This screen needs the projectID extra; "1" is the project the seeded tools belong to.
        AddToolsActivity a = launch(AddToolsActivity.class, intent(AddToolsActivity.class).putExtra("projectID", "1"));
        View s = a.getWindow().getDecorView();
        // The category spinner gets its adapter only once the dropdown lists load; selecting
        // before that would find no items.
        waitUntil(() -> ((Spinner) a.findViewById(R.id.spn_category)).getAdapter() != null);
        type(s, R.id.et_tool_name, "Plate Compactor");
        type(s, R.id.et_description, "Petrol");
        type(s, R.id.et_quantity, "1");
        select(a.findViewById(R.id.spn_category), "Power Tools");
        a.findViewById(R.id.mbtn_submit).performClick();
        // The screen moves to the list as soon as submit is pressed, so the stored row is awaited
        // afterwards instead of being read at once.
        assertEquals(ToolsActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        waitUntil(() -> toolCount() == 3);
        // The chosen spinner label is stored as its category id, "1" for Power Tools.
        assertEquals("1", server.store().find("tools", "name", "Plate Compactor").get("category_id").getAsString());
    }

    @Test
    public void j33_detailsShowLogsAndARentIsPartlyReturned() {
        ToolsActivity list = launch(ToolsActivity.class, intent(ToolsActivity.class));
        row(rows(list.getWindow().getDecorView(), R.id.rv_tool_listing, 2), 1).performClick();
        SingleToolActivity a = details(nextStartedActivity());
        assertEquals("Scaffolding Set", ((Toolbar) a.findViewById(R.id.single_tool_toolbar)).getTitle());
        // 7 is the 4 transferred in plus the 3 of 5 rented that are not yet returned.
        assertEquals("7", text(a.getWindow().getDecorView(), R.id.tool_quantity));
        View in = row(logRows(a, 0, 1), 0);
        assertEquals("Station Road Mall", text(in, R.id.rv_lgf_from));
        assertEquals("4", text(in, R.id.rv_lgf_qty));
        assertEquals("Block B facade", text(in, R.id.rv_lgf_remarks));

        // One rent row: 5 rented from City Rentals, 2 of them returned.
        View rent = row(logRows(a, 2, 1), 0);
        assertEquals("City Rentals", text(rent, R.id.rv_lgf_from));
        assertEquals("Rented qty : 5", text(rent, R.id.rv_lgf_qty_total));
        assertEquals("Returned qty : 2", text(rent, R.id.rv_lgf_qty));
        rent.findViewById(R.id.rv_lgf_return).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The balance is 5 rented minus 2 returned, 3.
        assertEquals("3", ((TextView) d.findViewById(R.id.balance_qty)).getText().toString());
        EditText qty = d.findViewById(R.id.return_qty);
        // A figure above the balance is refused as it is typed: a toast, and the field cleared.
        qty.setText("4");
        assertEquals("Max qty available is 3", latestToast());
        assertEquals("", qty.getText().toString());
        // Eleven digits exceed the int range, and the field is cleared as well.
        qty.setText("12345678901");
        assertEquals("", qty.getText().toString());
        // Checks run in order on submit: quantity first, then date.
        d.findViewById(R.id.return_submit_btn).performClick();
        assertEquals("Minimum Qty 1", latestToast());
        qty.setText("2");
        d.findViewById(R.id.return_submit_btn).performClick();
        assertEquals("Please select a date!", latestToast());
        pickToday(d.findViewById(R.id.return_date));
        d.findViewById(R.id.return_submit_btn).performClick();
        awaitToast("Tool returned successfully");
        // The dialog closes only on success.
        assertFalse(d.isShowing());

        // After a return the details screen is started again on the rent tab.
        Intent again = nextStartedActivity();
        assertEquals(2, again.getIntExtra("TAB_POS", 0));
        SingleToolActivity b = details(again);
        // Returning 2 more leaves 1 of the 5 rented out, so 4 + 1 = 5 at site.
        assertEquals("5", text(b.getWindow().getDecorView(), R.id.tool_quantity));
        View back = row(logRows(b, 2, 1), 0);
        assertEquals("Returned qty : 4", text(back, R.id.rv_lgf_qty));
        // The return button stays while any rented quantity is still out.
        assertEquals(View.VISIBLE, back.findViewById(R.id.rv_lgf_return).getVisibility());
        back.performClick();
        RecyclerView returns = ShadowDialog.getLatestDialog().findViewById(R.id.return_log_rv);
        // Clicking the row lists each return; there are 2, the seeded one and the one just made.
        assertEquals(2, returns.getAdapter().getItemCount());
    }


    @Test
    public void toolScreensStopLoadingWhenRefused() {
        // Tool 99 is not in the store; the progress view must be hidden after the error toast, not
        // left spinning.
        SingleToolActivity gone = launch(SingleToolActivity.class, detailsOf("99"));
        awaitToast("Tool not found");
        assertEquals(View.GONE, gone.findViewById(R.id.single_tool_progress).getVisibility());
        // The list call now answers 500, and the toast shows the message the server sent.
        server.route("GET", "tools/select", req -> Reply.error(500, "Server error"));
        ToolsActivity list = launch(ToolsActivity.class, intent(ToolsActivity.class));
        awaitToast("Server error");
        assertEquals(View.GONE, list.findViewById(R.id.tools_spin_kit).getVisibility());
        // This time the dropdown call fails, and the list screen's spinner must still end hidden.
        server.route("GET", "data/select_dropdowns", req -> Reply.error("Lists unavailable"));
        list = launch(ToolsActivity.class, intent(ToolsActivity.class));
        awaitToast("Lists unavailable");
        assertEquals(View.GONE, list.findViewById(R.id.tools_spin_kit).getVisibility());
    }

    @Test
    public void j34_rentsAToolAndOpensTheRentTab() {
        SingleToolActivity a = details(detailsOf("1"));
        a.findViewById(R.id.rent_tool_link).performClick();
        // Launched with the started intent so the tool and site extras reach the rent screen.
        RentToolActivity r = launch(RentToolActivity.class, nextStartedActivity());
        View s = r.getWindow().getDecorView();
        assertEquals("Concrete Mixer", text(s, R.id.rt_tool_name));
        assertEquals("Lakeview Apartments", text(s, R.id.rt_tool_to));
        // The amount field starts filled in; it is overwritten with 1000 before submit.
        assertEquals("1200", text(s, R.id.rt_tool_amount));
        // Checks run in order: rented from, quantity, date.
        submit(r, R.id.rt_submit, "Rented from can't be empty");
        type(s, R.id.rt_tool_from, "Kerala Hire Co");
        type(s, R.id.rt_tool_quantity, "0");
        submit(r, R.id.rt_submit, "Min qty 1");
        // Unlike the return dialog, an eleven-digit quantity stays in the field and is refused on
        // submit with the same message as 0.
        type(s, R.id.rt_tool_quantity, "12345678901");
        submit(r, R.id.rt_submit, "Min qty 1");
        type(s, R.id.rt_tool_quantity, "2");
        submit(r, R.id.rt_submit, "Please select a date!");
        pickToday(r.findViewById(R.id.rt_transfer_date));
        type(s, R.id.rt_tool_amount, "1000");
        submit(r, R.id.rt_submit, "Tool rented successfully");

        Intent again = nextStartedActivity();
        assertEquals(2, again.getIntExtra("TAB_POS", 0));
        SingleToolActivity b = details(again);
        // The site had 2 before (see j35), and renting 2 more makes 4.
        assertEquals("4", text(b.getWindow().getDecorView(), R.id.tool_quantity));
        // The new rent is the first row on the rent tab, with the picked date and the typed price.
        View rent = row(logRows(b, 2, 1), 0);
        assertEquals("Kerala Hire Co", text(rent, R.id.rv_lgf_from));
        assertEquals(TODAY, text(rent, R.id.rv_lgf_date));
        assertEquals("Rent price : 1000", text(rent, R.id.rv_lgf_price));
    }

    @Test
    public void j35_transfersAToolInAndOut() {
        SingleToolActivity a = details(detailsOf("1"));
        a.findViewById(R.id.transfer_tool_link).performClick();
        Intent toTransfer = nextStartedActivity();
        TransferToolActivity t = launch(TransferToolActivity.class, toTransfer);
        View s = t.getWindow().getDecorView();
        assertEquals("Lakeview Apartments", text(s, R.id.tt_tool_to));
        // With no source location picked the transfer is refused.
        submit(t, R.id.tt_transfer_btn, "Select proper location!");
        // Picking the source fills in what is available there, 1 at the store.
        pick(t.findViewById(R.id.tt_tool_from), "Company Store");
        assertEquals("1", text(s, R.id.tt_tool_avlbl_quantity));
        type(s, R.id.tt_tool_quantity, "2");
        // A quantity above what is available is refused as it is typed.
        assertEquals("Max quantity available is 1", latestToast());
        type(s, R.id.tt_tool_quantity, "12345678901");
        // Eleven digits clear the field, so the next submit finds no quantity.
        assertEquals("", text(s, R.id.tt_tool_quantity));
        submit(t, R.id.tt_transfer_btn, "Minimum Qty 1");
        type(s, R.id.tt_tool_quantity, "1");
        pickToday(t.findViewById(R.id.tt_transfer_date));
        submit(t, R.id.tt_transfer_btn, "Tool transferred successfully");
        // A transfer in opens the details on tab 0, the transfers-in log.
        assertEquals(0, nextStartedActivity().getIntExtra("TAB_POS", -1));

        SingleToolActivity b = details(detailsOf("1"));
        // The site's 2 plus the 1 transferred in.
        assertEquals("3", text(b.getWindow().getDecorView(), R.id.tool_quantity));
        b.findViewById(R.id.transfer_tool_link).performClick();
        TransferToolActivity out = launch(TransferToolActivity.class, nextStartedActivity());
        View o = out.getWindow().getDecorView();
        // Switching to transfer out makes this site the source, with its whole quantity of 3
        // available.
        o.findViewById(R.id.tt_transfer_to).performClick();
        assertEquals("Lakeview Apartments", text(o, R.id.tt_tool_from));
        assertEquals("3", text(o, R.id.tt_tool_avlbl_quantity));
        pick(out.findViewById(R.id.tt_tool_to), "Station Road Mall");
        type(o, R.id.tt_tool_quantity, "2");
        type(o, R.id.tt_remarks, "Basement pour");
        pickToday(out.findViewById(R.id.tt_transfer_date));
        submit(out, R.id.tt_transfer_btn, "Tool transferred successfully");
        // A transfer out opens the details on tab 1, the transfers-out log.
        assertEquals(1, nextStartedActivity().getIntExtra("TAB_POS", -1));

        SingleToolActivity c = details(detailsOf("1"));
        // 3 minus the 2 sent out.
        assertEquals("1", text(c.getWindow().getDecorView(), R.id.tool_quantity));
        View sent = row(logRows(c, 1, 1), 0);
        // On the out log the destination shows in the same from column the in log uses for the
        // source.
        assertEquals("Station Road Mall", text(sent, R.id.rv_lgf_from));
        assertEquals("2", text(sent, R.id.rv_lgf_qty));
    }

    @Test
    public void transferTakesTheTypedLocationAndReportsWhatFails() {
        details(detailsOf("1")).findViewById(R.id.transfer_tool_link).performClick();
        TransferToolActivity out = launch(TransferToolActivity.class, nextStartedActivity());
        View o = out.getWindow().getDecorView();
        o.findViewById(R.id.tt_transfer_to).performClick();
        pick(out.findViewById(R.id.tt_tool_to), "Station Road Mall");
        // Text typed over a picked location wins: the stored transfer goes to "0", the store's id,
        // not to the mall.
        type(o, R.id.tt_tool_to, "Company Store");
        type(o, R.id.tt_tool_quantity, "1");
        pickToday(out.findViewById(R.id.tt_transfer_date));
        submit(out, R.id.tt_transfer_btn, "Tool transferred successfully");
        // The transfer just made is number 4 in the store.
        assertEquals("0", Store.str(server.store().find("tool_transfers", "transfer_id", "4"), "transfer_to"));

        // Five of the mall's eight frames go back to the store, leaving 3 there and 13 at the store.
        JsonObject back = server.store().find("tool_transfers", "transfer_id", "2").deepCopy();
        // The copy keeps transfer 2's other fields and only changes direction and quantity, taking
        // 5 of the mall's 8 to the store.
        back.addProperty("transfer_from", "2");
        back.addProperty("transfer_to", "0");
        back.addProperty("quantity", "5");
        server.store().insert("tool_transfers", "transfer_id", back);
        // Tool 2 is the scaffolding; this transfer brings it in to the site.
        details(detailsOf("2")).findViewById(R.id.transfer_tool_link).performClick();
        TransferToolActivity in = launch(TransferToolActivity.class, nextStartedActivity());
        View i = in.getWindow().getDecorView();
        pick(in.findViewById(R.id.tt_tool_from), "Company Store");
        type(i, R.id.tt_tool_quantity, "5");
        // The source is picked as the store and then typed as the mall; quantity 5 is checked on
        // submit against the mall's 3.
        type(i, R.id.tt_tool_from, "Station Road Mall");
        pickToday(in.findViewById(R.id.tt_transfer_date));
        submit(in, R.id.tt_transfer_btn, "Max quantity available is 3");
        // The available figure follows the typed location.
        assertEquals("3", text(i, R.id.tt_tool_avlbl_quantity));
        type(i, R.id.tt_tool_quantity, "1");
        // Nothing listens on port 1 of the local host, so the call fails to connect and the screen
        // shows its generic error.
        ApiClient.changeApiBaseUrl("http://127.0.0.1:1/");
        submit(in, R.id.tt_transfer_btn, "Something went wrong");
        // Restores the stub server for the calls that follow.
        ApiClient.changeApiBaseUrl(server.baseUrl());
        // Meanwhile the mall's scaffolding left for the store.
        JsonObject moved = server.store().find("tool_transfers", "transfer_id", "2").deepCopy();
        // Another 3 leave the mall while the screen still shows 3 available, bringing the mall to
        // 0.
        moved.addProperty("transfer_from", "2");
        moved.addProperty("transfer_to", "0");
        moved.addProperty("quantity", "3");
        server.store().insert("tool_transfers", "transfer_id", moved);
        // The submit checks the current figure for the typed location, not the one shown, and
        // names it.
        submit(in, R.id.tt_transfer_btn, "Only 0 available at Station Road Mall");
    }

    // ---- rules and error paths ----

    @Test
    public void addToolChecksEachFieldAndRejectsADuplicateName() {
        ToolsActivity a = launch(ToolsActivity.class, intent(ToolsActivity.class));
        View s = a.getWindow().getDecorView();
        rows(s, R.id.rv_tool_listing, 2);
        submit(a, R.id.submit_tool, "Enter Tool name");
        // The seeded tool is "Concrete Mixer", so the duplicate check at the end ignores case.
        type(s, R.id.et_tool_name, "concrete mixer");
        submit(a, R.id.submit_tool, "Enter Description");
        type(s, R.id.et_description, "Second mixer");
        submit(a, R.id.submit_tool, "Enter quantity");
        type(s, R.id.et_quantity, "0");
        submit(a, R.id.submit_tool, "Enter Valid quantity");
        // Eleven digits get the same message as 0.
        type(s, R.id.et_quantity, "12345678901");
        submit(a, R.id.submit_tool, "Enter Valid quantity");
        type(s, R.id.et_quantity, "1");
        submit(a, R.id.submit_tool, "Select Category");
        select(a.findViewById(R.id.tools_cat_spn_category), "Power Tools");
        // The duplicate is only found once every field is valid.
        submit(a, R.id.submit_tool, "Tool Already Exists");
        // Neither the count nor the lower-case name shows a stored row.
        assertEquals(2, toolCount());
        assertNull(server.store().find("tools", "name", "concrete mixer"));
    }

    @Test
    public void rentRowsKeepTheirOwnFiguresWhenScrolled() {
        // Thirty rents of tool 1, each of quantity 1 and price 10, enough rows that scrolling
        // recycles row views.
        for (int i = 0; i < 30; i++) {
            JsonObject r = new JsonObject();
            r.addProperty("tool_id", "1");
            r.addProperty("work_id", "1");
            r.addProperty("rented_from", "Hirer " + i);
            r.addProperty("quantity", "1");
            r.addProperty("date", TODAY);
            r.addProperty("price", "10");
            server.store().insert("tool_rents", "rent_id", r);
        }
        // TAB_POS opens the details on the rent tab directly.
        Intent i = detailsOf("1").putExtra("TAB_POS", 2);
        SingleToolActivity a = details(i);
        RecyclerView rv = logRows(a, 2, 30);
        // Scrolling to the end and back rebinds recycled views, which is where one row's figures
        // could show up in another.
        for (int p : new int[]{29, 20, 10, 0}) {
            rv.scrollToPosition(p);
            settle();
        }
        // Position 0 has no view holder until the list lays it out again after scrolling back.
        waitUntil(() -> {
            settle();
            return rv.findViewHolderForAdapterPosition(0) != null;
        });
        // The rebound first row must show the quantity and price its own rent has.
        assertEquals("Rented qty : 1", text(row(rv, 0), R.id.rv_lgf_qty_total));
        assertEquals("Rent price : 10", text(row(rv, 0), R.id.rv_lgf_price));
    }
}
