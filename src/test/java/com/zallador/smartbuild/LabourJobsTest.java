/*
 * Drives the labour screens end to end under Robolectric. Each test starts from a staff login with
 * project 1 chosen, launches a screen, works it through the base-class helpers as a user would,
 * and then checks both what the screen shows and what the server's store holds. When one screen
 * opens another, the test only gets the recorded start intent, so it relaunches that intent itself
 * with launch(..., nextStartedActivity()). Row counts and names come from the store's seeded data,
 * so a test that adds or deletes changes the counts its later steps wait for.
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

import com.google.gson.JsonObject;
import com.zallador.smartbuild.stubserver.Store;
import com.zallador.smartbuild.ui.home.HomeActivity;
import com.zallador.smartbuild.ui.labour.AddLabourActivity;
import com.zallador.smartbuild.ui.labour.LabourActivitiesActivity;
import com.zallador.smartbuild.ui.labour.LabourListActivity;
import com.zallador.smartbuild.ui.labour.LabourManagementActivity;
import com.zallador.smartbuild.ui.labour.LabourWageAndPaymentsActivity;
import com.zallador.smartbuild.ui.labour.QuickWSActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** J14–J18 and J20: labourers, wage slips and payments, quick slips, activities, daily reports. */
public class LabourJobsTest extends JobTestBase {

    @Before
    public void staff() {
        // Every screen then starts as user 2, a site engineer on duty, with project 1 chosen.
        loginAsStaff();
    }

    // ---- helpers ----

    Intent wageScreen(String context, String projectId) {
        // Builds the intent the wage/payment screen is launched with directly. The tests pass
        // "context" as "wageSlip" or "payment". "projectID" may be empty, which the payment test
        // uses for the case where no project is sent.
        return new Intent(RuntimeEnvironment.getApplication(), LabourWageAndPaymentsActivity.class)
                .putExtra("context", context).putExtra("projectID", projectId);
    }

    /** The wage/payment bottom sheet once its dropdowns and settings have loaded. */
    View sheet(FragmentActivity a) {
        // A one-slot array lets the lambda hand the found view out, because a lambda may capture
        // only effectively final locals.
        View[] v = new View[1];
        waitUntil(() -> {
            // Each round lets 250 ms of main-looper time pass, so the sheet's scheduled loads and
            // their answers get their turn.
            settle();
            Fragment f = a.getSupportFragmentManager().findFragmentByTag("LabourWageAndPaymentBSFragment");
            // A fragment that is being removed still has its view. It is skipped so that a sheet
            // that is closing is not taken for the newly opened one.
            v[0] = f == null || f.isRemoving() ? null : f.getView();
            // The sheet counts as ready only when the payment-mode spinner has its adapter and the
            // workers field is visible. The tests read and type into these fields as soon as this
            // returns.
            return v[0] != null && ((Spinner) v[0].findViewById(R.id.spn_payment_mode)).getAdapter() != null
                    && v[0].findViewById(R.id.et_no_of_workers).getVisibility() == View.VISIBLE;
        });
        // This is the sheet's root view, and callers find its fields through it.
        return v[0];
    }

    /** The sheet of the "add" link of a wage or payment list. */
    View openAddSheet(LabourWageAndPaymentsActivity a) {
        // Waits until the list shows as many rows as the store holds for this context: labour
        // transactions for "payment", every wage row otherwise. The count is read from the store
        // at call time, so it follows earlier adds and deletes. A missing "context" extra would
        // throw here.
        rows(a.getWindow().getDecorView(), R.id.rv_labour_wage_and_payments,
                a.getIntent().getStringExtra("context").equals("payment") ? labourPayments().size() : server.store().list("labour_wages").size());
        // The title view acts as the add link and opens an empty sheet.
        a.findViewById(R.id.tv_title).performClick();
        return sheet(a);
    }

    /**
     * Labour payments share the transactions table and are told apart by tr_type. The seeded store
     * has none, as the final isEmpty check of the wage-sheet test shows, so get(0) is the payment
     * a test has just added.
     */
    List<JsonObject> labourPayments() {
        return server.store().where("transactions", "tr_type", "labour_transaction");
    }

    // ---- one test per job ----

    @Test
    public void j14_listSearchesShowsDetailsAndDeletes() {
        // With null, launch builds a plain intent to the screen with no extras.
        LabourListActivity a = launch(LabourListActivity.class, null);
        RecyclerView rv = rows(a.getWindow().getDecorView(), R.id.rv_labours, 4);
        assertEquals("Ramesh Pillai", text(row(rv, 0), R.id.tv_name));
        assertEquals("Masonry", text(row(rv, 0), R.id.tv_work_type));
        // labourers another user added are not editable by the site engineer
        assertEquals(View.INVISIBLE, row(rv, 2).findViewById(R.id.iv_more).getVisibility());

        // Typing into the search field filters the rows. "ri" leaves only Sriram Nair, whose
        // detail dialog the row tap opens with his contact number and a wage of 700.
        type(a.getWindow().getDecorView(), R.id.labour_search_et, "ri");
        rows(a.getWindow().getDecorView(), R.id.rv_labours, 1);
        row(rv, 0).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Sriram Nair", ((TextView) d.findViewById(R.id.name)).getText().toString());
        assertEquals("9800000012", ((TextView) d.findViewById(R.id.contact_no)).getText().toString());
        assertEquals("700", ((TextView) d.findViewById(R.id.wage)).getText().toString());
        d.dismiss();

        // The delete goes through the row's popup menu. Afterwards the store has no labour 2, so
        // Sriram's id is 2. Clearing the search then shows the three labourers that remain.
        menu(row(rv, 0).findViewById(R.id.iv_more), R.id.menu_item_delete);
        awaitToast("Labour deleted successfully");
        assertNull(server.store().find("labours", "labour_id", "2"));
        type(a.getWindow().getDecorView(), R.id.labour_search_et, "");
        rows(a.getWindow().getDecorView(), R.id.rv_labours, 3);
    }

    @Test
    public void aSearchTypedBeforeTheDeleteAnswersKeepsTheOtherLabourers() {
        LabourListActivity a = launch(LabourListActivity.class, null);
        View screen = a.getWindow().getDecorView();
        RecyclerView rv = rows(screen, R.id.rv_labours, 4);
        // Nothing idles the looper between this delete tap and the typing below, so the search
        // filter is applied before the delete answer is handled.
        menu(row(rv, 1).findViewById(R.id.iv_more), R.id.menu_item_delete);
        type(screen, R.id.labour_search_et, "n");
        awaitToast("Labour deleted successfully");
        // After the delete, only Anil matches "n". Clearing the search shows three rows with Anil
        // second. This shows the deletion was applied to the full list and the other labourers
        // were kept, not just the filtered ones.
        assertEquals("Anil Varghese", text(row(rows(screen, R.id.rv_labours, 1), 0), R.id.tv_name));
        type(screen, R.id.labour_search_et, "");
        assertEquals("Anil Varghese", text(row(rows(screen, R.id.rv_labours, 3), 1), R.id.tv_name));
    }

    @Test
    public void j15_addsALabourerFromTheListAndEditsOne() {
        LabourListActivity list = launch(LabourListActivity.class, null);
        // The floating button only records a start intent. launch checks that the intent names
        // AddLabourActivity before building the screen.
        list.findViewById(R.id.fab_add_labour).performClick();
        AddLabourActivity add = launch(AddLabourActivity.class, nextStartedActivity());
        View s = add.getWindow().getDecorView();
        // Waits for the work-type spinner's adapter to be set. An empty submit then marks the name
        // field Required.
        waitUntil(() -> ((Spinner) add.findViewById(R.id.spn_work_type)).getAdapter() != null);
        add.findViewById(R.id.mbtn_submit).performClick();
        assertEquals("Required", ((EditText) add.findViewById(R.id.et_labour_name)).getError().toString());

        type(s, R.id.et_labour_name, "Kiran Das");
        type(s, R.id.et_contact_no, "9800000021");
        select(add.findViewById(R.id.spn_work_type), "Plumbing");
        type(s, R.id.et_wage_per_day, "750");
        type(s, R.id.et_balance, "100");
        add.findViewById(R.id.mbtn_submit).performClick();
        awaitToast("Labour added successfully");
        JsonObject kiran = server.store().find("labours", "labour_name", "Kiran Das");
        // Plumbing is stored as work type 3. With a daily wage given, the labourer is saved with
        // fixed_wage_status 1 and daily_wage 750.
        assertEquals("3", Store.str(kiran, "work_type_id"));
        assertEquals("1", Store.str(kiran, "fixed_wage_status"));
        assertEquals("750", Store.str(kiran, "daily_wage"));

        // After saving, the add screen starts the list again. The new labourer comes fifth, at
        // index 4.
        LabourListActivity back = launch(LabourListActivity.class, nextStartedActivity());
        RecyclerView rv = rows(back.getWindow().getDecorView(), R.id.rv_labours, 5);
        assertEquals("Kiran Das", text(row(rv, 4), R.id.tv_name));
        assertEquals("Plumbing", text(row(rv, 4), R.id.tv_work_type));

        // Edit reuses AddLabourActivity, filled from the row. Choosing the "no" radio button below
        // makes the store drop both fixed_wage_status and daily_wage to 0.
        menu(row(rv, 4).findViewById(R.id.iv_more), R.id.menu_item_edit);
        AddLabourActivity edit = launch(AddLabourActivity.class, nextStartedActivity());
        waitUntil(() -> ((Spinner) edit.findViewById(R.id.spn_work_type)).getAdapter() != null);
        assertEquals("Plumbing", ((Spinner) edit.findViewById(R.id.spn_work_type)).getSelectedItem());
        assertEquals("750", text(edit.getWindow().getDecorView(), R.id.et_wage_per_day));
        edit.findViewById(R.id.radio_button_no).performClick();
        type(edit.getWindow().getDecorView(), R.id.et_contact_no, "9800000022");
        edit.findViewById(R.id.mbtn_submit).performClick();
        awaitToast("Labour updated successfully");
        assertEquals("0", Store.str(kiran, "fixed_wage_status"));
        assertEquals("0", Store.str(kiran, "daily_wage"));
        assertEquals("9800000022", Store.str(kiran, "contact_no"));
    }

    @Test
    public void j16_addsAWageSlipWithAPaymentFromTheLabourList() {
        LabourListActivity list = launch(LabourListActivity.class, null);
        list.findViewById(R.id.fab_add_wage_slip).performClick();
        LabourWageAndPaymentsActivity a = launch(LabourWageAndPaymentsActivity.class, nextStartedActivity());
        // Project 1's wage list starts with two seeded slips.
        RecyclerView rv = rows(a.getWindow().getDecorView(), R.id.rv_labour_wage_and_payments, 2);
        assertEquals("Ramesh Pillai", text(row(rv, 0), R.id.tv_name));
        assertEquals("Lakeview Apartments", text(row(rv, 0), R.id.tv_work));

        View s = openAddSheet(a);
        pick(s.findViewById(R.id.labour_dropdown), "Sriram Nair");
        // Picking a labourer fills in his daily wage (700) and his work type.
        assertEquals("700.0", text(s, R.id.et_basic_wage_per_day));
        assertEquals("Electrical", text(s, R.id.tv_work_type));
        type(s, R.id.et_no_days, "2");
        type(s, R.id.et_no_of_workers, "3");
        // overtime is by the hour: 700 / 8 duty hours x 2 hours
        type(s, R.id.et_over_time_hour, "2");
        assertEquals("175.0", text(s, R.id.et_over_time_wage));
        type(s, R.id.et_extra_wage, "100");
        // Total = 2 days × 700 × 3 workers + 175 overtime + 100 extra = 4200 + 175 + 100 = 4475.
        // Overtime is added once here, not multiplied by the workers.
        assertEquals("4475.0", text(s, R.id.tv_total_wage));
        // pickDate takes months as 1-12, so this is 11 December 2026. It is stored as
        // "11-12-2026".
        pickDate(s.findViewById(R.id.tv_work_date), 11, 12, 2026);
        type(s, R.id.et_paid_amount, "1000");
        pickDate(s.findViewById(R.id.tv_paid_date), 12, 12, 2026);
        // Paying along with the slip also writes a labour transaction. Its reference_id is
        // Sriram's labour id 2, this account is stored as debit account 2, and Cash is stored as
        // "cash".
        select(s.findViewById(R.id.spn_debit_account), "Bank - current account");
        select(s.findViewById(R.id.spn_payment_mode), "Cash");
        s.findViewById(R.id.mbtn_submit).performClick();
        awaitToast("Wage slip added successfully");

        // The slip becomes the third row and gets wage_id 3 after the two seeded slips. Its total
        // is stored without the ".0" that the sheet shows.
        rows(a.getWindow().getDecorView(), R.id.rv_labour_wage_and_payments, 3);
        JsonObject w = server.store().find("labour_wages", "wage_id", "3");
        assertEquals("4475", Store.str(w, "total_wage"));
        assertEquals("11-12-2026", Store.str(w, "work_date"));
        JsonObject tr = labourPayments().get(0);
        assertEquals("2", Store.str(tr, "reference_id"));
        assertEquals("1000", Store.str(tr, "tr_amount"));
        assertEquals("cash", Store.str(tr, "tr_mode"));
        assertEquals("2", Store.str(tr, "tr_debit_acc"));
    }

    @Test
    public void aWageSheetClosedBeforeTheAnswerStillAddsTheSlip() {
        // The slip is submitted and the sheet closed before the answer is handled. The slip must
        // still be stored and the success toast still shown.
        LabourWageAndPaymentsActivity a = launch(LabourWageAndPaymentsActivity.class, wageScreen("wageSlip", "1"));
        View s = openAddSheet(a);
        pick(s.findViewById(R.id.labour_dropdown), "Sriram Nair");
        pickDate(s.findViewById(R.id.tv_work_date), 15, 12, 2026);
        s.findViewById(R.id.mbtn_submit).performClick();
        s.findViewById(R.id.tv_close).performClick();
        // Runs the fragment transaction from closing the sheet right away, so the sheet is gone
        // before the answer arrives.
        a.getSupportFragmentManager().executePendingTransactions();
        awaitToast("Wage slip added successfully");
        // With no days or workers typed, the defaults give one day at Sriram's 700 for one worker,
        // which is 700.
        assertEquals("700", Store.str(server.store().find("labour_wages", "wage_id", "3"), "total_wage"));
    }

    @Test
    public void twoWageSlipsDeletedQuicklyBothLeaveTheList() throws InterruptedException {
        LabourWageAndPaymentsActivity a = launch(LabourWageAndPaymentsActivity.class, wageScreen("wageSlip", "1"));
        RecyclerView rv = rows(a.getWindow().getDecorView(), R.id.rv_labour_wage_and_payments, 2);
        View second = row(rv, 1);
        // This sends the first delete. The row view for the second slip was taken beforehand, so
        // it stays valid even if list positions change.
        menu(row(rv, 0).findViewById(R.id.iv_more), R.id.menu_item_delete);
        // the second row is deleted once the first answer is in, before the list has taken it
        long end = System.currentTimeMillis() + 10_000;
        // Sleeps on the real clock, without idling the looper, until the first delete's answer is
        // posted to it. The second delete is then tapped before the list handles that answer. The
        // loop gives up after 10 s.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        menu(second.findViewById(R.id.iv_more), R.id.menu_item_delete);
        rows(a.getWindow().getDecorView(), R.id.rv_labour_wage_and_payments, 0);
        // Both deletes reach the server, and the list ends empty.
        assertEquals(0, server.store().list("labour_wages").size());
    }

    @Test
    public void j17_quickWageSlipForTickedLabourers() {
        LabourListActivity list = launch(LabourListActivity.class, null);
        list.findViewById(R.id.fab_add_quick_wage_slip).performClick();
        QuickWSActivity a = launch(QuickWSActivity.class, nextStartedActivity());
        View screen = a.getWindow().getDecorView();
        // The quick wage-slip screen lists the four labourers of project 1.
        RecyclerView rv = rows(screen, R.id.labour_list, 4);
        // The checks run in order: the work date first, then at least one ticked worker. Each
        // refusal shows a toast.
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please provide work date", latestToast());
        pickDate(a.findViewById(R.id.tv_work_date), 14, 12, 2026);
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("At least select one worker", latestToast());

        // Ramesh has a fixed wage of 800; Sriram's and Anil's wages are typed into their opened rows
        assertTrue(!row(rv, 0).findViewById(R.id.et_basic_wage).isEnabled());
        // Tapping work_status opens the wage fields in rows 1 and 2. Row 0 (Ramesh) stays
        // unticked.
        row(rv, 1).findViewById(R.id.work_status).performClick();
        row(rv, 2).findViewById(R.id.work_status).performClick();
        typeShown(row(rv, 1), R.id.et_basic_wage, "650");
        typeShown(row(rv, 1), R.id.et_overtime, "50");
        typeShown(row(rv, 2), R.id.et_basic_wage, "600");
        a.findViewById(R.id.btn_submit).performClick();
        awaitToast("Wage slips created successfully");
        // On success the screen finishes itself.
        assertTrue(a.isFinishing());

        List<JsonObject> dated = server.store().where("labour_wages", "work_date", "14-12-2026");
        // Only the two ticked rows become slips. Labour 2 gets 650 + 50 overtime = 700, and labour
        // 3 gets 600.
        assertEquals(2, dated.size());
        assertEquals("2", Store.str(dated.get(0), "labour_id"));
        assertEquals("700", Store.str(dated.get(0), "total_wage"));
        assertEquals("3", Store.str(dated.get(1), "labour_id"));
        assertEquals("600", Store.str(dated.get(1), "total_wage"));
    }

    /** Types into a field once the row shows it with a real size, as a user could. */
    void typeShown(View row, int id, String text) {
        // An opened row's fields appear only after layout.
        View field = row.findViewById(id);
        // Waiting for a shown field with a nonzero size means the typing lands on the field a user
        // would see, not on one that is still hidden.
        settle(() -> field.isShown() && field.getWidth() > 0 && field.getHeight() > 0);
        type(row, id, text);
    }

    @Test
    public void j18_listsAddsAndEditsLabourActivities() {
        LabourListActivity list = launch(LabourListActivity.class, null);
        list.findViewById(R.id.add_labour_activity).performClick();
        LabourActivitiesActivity a = launch(LabourActivitiesActivity.class, nextStartedActivity());
        // One activity is seeded for project 1.
        RecyclerView rv = rows(a.getWindow().getDecorView(), R.id.ala_activities_rv, 1);
        assertEquals("Plastering block A", text(row(rv, 0), R.id.rv_item_activity_name));

        a.findViewById(R.id.add_labour_activity).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog's labour spinner has the id material_dropdown. It gets its adapter once the
        // labourers load.
        Spinner labour = d.findViewById(R.id.material_dropdown);
        waitUntil(() -> labour.getAdapter() != null);
        select(labour, "Babu Thomas");
        d.findViewById(R.id.add_activity_btn).performClick();
        // The title is checked before any request is made, and an empty title is refused with a
        // toast.
        assertEquals("Please enter title", latestToast());
        ((EditText) d.findViewById(R.id.data_title)).setText("Shuttering");
        ((EditText) d.findViewById(R.id.data_desc)).setText("Columns C1 to C4");
        d.findViewById(R.id.add_activity_btn).performClick();
        awaitToast("Activity added successfully");
        JsonObject added = server.store().find("labour_activities", "title", "Shuttering");
        // Babu Thomas is stored as labour 4.
        assertEquals("4", Store.str(added, "labour_id"));

        // Adding an activity starts the activities screen again, which now lists two.
        LabourActivitiesActivity again = launch(LabourActivitiesActivity.class, nextStartedActivity());
        RecyclerView rv2 = rows(again.getWindow().getDecorView(), R.id.ala_activities_rv, 2);
        row(rv2, 1).findViewById(R.id.rv_item_activity_options).performClick();
        PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
        // The options popup's first item is taken as edit. It opens the same dialog, filled with
        // the saved title.
        shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().getItem(0));
        Dialog e = ShadowDialog.getLatestDialog();
        assertEquals("Shuttering", ((EditText) e.findViewById(R.id.data_title)).getText().toString());
        ((EditText) e.findViewById(R.id.data_title)).setText("Shuttering done");
        e.findViewById(R.id.add_activity_btn).performClick();
        awaitToast("Activity updated successfully");
        assertEquals("Shuttering done", Store.str(added, "title"));
    }

    @Test
    public void addingAnActivityBeforeTheLabourersLoadAsksForOne() {
        // The add is tapped right after launch, before the labourers load. The dialog has no
        // labour to pick, so the submit is refused and nothing is stored.
        launch(LabourActivitiesActivity.class, null).findViewById(R.id.add_labour_activity).performClick();
        Dialog d = latestDialog();
        type(decor(d), R.id.data_title, "Shuttering");
        d.findViewById(R.id.add_activity_btn).performClick();
        assertEquals("Labour not selected!", latestToast());
        assertNull(server.store().find("labour_activities", "title", "Shuttering"));
    }

    @Test
    public void j20_dailyReportTabsListLabourersAndOpenTheirScreens() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LabourManagementActivity.class).putExtra("projectID", "1");
        LabourManagementActivity a = launch(LabourManagementActivity.class, i);
        ViewPager pager = a.findViewById(R.id.view_pager_labour_management);
        // Page 1 of the pager is the Group tab.
        assertEquals("Group", pager.getAdapter().getPageTitle(1));
        View[] tabs = new View[2];
        waitUntil(() -> {
            settle();
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                // Each fragment goes into slot 0 if its class is LabourFragment, and into slot 1
                // otherwise. The loop waits until both slots hold views.
                tabs[f.getClass().getSimpleName().equals("LabourFragment") ? 0 : 1] = f.getView();
            }
            return tabs[0] != null && tabs[1] != null;
        });
        RecyclerView rv = rows(tabs[0], R.id.rv_labours, 4);
        assertEquals("Anil Varghese", text(row(rv, 2), R.id.tv_name));

        // Each row holds a tab index, that tab's add button and its payment button. On both tabs,
        // add starts AddLabourActivity for project 1 with activityFor "addLabour", and payment
        // starts the payment list.
        int[][] buttons = {{0, R.id.fab_add_labour, R.id.fab_labour_payment}, {1, R.id.fab_add_labour_group, R.id.fab_group_labour_payment}};
        for (int[] b : buttons) {
            tabs[b[0]].findViewById(b[1]).performClick();
            Intent addLabour = nextStartedActivity();
            assertEquals(AddLabourActivity.class.getName(), addLabour.getComponent().getClassName());
            assertEquals("1", addLabour.getStringExtra("projectID"));
            assertEquals("addLabour", addLabour.getStringExtra("activityFor"));
            tabs[b[0]].findViewById(b[2]).performClick();
            Intent payments = nextStartedActivity();
            assertEquals("payment", payments.getStringExtra("context"));
            assertEquals("1", payments.getStringExtra("projectID"));
        }
        LabourWageAndPaymentsActivity p = launch(LabourWageAndPaymentsActivity.class, wageScreen("payment", "1"));
        // In the payment context the screen titles itself "Add Labour Payments" once it has set
        // up.
        waitUntil(() -> text(p.getWindow().getDecorView(), R.id.tv_title).equals("Add Labour Payments"));
    }

    @Test
    public void j20_fromHomeAddsLabourAndSubcontractReportsAndEditsOne() {
        HomeActivity home = launch(HomeActivity.class, null);
        RecyclerView icons = home.findViewById(R.id.rv_home_menu);
        settle(() -> icons.getAdapter() != null);
        // Labour Management is the last home icon. row scrolls it into view if needed.
        View icon = row(icons, icons.getAdapter().getItemCount() - 1);
        assertEquals("Labour Management", text(icon, R.id.tv_home_menu_title));
        icon.performClick();
        LabourManagementActivity a = launch(LabourManagementActivity.class, nextStartedActivity());

        // Individual tab: a labour report; an empty description is refused first
        Dialog d = reportDialog(a, "Sriram Nair(Electrical)");
        // An empty description is refused with a toast before anything is stored.
        d.findViewById(R.id.mbtn_submit).performClick();
        assertEquals("Please enter description", latestToast());
        assertEquals(0, server.store().list("labour_reports").size());
        type(decor(d), R.id.et_description, "Wiring of block A");
        d.findViewById(R.id.mbtn_submit).performClick();
        awaitToast("Report added successfully");
        // The labour report is stored for labour 2 (Sriram).
        assertReport(0, "2", "labour", "Wiring of block A");

        // Group tab: a subcontract report
        ((ViewPager) a.findViewById(R.id.view_pager_labour_management)).setCurrentItem(1);
        // The group tab's spinner lists subcontractors. The report is saved with id 1 and
        // labour_type "subcontract".
        d = reportDialog(a, "Sharma Builders(Boundary wall)");
        assertEquals("Sub Contractor Management", text(decor(d), R.id.tv_title));
        type(decor(d), R.id.et_description, "Compound wall footing");
        d.findViewById(R.id.mbtn_submit).performClick();
        awaitToast("Report added successfully");
        assertReport(1, "1", "subcontract", "Compound wall footing");

        // the labourer's row menu edits the report
        ((ViewPager) a.findViewById(R.id.view_pager_labour_management)).setCurrentItem(0);
        RecyclerView rv = rows(a.getWindow().getDecorView(), R.id.rv_labours, 4);
        // Row 1 is Sriram. The edit dialog opens on his name, and the change shows in report 0.
        menu(row(rv, 1).findViewById(R.id.iv_more), R.id.menu_item_edit);
        Dialog edit = latestDialog();
        assertEquals("Sriram Nair", text(decor(edit), R.id.tv_name));
        type(decor(edit), R.id.et_description, "Wiring of blocks A and B");
        edit.findViewById(R.id.mbtn_submit).performClick();
        awaitToast("Report updated successfully");
        assertReport(0, "2", "labour", "Wiring of blocks A and B");
    }

    /** Opens the toolbar's add-report dialog of the shown tab and picks the item. */
    Dialog reportDialog(LabourManagementActivity a, String item) {
        // Fires the activity's options-menu item as if it were tapped in the toolbar.
        shadowOf(a).clickMenuItem(R.id.add_report);
        Dialog d = latestDialog();
        Spinner pick = d.findViewById(R.id.spn_work_type);
        // The spinner items come from the server. select fails if the given item is not there.
        waitUntil(() -> pick.getAdapter() != null);
        select(pick, item);
        return d;
    }

    /**
     * index is the report's position in the store's list. Every report must carry work_id 1 (the
     * chosen project) and created_by 2 (the logged-in user).
     */
    void assertReport(int index, String id, String labourType, String description) {
        JsonObject r = server.store().list("labour_reports").get(index).getAsJsonObject();
        assertEquals("1", Store.str(r, "work_id"));
        assertEquals("2", Store.str(r, "created_by"));
        assertEquals(id, Store.str(r, "id"));
        assertEquals(labourType, Store.str(r, "labour_type"));
        assertEquals(description, Store.str(r, "description"));
    }

    // ---- rules and error paths ----

    @Test
    public void wageSheetChecksItsFieldsAndKeepsWorkersAndExtraWhenALabourerIsPicked() {
        LabourWageAndPaymentsActivity a = launch(LabourWageAndPaymentsActivity.class, wageScreen("wageSlip", "1"));
        View s = openAddSheet(a);
        // The checks run in order: the work date first, then a zero total, and then a labourer
        // typed but not picked from the suggestions.
        s.findViewById(R.id.mbtn_submit).performClick();
        assertEquals("Required", ((TextView) s.findViewById(R.id.tv_work_date)).getError().toString());
        pickDate(s.findViewById(R.id.tv_work_date), 15, 12, 2026);
        s.findViewById(R.id.mbtn_submit).performClick();
        assertEquals("can't be zero", ((TextView) s.findViewById(R.id.tv_total_wage)).getError().toString());

        type(s, R.id.et_no_of_workers, "2");
        type(s, R.id.et_extra_wage, "50");
        ((AutoCompleteTextView) s.findViewById(R.id.labour_dropdown)).setText("Nobody");
        s.findViewById(R.id.mbtn_submit).performClick();
        assertTrue(ShadowToast.showedToast("Labour not selected!"));

        // Picking a labourer keeps the 2 workers and 50 extra typed earlier.
        pick(s.findViewById(R.id.labour_dropdown), "Sriram Nair");
        // 1 day x 700 x 2 workers + 50 extra
        assertEquals("1450.0", text(s, R.id.tv_total_wage));
        s.findViewById(R.id.mbtn_submit).performClick();
        awaitToast("Wage slip added successfully");
        assertEquals("1450", Store.str(server.store().find("labour_wages", "wage_id", "3"), "total_wage"));
        // With no paid amount, no labour transaction is written.
        assertTrue(labourPayments().isEmpty());
    }

    @Test
    public void wageSlipEditAndDeleteFollowTheList() {
        LabourWageAndPaymentsActivity a = launch(LabourWageAndPaymentsActivity.class, wageScreen("wageSlip", "1"));
        RecyclerView rv = rows(a.getWindow().getDecorView(), R.id.rv_labour_wage_and_payments, 2);
        // Edit opens the same sheet, filled from Ramesh's slip, with the labourer locked.
        menu(row(rv, 0).findViewById(R.id.iv_more), R.id.menu_item_edit);
        View s = sheet(a);
        AutoCompleteTextView labour = s.findViewById(R.id.labour_dropdown);
        assertEquals("Ramesh Pillai", labour.getText().toString());
        assertTrue(!labour.isEnabled());
        // Ramesh's slip shows 1600. Setting 3 days makes 2400, which is 3 × 800.
        assertEquals("1600.0", text(s, R.id.tv_total_wage));
        type(s, R.id.et_no_days, "3");
        assertEquals("2400.0", text(s, R.id.tv_total_wage));
        s.findViewById(R.id.mbtn_submit).performClick();
        awaitToast("Wage slip updated successfully");
        assertEquals("2400", Store.str(server.store().find("labour_wages", "wage_id", "1"), "total_wage"));

        // After the update the list reloads with two rows. Row 0 shows the new amount, and
        // deleting row 1 removes slip 2 from the store.
        RecyclerView fresh = rows(a.getWindow().getDecorView(), R.id.rv_labour_wage_and_payments, 2);
        assertTrue(text(row(fresh, 0), R.id.tv_amount).contains("2400"));
        menu(row(fresh, 1).findViewById(R.id.iv_more), R.id.menu_item_delete);
        awaitToast("Wage slip deleted successfully");
        rows(a.getWindow().getDecorView(), R.id.rv_labour_wage_and_payments, 1);
        assertNull(server.store().find("labour_wages", "wage_id", "2"));
    }

    @Test
    public void paymentsShowBalancesKeepTheChosenModeAndFollowEditAndDelete() {
        // the project list's labour payment link sends no project: every labourer of the user's projects
        LabourWageAndPaymentsActivity a = launch(LabourWageAndPaymentsActivity.class, wageScreen("payment", ""));
        View s = openAddSheet(a);
        // In the payment context the sheet hides its top section.
        assertEquals(View.GONE, s.findViewById(R.id.constrain_layout_top).getVisibility());
        pick(s.findViewById(R.id.labour_dropdown), "Anil Varghese");
        assertEquals("2000.0", text(s, R.id.tv_previous_payment_balance));
        // the group's head sees the group balance: 2000 + Babu's 250
        assertEquals(View.VISIBLE, s.findViewById(R.id.constrain_layout_group_payment).getVisibility());
        assertEquals("2250.0", text(s, R.id.tv_group_previous_payment_balance));
        pick(s.findViewById(R.id.labour_dropdown), "Ramesh Pillai");
        assertEquals(View.GONE, s.findViewById(R.id.constrain_layout_group_payment).getVisibility());
        // 500 opening + 1600 wages
        assertEquals("2100.0", text(s, R.id.tv_previous_payment_balance));

        type(s, R.id.et_paid_amount, "400");
        pickDate(s.findViewById(R.id.tv_paid_date), 16, 12, 2026);
        select(s.findViewById(R.id.spn_debit_account), "Cash in hand");
        select(s.findViewById(R.id.spn_payment_mode), "Bank transfer");
        // "Bank transfer" is stored as tr_mode "bank".
        s.findViewById(R.id.mbtn_submit).performClick();
        awaitToast("Payment added successfully");
        JsonObject tr = labourPayments().get(0);
        assertEquals("bank", Store.str(tr, "tr_mode"));

        RecyclerView rv = rows(a.getWindow().getDecorView(), R.id.rv_labour_wage_and_payments, 1);
        assertEquals("Ramesh Pillai", text(row(rv, 0), R.id.tv_name));
        // The new payment's row shows the debit account chosen.
        assertEquals("Cash in hand", text(row(rv, 0), R.id.tv_debit_account));
        menu(row(rv, 0).findViewById(R.id.iv_more), R.id.menu_item_edit);
        View e = sheet(a);
        // The edit sheet brings back the stored mode and paid date.
        assertEquals("Bank transfer", ((Spinner) e.findViewById(R.id.spn_payment_mode)).getSelectedItem());
        assertEquals("16-12-2026", text(e, R.id.tv_paid_date));
        type(e, R.id.et_paid_amount, "450");
        e.findViewById(R.id.mbtn_submit).performClick();
        awaitToast("Payment updated successfully");
        assertEquals("450", Store.str(tr, "tr_amount"));
        assertEquals("bank", Store.str(tr, "tr_mode"));

        View again = openAddSheet(a);
        pick(again.findViewById(R.id.labour_dropdown), "Ramesh Pillai");
        // The new balance is 2100 − 450 = 1650. The edited amount counts, not the first 400.
        assertEquals("1650.0", text(again, R.id.tv_previous_payment_balance));
        // Closes this sheet without saving, so the list still holds one payment.
        again.findViewById(R.id.tv_close).performClick();

        RecyclerView fresh = rows(a.getWindow().getDecorView(), R.id.rv_labour_wage_and_payments, 1);
        menu(row(fresh, 0).findViewById(R.id.iv_more), R.id.menu_item_delete);
        // Waits for the store to empty first, then for the list to drop to zero rows.
        waitUntil(() -> labourPayments().isEmpty());
        rows(a.getWindow().getDecorView(), R.id.rv_labour_wage_and_payments, 0);
    }

    @Test
    public void labourerErrorsFromTheFormAndTheServerAreShown() {
        // A work type is removed from the store before the screen loads its spinner.
        server.store().list("work_types").remove(0);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AddLabourActivity.class)
                .putExtra("projectID", "1").putExtra("activityFor", "addLabour");
        AddLabourActivity add = launch(AddLabourActivity.class, i);
        View s = add.getWindow().getDecorView();
        waitUntil(() -> ((Spinner) add.findViewById(R.id.spn_work_type)).getAdapter() != null);
        type(s, R.id.et_labour_name, "ramesh pillai");
        type(s, R.id.et_contact_no, "9800000031");
        type(s, R.id.et_wage_per_day, "800");
        add.findViewById(R.id.mbtn_submit).performClick();
        // The balance is required even when a daily wage is typed, and 0 is accepted.
        assertEquals("Required", ((EditText) add.findViewById(R.id.et_balance)).getError().toString());
        type(s, R.id.et_balance, "0");
        add.findViewById(R.id.mbtn_submit).performClick();
        // The duplicate-name check ignores case: "ramesh pillai" is refused against the seeded
        // Ramesh Pillai, and the store keeps its five labourers.
        awaitToast("A labour named ramesh pillai already exists");
        assertEquals(5, server.store().list("labours").size());

        server.store().list("work_types").remove(0);
        server.store().list("work_types").remove(0);
        // Two more work types are removed from the store, and the same intent is launched again.
        AddLabourActivity none = launch(AddLabourActivity.class, i);
        waitUntil(() -> ((Spinner) none.findViewById(R.id.spn_work_type)).getAdapter() != null);
        none.findViewById(R.id.mbtn_submit).performClick();
        // With the work-type spinner filled, an untouched form's submit is refused with the toast
        // "Selection Required".
        assertEquals("Selection Required", latestToast());

        // a labourer with wage slips stays
        LabourListActivity list = launch(LabourListActivity.class, null);
        RecyclerView rv = rows(list.getWindow().getDecorView(), R.id.rv_labours, 4);
        // Deleting Ramesh is refused by the server, and the list keeps its four rows.
        menu(row(rv, 0).findViewById(R.id.iv_more), R.id.menu_item_delete);
        awaitToast("Labour has wage slips or payments and cannot be deleted");
        assertEquals(4, rv.getAdapter().getItemCount());
    }
}
