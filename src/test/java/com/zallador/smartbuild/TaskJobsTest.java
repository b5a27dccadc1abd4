/*
 * Robolectric tests that drive the daily task list, the daily task screen, the schedule list, the
 * single task screen and the sub task screen against the stub server. Each test launches a screen
 * with intent extras, waits until the asynchronous loads have produced the views it needs, then
 * clicks buttons, menus and dialogs. It checks the outcome in three places: toasts, the intent of
 * the next started activity, and rows in the server's store. The row, count and open helpers hide
 * the waiting, and the stored rows go through the shared Store accessors. Some tests tear a screen
 * down while a request is still pending, to show that the answer is still handled.
 */
package com.zallador.smartbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.stubserver.Reply;
import com.zallador.smartbuild.stubserver.Store;
import com.zallador.smartbuild.ui.dailytask.DailyTaskActivity;
import com.zallador.smartbuild.ui.dailytask.DailyTaskListActivity;
import com.zallador.smartbuild.ui.scheduling.ScheduleActivity;
import com.zallador.smartbuild.ui.scheduling.SingleTaskActivity;
import com.zallador.smartbuild.ui.scheduling.SubTaskActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Locale;

/** J27–J31: daily tasks and project tasks. */
public class TaskJobsTest extends JobTestBase {

    /**
     * Runs before every test, so each one starts with loginAsStaff already applied.
     */
    @Before
    public void staff() {
        loginAsStaff();
    }

    /** The item view at pos of a list on the screen, once the list has laid it out. */
    View row(Activity screen, int listId, int pos) {
        // Each poll idles the main looper for 20 ms, so posted layout and binding work can run.
        // The wait ends only once the list exists and has bound a view holder at pos, which means
        // the row really is laid out, not just present in the adapter.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            RecyclerView rv = screen.findViewById(listId);
            return rv != null && rv.findViewHolderForAdapterPosition(pos) != null;
        });
        // Looks the holder up again after the wait, because the lambda cannot hand its result out.
        return ((RecyclerView) screen.findViewById(listId)).findViewHolderForAdapterPosition(pos).itemView;
    }

    /**
     * Reads the adapter's item count rather than the laid-out children, so rows scrolled off
     * screen are counted too.
     */
    static int count(Activity screen, int listId) {
        return ((RecyclerView) screen.findViewById(listId)).getAdapter().getItemCount();
    }

    /**
     * Daily task screens take the extra key "taskID", while the single task screen below uses
     * "TASK_ID". The add button appearing is taken as the sign that the screen has finished
     * setting up.
     */
    DailyTaskActivity openDailyTask(String id) {
        DailyTaskActivity a = launch(DailyTaskActivity.class, intent(DailyTaskActivity.class).putExtra("taskID", id));
        waitUntil(() -> a.findViewById(R.id.mbtn_add_activity) != null);
        return a;
    }

    @Test
    public void j27_dailyTaskListShowsTheUsersTasksOfTheProjectAndOpensOne() {
        DailyTaskListActivity list = launch(DailyTaskListActivity.class, intent(DailyTaskListActivity.class));
        View first = row(list, R.id.rv_daily_task, 0);
        assertEquals(2, count(list, R.id.rv_daily_task));
        assertEquals("Check scaffolding on block B", text(first, R.id.tv_task_name));
        assertEquals("Pending", text(first, R.id.tv_task_status));
        // The due date is shown as day-month-year with dashes.
        assertEquals("20-12-2026", text(first, R.id.tv_task_due));

        first.performClick();
        // The click is checked through the intent it starts; the next screen itself is never
        // launched here.
        Intent next = nextStartedActivity();
        assertEquals(DailyTaskActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("taskID"));
    }

    /**
     * Only this test installs the SiteGeocoder shadow, and the address check further down runs
     * with it in place.
     */
    @Test
    @Config(shadows = SiteGeocoder.class)
    public void j28_dailyTaskAddsAnActivityWithTheAddressAndChangesItsStatus() {
        // Android 6 and newer keep no legacy mock-location value.
        allowLocation(null);
        DailyTaskActivity task = openDailyTask("1");
        assertEquals("Check scaffolding on block B", text(task.findViewById(R.id.view_pager_daily_task), R.id.tv_task_name));
        assertEquals("Inspect couplers and base plates before the slab pour", text(task.findViewById(R.id.view_pager_daily_task), R.id.tv_description));
        // Called before the add dialog opens, so the submit below already has a location fix and
        // address to store.
        fixAndAddress();

        task.findViewById(R.id.mbtn_add_activity).performClick();
        Dialog add = latestDialog();
        // Both fields are empty here, yet the date message is the one shown.
        add.findViewById(R.id.mbtn_submit).performClick();
        assertEquals("Please enter corresponding date", latestToast());
        ((EditText) add.findViewById(R.id.et_task_activity)).setText("Couplers tightened on grid 4");
        // Takes day, month and year in that order, with the month counted from 1: this pick is
        // stored as 16-12-2026.
        pickDate(add.findViewById(R.id.tv_activity_date), 16, 12, 2026);
        add.findViewById(R.id.mbtn_submit).performClick();
        awaitToast("Activity added successfully");
        // A successful add closes the task screen, which is why it is opened again further down.
        assertTrue(task.isFinishing());
        JsonObject stored = server.store().where("daily_task_activities", "task_id", "1").get(0);
        assertEquals("Couplers tightened on grid 4", Store.str(stored, "description"));
        assertEquals("16-12-2026", Store.str(stored, "activity_date"));
        assertEquals("12 Harbour Road, Kochi", Store.str(stored, "address"));
        // The latitude is compared with a tolerance of 1e-9 because it is read back as a double.
        assertEquals(9.9312, Store.num(stored, "latitude"), 1e-9);

        task = openDailyTask("1");
        task.findViewById(R.id.mbtn_change_status).performClick();
        Dialog status = latestDialog();
        Spinner spinner = status.findViewById(R.id.spn_task_status);
        // The spinner opens on the task's current status.
        assertEquals("Pending", spinner.getSelectedItem());
        // Position 2 is the one the list later shows as "Completed".
        spinner.setSelection(2);
        status.findViewById(R.id.mbtn_submit).performClick();
        awaitToast("Activity status changed successfully");
        // After a status change the screen starts the list again. Launching that intent shows the
        // refreshed status.
        Intent back = nextStartedActivity();
        assertEquals(DailyTaskListActivity.class.getName(), back.getComponent().getClassName());
        DailyTaskListActivity list = launch(DailyTaskListActivity.class, back);
        assertEquals("Completed", text(row(list, R.id.rv_daily_task, 0), R.id.tv_task_status));
    }

    @Test
    public void dailyTaskStatusAnsweredAfterLeavingIsKept() {
        // Built through a controller so the test can pause, stop and destroy the screen itself.
        ActivityController<DailyTaskActivity> c = Robolectric.buildActivity(DailyTaskActivity.class,
                intent(DailyTaskActivity.class).putExtra("taskID", "1")).setup();
        waitUntil(() -> c.get().findViewById(R.id.mbtn_change_status) != null);
        c.get().findViewById(R.id.mbtn_change_status).performClick();
        Dialog status = latestDialog();
        ((Spinner) status.findViewById(R.id.spn_task_status)).setSelection(2);
        status.findViewById(R.id.mbtn_submit).performClick();
        // The dialog is dismissed before the screen is destroyed, so the request sent by the
        // submit is the only thing left running.
        status.dismiss();
        c.pause().stop().destroy();
        // The toast still appears after destroy, which shows the answer is handled once the screen
        // is gone.
        awaitToast("Activity status changed successfully");
    }

    @Test
    public void dailyTaskRefusesAnActivityWhileMockLocationsAreOn() {
        // Unlike the null in j28, this turns the mock-location setting on, so the submit is
        // refused.
        allowLocation("1");
        DailyTaskActivity task = openDailyTask("1");
        task.findViewById(R.id.mbtn_add_activity).performClick();
        Dialog add = latestDialog();
        ((EditText) add.findViewById(R.id.et_task_activity)).setText("Couplers tightened");
        pickDate(add.findViewById(R.id.tv_activity_date), 16, 12, 2026);
        add.findViewById(R.id.mbtn_submit).performClick();
        waitUntil(() -> true);
        assertEquals("GPS spoofing detected. Turn off to continue", latestToast());
        // The refusal happens before anything reaches the server: no activity row is stored.
        assertTrue(server.store().where("daily_task_activities", "task_id", "1").isEmpty());
    }

    @Test
    public void aProjectWithoutTasksShowsTheEmptyStates() {
        // Project 3 has no tasks. The ID is written to the preferences before launch so both
        // screens read it.
        prefs().edit().putString("PROJECT_ID", "3").apply();
        launch(DailyTaskListActivity.class, intent(DailyTaskListActivity.class));
        awaitToast("No tasks found");
        ScheduleActivity schedule = launch(ScheduleActivity.class, intent(ScheduleActivity.class));
        // The schedule's empty state is a visible text with the list gone, rather than a toast.
        waitUntil(() -> schedule.findViewById(R.id.no_items_text).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, schedule.findViewById(R.id.tasks_rv).getVisibility());
    }

    /** The task screen on a tab, once the view with shownId is there. */
    SingleTaskActivity openTask(String id, int tab, int shownId) {
        // tab picks the starting page through TAB_POS. shownId must be a view that exists only
        // once that page has loaded.
        SingleTaskActivity a = launch(SingleTaskActivity.class, intent(SingleTaskActivity.class)
                .putExtra("TASK_ID", id).putExtra("TAB_POS", tab));
        waitUntil(() -> a.findViewById(shownId) != null);
        return a;
    }

    /** A sub task of task 1 opened as its Sub Tasks tab opens it. */
    SubTaskActivity openSubTask(String id, int tab) {
        // The parent's start date, end date and ID travel as extras. The date bounds and back
        // navigation checked in later tests come from these.
        SubTaskActivity a = launch(SubTaskActivity.class, intent(SubTaskActivity.class).putExtra("SUB_TASK_ID", id)
                .putExtra("PARENT_SD", "01-10-2026").putExtra("PARENT_ED", "31-03-2027").putExtra("PARENT_TID", "1")
                .putExtra("TAB_POS", tab));
        // Tab 0 shows the details, where ast_name appears; any other tab is waited on through the
        // activity list.
        waitUntil(() -> a.findViewById(tab == 0 ? R.id.ast_name : R.id.task_activity_rv) != null);
        return a;
    }

    static long millis(String date) throws Exception {
        // Parses day-month-year with the US locale into midnight of the default time zone. For
        // example "01-10-2026" gives the millis matched against a date picker's minimum. An
        // unparsable string throws.
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(date).getTime();
    }

    /** Picks Edit or Delete in an activity row's menu. */
    static void activityMenu(View row, int item) {
        // The row's options view opens the popup, and item is then chosen from it.
        menu(row.findViewById(R.id.rv_item_activity_options), item);
    }

    @Test
    public void j29_scheduleListsTheTopLevelTasksAndOpensOne() {
        ScheduleActivity schedule = launch(ScheduleActivity.class, intent(ScheduleActivity.class));
        View first = row(schedule, R.id.tasks_rv, 0);
        assertEquals(2, count(schedule, R.id.tasks_rv));
        assertEquals("Foundation work", text(first, R.id.rv_item_task_name));
        // The date range is joined with two spaces on each side of "to".
        assertEquals("01-10-2026  to  31-03-2027", text(first, R.id.rv_item_task_date));
        assertEquals("In Progress", text(first, R.id.rv_item_task_status));
        // The list shows the percentage with two decimals, while the task screen in j30 shows
        // "70%".
        assertEquals("70.00%", text(first, R.id.rv_item_task_percent));
        assertEquals("Superstructure", text(row(schedule, R.id.tasks_rv, 1), R.id.rv_item_task_name));

        first.performClick();
        Intent next = nextStartedActivity();
        assertEquals(SingleTaskActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("TASK_ID"));
    }


    @Test
    public void scheduleStopsLoadingWhenRefusedOrUnreachable() {
        // Only this GET is replaced with a 500 reply. The toast repeats the reply's message.
        server.route("GET", "project_tasks/select_tasks", req -> Reply.error(500, "Server error"));
        ScheduleActivity schedule = launch(ScheduleActivity.class, intent(ScheduleActivity.class));
        awaitToast("Server error");
        assertEquals(View.GONE, schedule.findViewById(R.id.schedule_list_progress).getVisibility());
        // Port 1 on localhost refuses the connection, so the failure branch runs and shows the
        // generic message.
        ApiClient.changeApiBaseUrl("http://127.0.0.1:1/");
        schedule = launch(ScheduleActivity.class, intent(ScheduleActivity.class));
        awaitToast("Something went wrong");
        // Both branches have to hide the progress bar, or the screen would keep spinning.
        assertEquals(View.GONE, schedule.findViewById(R.id.schedule_list_progress).getVisibility());
    }

    @Test
    public void j30_taskAddsASubTaskWithinItsOwnDates() throws Exception {
        SingleTaskActivity task = openTask("1", 0, R.id.ast_name);
        assertEquals("foundation work", text(task.findViewById(R.id.ast_vp), R.id.ast_name));
        assertEquals("70%", text(task.findViewById(R.id.ast_vp), R.id.ast_progress));

        task.findViewById(R.id.fab_add_sub_task).performClick();
        Dialog add = latestDialog();
        // The checks run in a fixed order of title, start date, then end date. Each press shows
        // only the first one still missing.
        add.findViewById(R.id.add_task_btn).performClick();
        assertEquals("Please enter title", latestToast());
        ((EditText) add.findViewById(R.id.dask_title)).setText("Plinth beam");
        add.findViewById(R.id.add_task_btn).performClick();
        assertEquals("Please select start date", latestToast());
        DatePickerDialog picker = pickDate(add.findViewById(R.id.dask_sd), 5, 1, 2027);
        // The start picker is bounded by the parent task's dates, 01-10-2026 to 31-03-2027.
        assertEquals(millis("01-10-2026"), picker.getDatePicker().getMinDate());
        assertEquals(millis("31-03-2027"), picker.getDatePicker().getMaxDate());
        add.findViewById(R.id.add_task_btn).performClick();
        assertEquals("Please select end date", latestToast());
        pickDate(add.findViewById(R.id.dask_ed), 20, 3, 2027);
        add.findViewById(R.id.add_task_btn).performClick();
        awaitToast("Subtask added successfully");

        Intent again = nextStartedActivity();
        // After adding, the screen restarts itself on tab 1, the Sub Tasks tab.
        assertEquals(1, again.getIntExtra("TAB_POS", 0));
        SingleTaskActivity reloaded = launch(SingleTaskActivity.class, again);
        // The new sub task is the third row, after the two seeded ones.
        View added = row(reloaded, R.id.sub_task_rv, 2);
        assertEquals("Plinth beam", text(added, R.id.rv_item_task_name));
        assertEquals("05-01-2027  to  20-03-2027", text(added, R.id.rv_item_task_date));
        assertEquals("Not Started", text(added, R.id.rv_item_task_status));
        // The figures match a mean over the sub tasks: 70 with two at 100 and 40, and (100 + 40 +
        // 0) / 3 = 46.67 once the new one at 0 is added. j31 later gets (100 + 60) / 2 = 80.
        assertEquals("46.67", Store.str(server.store().find("project_tasks", "task_id", "1"), "progress"));
    }

    @Test
    public void j30_aRefusedSubTaskCanBeSentAgain() {
        SingleTaskActivity task = openTask("1", 0, R.id.ast_name);
        task.findViewById(R.id.fab_add_sub_task).performClick();
        Dialog add = latestDialog();
        ((EditText) add.findViewById(R.id.dask_title)).setText("Plinth beam");
        // The start date is after the end date, so the server refuses it.
        pickDate(add.findViewById(R.id.dask_sd), 20, 3, 2027);
        pickDate(add.findViewById(R.id.dask_ed), 5, 1, 2027);
        add.findViewById(R.id.add_task_btn).performClick();
        awaitToast("Invalid start or end date");
        // The add button stays enabled after a refusal, so the same dialog can be sent again.
        assertTrue(add.findViewById(R.id.add_task_btn).isEnabled());
        // Only the start date is corrected; the title and the end date are kept from the first
        // try.
        pickDate(add.findViewById(R.id.dask_sd), 5, 1, 2027);
        add.findViewById(R.id.add_task_btn).performClick();
        awaitToast("Subtask added successfully");
    }

    @Test
    public void taskScreenKeepsItsTabOverResumesAndReportsAMissingTask() {
        ActivityController<SingleTaskActivity> c = Robolectric.buildActivity(SingleTaskActivity.class,
                intent(SingleTaskActivity.class).putExtra("TASK_ID", "1").putExtra("TAB_POS", 0)).setup();
        waitUntil(() -> c.get().findViewById(R.id.ast_name) != null);
        ViewPager pager = c.get().findViewById(R.id.ast_vp);
        // Keeps the current adapter so a reload can be detected as a new adapter instance.
        Object shown = pager.getAdapter();
        // A full stop and restart. The wait below shows that resuming rebuilds the pager while it
        // stays on tab 0.
        c.pause().stop().restart().start().resume();
        waitUntil(() -> pager.getAdapter() != shown);
        assertEquals(0, pager.getCurrentItem());

        // No TAB_POS is given. Task 99 is not in the store, which yields the not-found toast with
        // the progress bar hidden.
        SingleTaskActivity missing = launch(SingleTaskActivity.class, intent(SingleTaskActivity.class).putExtra("TASK_ID", "99"));
        awaitToast("Task not found");
        assertEquals(View.GONE, missing.findViewById(R.id.single_task_progress).getVisibility());
    }

    @Test
    public void j30_taskActivityMenuEditsAndDeletes() {
        SingleTaskActivity task = openTask("1", 2, R.id.task_activity_rv);
        View first = row(task, R.id.task_activity_rv, 0);
        assertEquals("Site survey", text(first, R.id.rv_item_activity_name));
        activityMenu(first, R.id.menu_item_edit);
        Dialog edit = latestDialog();
        // The edit dialog is filled with the stored title, which differs in case from the row's
        // "Site survey".
        assertEquals("site survey", ((EditText) edit.findViewById(R.id.data_title)).getText().toString());
        ((EditText) edit.findViewById(R.id.data_title)).setText("site survey and levels");
        edit.findViewById(R.id.add_activity_btn).performClick();
        awaitToast("Activity updated successfully");
        // Edits, deletes and adds all restart the screen on tab 2, the activities page.
        assertEquals(2, nextStartedActivity().getIntExtra("TAB_POS", 0));
        assertEquals("site survey and levels", Store.str(server.store().find("project_task_activities", "id", "1"), "title"));

        // The row view bound before the edit is used again. Deleting here needs no confirmation,
        // unlike a sub task.
        activityMenu(first, R.id.menu_item_delete);
        awaitToast("Activity deleted successfully");
        assertNull(server.store().find("project_task_activities", "id", "1"));

        task.findViewById(R.id.fab_add_task_activity).performClick();
        Dialog add = latestDialog();
        ((EditText) add.findViewById(R.id.data_title)).setText("Shuttering check");
        pickDate(add.findViewById(R.id.data_date), 5, 1, 2027);
        add.findViewById(R.id.add_activity_btn).performClick();
        awaitToast("Activity added successfully");
        assertEquals(2, nextStartedActivity().getIntExtra("TAB_POS", 0));
        assertEquals(1, server.store().where("project_task_activities", "title", "Shuttering check").size());
    }

    @Test
    public void taskActivityEditAnsweredAfterLeavingIsKept() {
        ActivityController<SingleTaskActivity> c = Robolectric.buildActivity(SingleTaskActivity.class,
                intent(SingleTaskActivity.class).putExtra("TASK_ID", "1").putExtra("TAB_POS", 2)).setup();
        activityMenu(row(c.get(), R.id.task_activity_rv, 0), R.id.menu_item_edit);
        Dialog edit = latestDialog();
        ((EditText) edit.findViewById(R.id.data_title)).setText("site survey and levels");
        edit.findViewById(R.id.add_activity_btn).performClick();
        edit.dismiss();
        c.pause().stop().destroy();
        // Waits half a second of wall-clock time for the pending update to land. No toast is
        // checked, only the stored title.
        long answered = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > answered);
        assertEquals("site survey and levels", Store.str(server.store().find("project_task_activities", "id", "1"), "title"));
    }

    @Test
    public void j31_subTaskProgressWithinItsBoundsAndActivity() {
        SingleTaskActivity parent = openTask("1", 1, R.id.sub_task_rv);
        // Row 1 of the Sub Tasks tab is the sub task with ID 3, the one whose progress and
        // activities are checked below.
        row(parent, R.id.sub_task_rv, 1).performClick();
        Intent open = nextStartedActivity();
        assertEquals("01-10-2026", open.getStringExtra("PARENT_SD"));
        SubTaskActivity sub = launch(SubTaskActivity.class, open);
        waitUntil(() -> sub.findViewById(R.id.ast_name) != null);

        sub.findViewById(R.id.fab_st_progress).performClick();
        Dialog progress = latestDialog();
        EditText value = progress.findViewById(R.id.dtp_progress);
        // The dialog starts at the sub task's current progress of 40.0. That value is also the
        // lower limit, as the next refusal shows.
        assertEquals("40.0", value.getText().toString());
        value.setText("30");
        progress.findViewById(R.id.update_progress_btn).performClick();
        assertEquals("Min is 40.0", latestToast());
        value.setText("100.5");
        progress.findViewById(R.id.update_progress_btn).performClick();
        // The upper limit is 100, so 100.5 is refused.
        assertEquals("Max is 100", latestToast());
        value.setText("60");
        progress.findViewById(R.id.update_progress_btn).performClick();
        awaitToast("Progress updated successfully");
        // The screen restarts with the parent's end date carried along, so the bounds survive the
        // reload.
        assertEquals("31-03-2027", nextStartedActivity().getStringExtra("PARENT_ED"));
        assertEquals("60", Store.str(server.store().find("project_tasks", "task_id", "3"), "progress"));
        // The parent's progress is stored again as well: (100 + 60) / 2 = 80 with the completed
        // sibling.
        assertEquals("80", Store.str(server.store().find("project_tasks", "task_id", "1"), "progress"));

        sub.findViewById(R.id.fab_add_task_activity).performClick();
        Dialog add = latestDialog();
        ((EditText) add.findViewById(R.id.data_title)).setText("Footings F7 to F9 cast");
        add.findViewById(R.id.add_activity_btn).performClick();
        // Unlike the daily task dialog, the title alone is accepted past the first check, and the
        // date is what is reported.
        assertEquals("Please select a date", latestToast());
        pickDate(add.findViewById(R.id.data_date), 12, 12, 2026);
        add.findViewById(R.id.add_activity_btn).performClick();
        awaitToast("Activity added successfully");
        // One activity for sub task 3 is seeded, so the new one makes two.
        assertEquals(2, server.store().where("project_task_activities", "task_id", "3").size());
    }

    @Test
    public void subTaskProgressRefusesALonePoint() {
        SubTaskActivity sub = openSubTask("3", 0);
        sub.findViewById(R.id.fab_st_progress).performClick();
        Dialog progress = latestDialog();
        ((EditText) progress.findViewById(R.id.dtp_progress)).setText(".");
        progress.findViewById(R.id.update_progress_btn).performClick();
        // A lone point gets the same minimum message as 30 did, not a crash.
        assertEquals("Min is 40.0", latestToast());
    }

    @Test
    public void j31_subTaskEditThenDeleteAfterConfirm() throws Exception {
        SubTaskActivity sub = openSubTask("3", 0);
        Toolbar toolbar = sub.findViewById(R.id.ast_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_sub_task_edit, 0);
        Dialog edit = latestDialog();
        // When editing, the start picker keeps the parent's start date as its minimum.
        assertEquals(millis("01-10-2026"), pickDate(edit.findViewById(R.id.dask_sd), 1, 12, 2026).getDatePicker().getMinDate());
        ((EditText) edit.findViewById(R.id.dask_title)).setText("Footing concrete F1 to F9");
        edit.findViewById(R.id.add_task_btn).performClick();
        awaitToast("Subtask updated successfully");
        assertEquals("Footing concrete F1 to F9", Store.str(server.store().find("project_tasks", "task_id", "3"), "task_title"));
        // Consumes the restart intent from the edit, so the next read returns the one from the
        // delete.
        nextStartedActivity();

        toolbar.getMenu().performIdentifierAction(R.id.menu_sub_task_delete, 0);
        Dialog confirm = latestDialog();
        ((androidx.appcompat.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's posted work before waiting for the answer.
        shadowOf(Looper.getMainLooper()).idle();
        awaitToast("Subtask deleted successfully");
        Intent back = nextStartedActivity();
        // After deletion the screen returns to the parent task, ID 1.
        assertEquals("1", back.getStringExtra("TASK_ID"));
        SingleTaskActivity parent = launch(SingleTaskActivity.class, back);
        assertEquals("Excavation", text(row(parent, R.id.sub_task_rv, 0), R.id.rv_item_task_name));
        assertEquals(1, count(parent, R.id.sub_task_rv));
        // Activity 2 is gone with its sub task, so removing a sub task also removes its
        // activities.
        assertNull(server.store().find("project_task_activities", "id", "2"));
    }

    @Test
    public void completedSubTaskKeepsNoProgressButtonOverResumes() {
        // Sub task 2 is completed. No parent dates are passed, only the parent's ID.
        org.robolectric.android.controller.ActivityController<SubTaskActivity> c = Robolectric.buildActivity(SubTaskActivity.class,
                intent(SubTaskActivity.class).putExtra("SUB_TASK_ID", "2").putExtra("PARENT_TID", "1")).setup();
        waitUntil(() -> c.get().findViewById(R.id.ast_status) != null);
        assertEquals("Completed", text(c.get().findViewById(R.id.ast_vp), R.id.ast_status));
        // A completed sub task has no progress button.
        assertNull(c.get().findViewById(R.id.fab_st_progress));
        Object shown = ((androidx.viewpager.widget.ViewPager) c.get().findViewById(R.id.ast_vp)).getAdapter();
        // A pause and resume alone is enough to reload the pager. The button must stay absent
        // after the rebuild.
        c.pause().resume();
        waitUntil(() -> ((androidx.viewpager.widget.ViewPager) c.get().findViewById(R.id.ast_vp)).getAdapter() != shown);
        assertNull(c.get().findViewById(R.id.fab_st_progress));
    }

    @Test
    public void subTaskActivityEditKeepsTheParentsDateBounds() {
        SubTaskActivity sub = openSubTask("3", 1);
        activityMenu(row(sub, R.id.task_activity_rv, 0), R.id.menu_item_edit);
        // Submitting the edit without changes still sends an update.
        latestDialog().findViewById(R.id.add_activity_btn).performClick();
        awaitToast("Activity updated successfully");
        Intent again = nextStartedActivity();
        // The restart after an activity edit carries both parent dates, so the pickers stay
        // bounded.
        assertEquals("01-10-2026", again.getStringExtra("PARENT_SD"));
        assertEquals("31-03-2027", again.getStringExtra("PARENT_ED"));
    }
}
