/*
 * Robolectric tests that drive the home-area screens against the stub server from JobTestBase.
 * Each test seeds preferences and rows in the server's store, then launches a screen and clicks
 * and types through it. It then checks the started intents, toasts, preferences and the rows the
 * server wrote. The @Before method runs before every test: it allows location, keeps mock
 * locations off and writes the default staff login, which tests then overwrite through prefs().
 * The today and openSignIn helpers key attendance and sign-in rows by user and by the current ISO
 * date, so results follow the clock's current day. Steps that need a position call fixAndAddress
 * or siteFix before the action that uses it.
 */
package com.zallador.smartbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.zallador.smartbuild.stubserver.Store;
import com.zallador.smartbuild.ui.dailytask.DailyTaskActivity;
import com.zallador.smartbuild.ui.home.AttendanceRegistrationActivity;
import com.zallador.smartbuild.ui.home.HomeActivity;
import com.zallador.smartbuild.ui.home.LeaveFormActivity;
import com.zallador.smartbuild.ui.home.LogInActivity;
import com.zallador.smartbuild.ui.home.NotificationActivity;
import com.zallador.smartbuild.ui.home.ProfileActivity;
import com.zallador.smartbuild.ui.home.ProjectListActivity;
import com.zallador.smartbuild.ui.home.SettingsActivity;
import com.zallador.smartbuild.ui.home.StaffActivity;
import com.zallador.smartbuild.ui.purchaseslip.PurchaseSlipActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** J4–J11: attendance, project list, home, profile, leave, settings, notifications, staff. */
@Config(shadows = JobTestBase.SiteGeocoder.class)
public class HomeJobsTest extends JobTestBase {

    /**
     * The Robolectric application, fetched again before every test. It reaches preference files
     * other than prefs(), the settings content resolver, and the shadow permission and location
     * services.
     */
    private Application app;

    /** A phone with location allowed and mock locations off. */
    @Before
    public void phone() {
        app = RuntimeEnvironment.getApplication();
        // Sets up location as the javadoc describes, before the login is written, so a screen
        // launched later finds both in place.
        allowLocation("0");
        // This login is the baseline for each test: loginAsOfficeStaff and per-test prefs() edits
        // overwrite its keys, and the user 2 rows read in j05 and j07 are the ones it sets up.
        loginAsStaff();
    }

    /** What a login of the seeded office staff (user 3, no attendance today) writes. */
    private void loginAsOfficeStaff() {
        // Every attendance flag is zero, so the attendance screens treat user 3 as unmarked today.
        // apply() updates the in-memory preferences at once, so a screen launched on the next line
        // already reads these values.
        prefs().edit().putString("userID", "3").putString("userName", "Meera Das").putString("userType", "staff")
                .putInt("attendanceMarked", 0).putInt("attendanceStatus", 0).putInt("signedInStatus", 0).apply();
    }

    private void assertOpens(Class<?> screen, Intent started) {
        // Compares fully qualified class names, so only an explicit intent naming exactly that
        // activity passes.
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    private JsonObject today(String table, String userId) {
        // Only rows whose user_id matches are scanned, and the first one dated today wins.
        for (JsonObject row : server.store().where(table, "user_id", userId)) {
            // LocalDate.toString gives yyyy-MM-dd, so this matches only rows stored in ISO form.
            if (Store.str(row, "date").equals(LocalDate.now().toString())) {
                return row;
            }
        }
        // Null means the user has no row for today; tests assert this to prove that a refused
        // action stored nothing.
        return null;
    }

    /** A project sign-in of today left open, as the project list writes it. */
    private JsonObject openSignIn(String userId, String workId) {
        // The open sign-in is built by hand rather than through a screen, so a test can start in a
        // state where the server already holds an unfinished sign-in.
        JsonObject open = new JsonObject();
        open.addProperty("id", "7");
        open.addProperty("user_id", userId);
        open.addProperty("work_id", workId);
        open.addProperty("date", LocalDate.now().toString());
        // signed_off "0" is what makes the row count as open. j06 later expects the server to flip
        // it to "1".
        open.addProperty("signed_off", "0");
        // Added to the list directly rather than through insert, so the id stays the fixed "7".
        // The store keeps this same object, so the caller can read the fields the server writes
        // into it later.
        server.store().list("project_signins").add(open);
        return open;
    }

    /** With a newer version on the server and no company logo stored, the screen offers the update. */
    private void updateWithoutLogoShows(Class<? extends Activity> screen) {
        JsonObject update = new JsonObject();
        update.addProperty("updation_status", 57);
        server.store().insert("app_updates", "id", update);
        // With no logo stored, the screen takes the branch that offers the update.
        prefs().edit().remove("logoUrl").apply();
        loginAsOfficeStaff();
        launch(screen, null);
        // The dialog is matched by its tv_update view, so an unrelated dialog that opened first
        // does not end the wait.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_update) != null);
    }

    @Test
    public void j04_staffMarksOnDutyWithLandmarkAndLocationAndSendsTheNewToken() {
        loginAsOfficeStaff();
        // The push token lives in its own preference file. Setting the changed flag to true is
        // what makes the attendance screen upload it.
        app.getSharedPreferences("SHARED_PREF_FIRE_BASE", 0).edit()
                .putString("fire_base_token", "tok-9").putBoolean("fire_base_token_changed", true).apply();
        AttendanceRegistrationActivity a = launch(AttendanceRegistrationActivity.class, null);
        // The screen clears the changed flag once the upload is done, so waiting on it orders the
        // server check after the request.
        waitUntil(() -> !app.getSharedPreferences("SHARED_PREF_FIRE_BASE", 0).getBoolean("fire_base_token_changed", true));
        assertEquals("tok-9", Store.str(server.store().find("users", "user_id", "3"), "firebase_token"));
        // The fix and its geocoded address must exist before confirming, because on-duty marking
        // stores both.
        fixAndAddress();

        a.findViewById(R.id.ll_on_duty).performClick();
        type(a, R.id.et_input_landmark, "Gate 2");
        a.findViewById(R.id.mbtn_confirm).performClick();
        assertOpens(StaffActivity.class, nextStartedActivity());
        assertEquals("Attendance has been marked successfully", latestToast());
        // On duty is status 1; the leave test below expects 2 for on leave.
        assertEquals(1, prefs().getInt("attendanceStatus", 0));
        JsonObject row = today("attendance", "3");
        assertEquals("1", Store.str(row, "attendance"));
        assertEquals("Gate 2", Store.str(row, "landmark"));
        assertEquals("12 Harbour Road, Kochi", Store.str(row, "address"));
        // Latitude is stored as a number, so it is compared within 1e-6 rather than as text.
        assertEquals(9.9312, Store.num(row, "latitude"), 1e-6);
    }

    @Test
    public void j04_refusedMarkingsThenLeaveShowsOnLeave() {
        loginAsOfficeStaff();
        AttendanceRegistrationActivity a = launch(AttendanceRegistrationActivity.class, null);
        a.findViewById(R.id.ll_on_duty).performClick();
        // The landmark is empty at this point, so the first refusal comes from the landmark check,
        // before any location check.
        a.findViewById(R.id.mbtn_confirm).performClick();
        assertEquals("Please enter a valid landmark", latestToast());
        type(a, R.id.et_input_landmark, "Gate 2");
        // With a landmark given, turning mock locations on shows the spoofing check runs before
        // any lookup of a fix.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "1");
        a.findViewById(R.id.mbtn_confirm).performClick();
        assertEquals("GPS spoofing detected. Turn off to continue", latestToast());
        // No fix yet: the stand-in refuses on duty without a location.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "0");
        // fixAndAddress was never called in this test, so this confirm reaches the
        // missing-location refusal.
        a.findViewById(R.id.mbtn_confirm).performClick();
        awaitToast("Turn on location, Try again");
        // Each of the three refusals left the attendance table without a row for today.
        assertEquals(null, today("attendance", "3"));

        a.findViewById(R.id.ll_on_leave).performClick();
        // Leave is confirmed through the dialog's positive button. In this test it succeeds even
        // though no fix was ever supplied.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        settle(() -> a.findViewById(R.id.rl_messageBox).getVisibility() == View.VISIBLE);
        assertEquals("On Leave", text(a.getWindow().getDecorView(), R.id.tv_sub_title));
        assertEquals(View.GONE, a.findViewById(R.id.ll_register_attendance).getVisibility());
        // Status 2 marks leave, against 1 for on duty in the first attendance test.
        assertEquals(2, prefs().getInt("attendanceStatus", 0));
        assertEquals("2", Store.str(today("attendance", "3"), "attendance"));
    }

    @Test
    public void j04_anUpdateWithoutALogoShowsItsDialog() {
        updateWithoutLogoShows(AttendanceRegistrationActivity.class);
    }

    @Test
    public void j04_deniedLocationIsAskedForOnlyOnce() {
        // Denying before the activity is built makes onCreate ask for the permission.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        loginAsOfficeStaff();
        // Only create() runs at first, so the request captured next is the one made while the
        // screen is created.
        ActivityController<AttendanceRegistrationActivity> c = Robolectric.buildActivity(AttendanceRegistrationActivity.class).create();
        Object asked = shadowOf(c.get()).getLastRequestedPermission();
        // A full start and resume, then a pause and a second resume, give the screen each chance
        // to ask again.
        c.start().resume().pause().resume();
        // The same request object still being the latest proves that none of those lifecycle steps
        // issued a new request.
        assertSame(asked, shadowOf(c.get()).getLastRequestedPermission());
    }

    @Test
    public void j05_projectListFiltersSignsInToAProjectAndLinksOpenTheirScreens() {
        ProjectListActivity a = launch(ProjectListActivity.class, null);
        RecyclerView rv = a.findViewById(R.id.rv_projects);
        // Two projects are seeded; waiting for both keeps the filter from running on a half-loaded
        // list.
        settle(() -> rv.getAdapter().getItemCount() == 2);
        // The lowercase query still matches the capitalised project name, so the filter ignores
        // case.
        type(a, R.id.project_search_et, "mall");
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Station Road Mall", text(row(rv, 0), R.id.tv_project_name));
        // Clearing the query brings back the whole list.
        type(a, R.id.project_search_et, "");
        assertEquals(2, rv.getAdapter().getItemCount());

        a.findViewById(R.id.ll_office_expense).performClick();
        Intent office = nextStartedActivity();
        assertOpens(com.zallador.smartbuild.ui.expense.ExpenseActivity.class, office);
        // The expense screen is told which expense kind to show through the expenseType extra.
        assertEquals("office", office.getStringExtra("expenseType"));
        // The office expense is not tied to the project opened last.
        com.zallador.smartbuild.ui.expense.ExpenseActivity expenses = launch(com.zallador.smartbuild.ui.expense.ExpenseActivity.class, office);
        expenses.findViewById(R.id.tv_add_expense).performClick();
        settle(() -> expenses.getSupportFragmentManager().findFragmentByTag("ExpenseBSFragment") != null);
        // The bottom sheet gets an empty projectID, even though a project was opened earlier.
        assertEquals("", expenses.getSupportFragmentManager().findFragmentByTag("ExpenseBSFragment").getArguments().getString("projectID"));
        a.findViewById(R.id.ll_travel_expense).performClick();
        assertOpens(com.zallador.smartbuild.ui.home.TravelExpenseActivity.class, nextStartedActivity());
        a.findViewById(R.id.ll_daily_note).performClick();
        assertOpens(com.zallador.smartbuild.ui.home.DailyNoteActivity.class, nextStartedActivity());
        a.findViewById(R.id.ll_labour_payment).performClick();
        Intent payments = nextStartedActivity();
        assertOpens(com.zallador.smartbuild.ui.labour.LabourWageAndPaymentsActivity.class, payments);
        // Labour payments reuse the wage screen, told apart by the context extra.
        assertEquals("payment", payments.getStringExtra("context"));
        shadowOf(a).clickMenuItem(R.id.menu_item_profile);
        assertOpens(ProfileActivity.class, nextStartedActivity());
        shadowOf(a).clickMenuItem(R.id.menu_item_notif);
        assertOpens(NotificationActivity.class, nextStartedActivity());
        shadowOf(a).clickMenuItem(R.id.menu_item_settings);
        assertOpens(SettingsActivity.class, nextStartedActivity());

        // A fix and address are needed before signing in, because the stored sign-in row carries
        // the address.
        fixAndAddress();
        row(rv, 0).performClick();
        // Tapping a project asks for confirmation; the positive button makes the sign-in request.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertOpens(HomeActivity.class, nextStartedActivity());
        // After a successful sign-in, the chosen project's id and name are written to preferences
        // for the home screen.
        assertEquals("1", prefs().getString("PROJECT_ID", ""));
        assertEquals("Lakeview Apartments", prefs().getString("PROJECT_NAME", ""));
        // User 2 is the default login. The new row is open (signed_off "0") and tied to work_id 1.
        JsonObject signIn = today("project_signins", "2");
        assertEquals("1", Store.str(signIn, "work_id"));
        assertEquals("0", Store.str(signIn, "signed_off"));
        assertEquals("12 Harbour Road, Kochi", Store.str(signIn, "address"));
    }

    @Test
    public void j05_signInRefusedKeepsTheListAndSignInOffOpensHomeDirectly() {
        // Already signed in to the mall: the stand-in refuses a second project.
        openSignIn("2", "2");
        ProjectListActivity a = launch(ProjectListActivity.class, null);
        RecyclerView rv = a.findViewById(R.id.rv_projects);
        settle(() -> rv.getAdapter().getItemCount() == 2);
        row(rv, 0).performClick();
        // The server refuses because user 2 already has an open sign-in to another project.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        awaitToast("Something went wrong");
        // After the failure the dialog's negative button is enabled again, so the user can still
        // back out.
        assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled());
        // Reads the shadow directly so that a missing intent shows as null instead of failing
        // inside nextStartedActivity.
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // With project sign-in switched off, a tap skips the dialog and the server call.
        prefs().edit().putString("projectSignEnabled", "0").apply();
        row(rv, 1).performClick();
        assertOpens(HomeActivity.class, nextStartedActivity());
        // The second row is project 2, whose id is stored just as a confirmed sign-in would store
        // it.
        assertEquals("2", prefs().getString("PROJECT_ID", ""));
    }

    @Test
    public void j05_locationAllowedWhenAskedFollowsTheFixesUntilTheListCloses() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // setup() runs the whole launch while the permission is denied, so the screen starts
        // without location updates.
        ActivityController<ProjectListActivity> c = Robolectric.buildActivity(ProjectListActivity.class).setup();
        // The permission is granted in the shadow first, so a check the screen makes inside the
        // callback also sees it granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant is delivered by calling the callback directly with the request code the test
        // passes.
        c.get().onRequestPermissionsResult(2, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        fixAndAddress();
        c.pause().stop().destroy();
        // After destroy, no update listener may be left on the LocationManager.
        assertTrue(shadowOf(app.getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void j06_homeIconsOpenTheirModulesAndSignOutReturnsToTheProjectList() {
        // An admin on project 1, so the home grid holds the admin icons.
        prefs().edit().putString("userID", "1").putString("userType", "admin").apply();
        // The open sign-in gives the sign-out at the end a row to close.
        JsonObject open = openSignIn("1", "1");
        HomeActivity a = launch(HomeActivity.class, null);
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        // The toolbar title is the project name that the default login stored.
        assertEquals("Lakeview Apartments", toolbar.getTitle().toString());
        RecyclerView rv = a.findViewById(R.id.rv_home_menu);
        settle(() -> rv.getAdapter() != null);
        // The admin grid holds 16 icons.
        assertEquals(16, rv.getAdapter().getItemCount());
        // The list follows the adapter's order. The null entry is the Vehicle icon, which opens
        // nothing.
        List<Class<?>> screens = Arrays.asList(
                com.zallador.smartbuild.ui.dailytask.DailyTaskListActivity.class,
                com.zallador.smartbuild.ui.home.DailyNoteActivity.class,
                PurchaseSlipActivity.class,
                com.zallador.smartbuild.ui.expense.ExpenseActivity.class,
                com.zallador.smartbuild.ui.subcontract.SubContractActivity.class,
                com.zallador.smartbuild.ui.consumption.DailyConsumptionListActivity.class,
                com.zallador.smartbuild.ui.consumption.DailyConsumptionListActivity.class,
                com.zallador.smartbuild.ui.report.ReportActivity.class,
                com.zallador.smartbuild.ui.labour.LabourListActivity.class,
                com.zallador.smartbuild.ui.tools.ToolsActivity.class,
                com.zallador.smartbuild.ui.scheduling.ScheduleActivity.class,
                com.zallador.smartbuild.ui.documents.DocumentListingActivity.class,
                null,
                com.zallador.smartbuild.ui.clientpayments.ClientPaymentActivity.class,
                com.zallador.smartbuild.ui.hr.HRAttendanceActivity.class,
                com.zallador.smartbuild.ui.labour.LabourManagementActivity.class);
        // Each row is clicked and its result consumed in turn, so each assertion sees only the
        // intent from that click.
        for (int i = 0; i < screens.size(); i++) {
            row(rv, i).performClick();
            if (screens.get(i) == null) {
                assertEquals("Vehicle", text(row(rv, i), R.id.tv_home_menu_title));
                assertEquals("Coming Soon", latestToast());
            } else {
                Intent next = nextStartedActivity();
                assertOpens(screens.get(i), next);
                // Only daily notes (index 1) and labour management (index 15) are checked for the
                // project id in the intent.
                if (i == 1 || i == 15) {
                    assertEquals("1", next.getStringExtra("projectID"));
                } else if (i == 2) {
                    // The purchase-slip icon passes four tab names in ICONS.
                    assertEquals(Arrays.asList("ADD", "SLIPS", "REQUESTS", "BILLS"), next.getStringArrayListExtra("ICONS"));
                } else if (i == 5 || i == 6) {
                    // Indices 5 and 6 open the same list screen, told apart only by the context
                    // extra.
                    assertEquals(i == 5 ? "stock" : "consumption", next.getStringExtra("context"));
                }
            }
        }
        a.findViewById(R.id.ll_my_profile).performClick();
        assertOpens(ProfileActivity.class, nextStartedActivity());
        a.findViewById(R.id.ll_settings).performClick();
        assertOpens(SettingsActivity.class, nextStartedActivity());
        a.findViewById(R.id.ll_notifications).performClick();
        assertOpens(NotificationActivity.class, nextStartedActivity());

        // Sign-out is reached through the toolbar menu and confirmed in a dialog.
        toolbar.getMenu().performIdentifierAction(R.id.menu_item_logout, 0);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The fix is given after the confirmation, and the sign-off request waits for it.
        siteFix();
        assertOpens(ProjectListActivity.class, nextStartedActivity());
        // The server updated the very object openSignIn added, closing it and storing the sign-off
        // address.
        assertEquals("1", Store.str(open, "signed_off"));
        assertEquals("12 Harbour Road, Kochi", Store.str(open, "sign_off_address"));
    }

    @Test
    public void j06_signOutTappedTwiceThenLeftListensNoLonger() {
        // Android 6 and newer keep no legacy mock-location value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, null);
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        Toolbar toolbar = c.get().findViewById(R.id.toolbar);
        // Sign-out is confirmed twice, settling after each pass. The assertion below needs every
        // listener started by either pass to be gone once the screen is destroyed.
        for (int i = 0; i < 2; i++) {
            toolbar.getMenu().performIdentifierAction(R.id.menu_item_logout, 0);
            clickDialog(DialogInterface.BUTTON_POSITIVE);
            settle();
        }
        c.pause().stop().destroy();
        assertTrue(shadowOf(app.getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void j06_backWithoutAnOpenSignInIsRefusedAndExitStaysPossible() {
        // There is no open sign-in, so back leads to a sign-off the server refuses.
        HomeActivity a = launch(HomeActivity.class, null);
        a.onBackPressed();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The fix arrives after the confirmation, and the sign-off request follows it.
        siteFix();
        awaitToast("Something went wrong");
        // After the refusal, the negative button is enabled again so the user can still leave the
        // dialog.
        assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void j07_profileShowsTheSummaryAndSignsOffFromDuty() {
        ProfileActivity a = launch(ProfileActivity.class, null);
        View screen = a.getWindow().getDecorView();
        // Waiting for the received total shows the summary has loaded before the other totals are
        // read.
        settle(() -> text(screen, R.id.tv_received_summary).equals("50000"));
        assertEquals("5000", text(screen, R.id.tv_returned_summary));
        // The spent total is read from the screen, so only its lower bound is fixed.
        long spent = Long.parseLong(text(screen, R.id.tv_spent_summary));
        assertTrue(spent >= 15000);
        // The balance is received minus returned minus spent. For example, 50000 - 5000 - 15000
        // gives 30000.
        assertEquals(String.valueOf(45000 - spent), text(screen, R.id.tv_balance_summary));
        assertEquals(View.VISIBLE, a.findViewById(R.id.leave_app_btn).getVisibility());
        // The leave layout stays hidden because this user has no leave application.
        assertEquals(View.GONE, a.findViewById(R.id.leave_layout).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.commision_layout).getVisibility());
        assertEquals("4000", text(screen, R.id.commission_received));

        fixAndAddress();
        // The fix must exist before signing off, since the sign-off request carries location.
        a.findViewById(R.id.mbtn_sign_off).performClick();
        type(a, R.id.et_input_landmark, "Site office");
        a.findViewById(R.id.mbtn_confirm).performClick();
        Intent next = nextStartedActivity();
        assertOpens(AttendanceRegistrationActivity.class, next);
        assertEquals("Signed off successfully", latestToast());
        // The signOff context tells the attendance screen to show its signed-out state.
        assertEquals("signOff", next.getStringExtra("context"));
        JsonObject row = today("attendance", "2");
        // Sign-off updates today's attendance row rather than adding a new one.
        assertEquals("1", Store.str(row, "signed_off"));
        assertEquals("Site office", Store.str(row, "sign_off_landmark"));
        AttendanceRegistrationActivity after = launch(AttendanceRegistrationActivity.class, next);
        // Opened with the signOff intent, the attendance screen hides the marking controls behind
        // the message box.
        assertEquals("You have been Signed out", text(after.getWindow().getDecorView(), R.id.tv_sub_title));
        assertEquals(View.VISIBLE, after.findViewById(R.id.rl_messageBox).getVisibility());
    }

    @Test
    public void j07_rejectedLeaveOffersANewApplicationAndANegativeBalanceShowsRedWithoutCommission() {
        loginAsOfficeStaff();
        JsonObject leave = new JsonObject();
        leave.addProperty("leave_id", "1");
        leave.addProperty("user_id", "3");
        // A leave date in dd-MM-yyyy, the format the leave form itself produces.
        leave.addProperty("leave_date", "02-01-2027");
        leave.addProperty("approval_status", "Rejected");
        leave.addProperty("approval_remarks", "Slab pour that day");
        server.store().list("leave_applications").add(leave);
        JsonObject pay = new JsonObject();
        pay.addProperty("tr_type", "labour_transaction");
        // One labour payment of 90000 by user 3 is enough to drive the balance below zero.
        pay.addProperty("tr_amount", "90000");
        pay.addProperty("created_by", "3");
        server.store().list("transactions").add(pay);
        ProfileActivity a = launch(ProfileActivity.class, null);
        View screen = a.getWindow().getDecorView();
        settle(() -> text(screen, R.id.leave_status).equals("Rejected"));
        assertEquals("Slab pour that day", text(screen, R.id.leave_remarks));
        assertEquals(View.VISIBLE, a.findViewById(R.id.leave_layout).getVisibility());
        // After a rejection the apply button stays visible, so a new application can be made.
        assertEquals(View.VISIBLE, a.findViewById(R.id.leave_app_btn).getVisibility());
        assertTrue(Long.parseLong(text(screen, R.id.tv_balance_summary)) < 0);
        // A negative balance is drawn in the red_OnLeave colour.
        assertEquals(a.getResources().getColor(R.color.red_OnLeave),
                ((TextView) a.findViewById(R.id.tv_balance_summary)).getCurrentTextColor());
        // The commission block is hidden for this user.
        assertEquals(View.GONE, a.findViewById(R.id.commision_layout).getVisibility());
    }

    @Test
    public void j08_leaveApplicationIsSentAndProfileShowsItPending() {
        LeaveFormActivity a = launch(LeaveFormActivity.class, null);
        // With no date chosen, the form is refused before the reason is checked.
        a.findViewById(R.id.submit_btn).performClick();
        assertEquals("Please select a date", latestToast());
        // A date eight days ahead.
        LocalDate day = LocalDate.now().plusDays(8);
        a.findViewById(R.id.date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, hence the minus one.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The form shows and sends the date in dd-MM-yyyy.
        String date = day.format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
        // The field updates after the dialog closes, so the test waits for the expected text.
        settle(() -> text(a.getWindow().getDecorView(), R.id.date).equals(date));
        a.findViewById(R.id.submit_btn).performClick();
        // With a date but no reason, the reason check is the one that refuses.
        assertEquals("Please enter reason", latestToast());

        type(a, R.id.reason_et, "Family function");
        a.findViewById(R.id.submit_btn).performClick();
        Intent next = nextStartedActivity();
        assertOpens(ProfileActivity.class, next);
        assertEquals("Application submitted successfully", latestToast());
        ProfileActivity profile = launch(ProfileActivity.class, next);
        View screen = profile.getWindow().getDecorView();
        // A new application shows as Pending on the profile.
        settle(() -> text(screen, R.id.leave_status).equals("Pending"));
        assertEquals(date, text(screen, R.id.leave_date));
        // The apply button is hidden while an application is pending.
        assertEquals(View.GONE, profile.findViewById(R.id.leave_app_btn).getVisibility());

        // The same date again is refused by the stand-in.
        a.findViewById(R.id.submit_btn).performClick();
        awaitToast("Something went wrong");
        // After the refusal the submit button is enabled again for a retry.
        assertTrue(a.findViewById(R.id.submit_btn).isEnabled());
    }

    @Test
    public void j09_changePasswordChecksTheFieldsThenLogOut() {
        SettingsActivity a = launch(SettingsActivity.class, null);
        // All three fields are empty, so the first check refuses.
        a.findViewById(R.id.mbtn_submit).performClick();
        assertEquals("Enter all data", latestToast());
        type(a, R.id.et_input_current_password, "wrong");
        type(a, R.id.et_input_new_password, "site456");
        type(a, R.id.et_input_confirm_password, "site465");
        a.findViewById(R.id.mbtn_submit).performClick();
        // The new passwords also differ here, but the server's wrong-current-password reply comes
        // first. So the current password is checked before the match.
        awaitToast("Current password is incorrect");
        type(a, R.id.et_input_current_password, "site123");
        a.findViewById(R.id.mbtn_submit).performClick();
        // With the current password right, the mismatch is what remains to refuse.
        awaitToast("New passwords do not match");
        type(a, R.id.et_input_confirm_password, "site456");
        a.findViewById(R.id.mbtn_submit).performClick();
        awaitToast("Password changed successfully");
        assertTrue(a.isFinishing());
        // The server stores the new password for user 2.
        assertEquals("site456", Store.str(server.store().find("users", "user_id", "2"), "password"));

        SettingsActivity again = launch(SettingsActivity.class, null);
        again.findViewById(R.id.mbtn_log_out).performClick();
        assertOpens(LogInActivity.class, nextStartedActivity());
        // Log out clears the login flag, which is read with default 1.
        assertEquals(0, prefs().getInt("flag", 1));
        // The token is marked changed again, so the next login uploads it, as j04 expects.
        assertTrue(app.getSharedPreferences("SHARED_PREF_FIRE_BASE", 0).getBoolean("fire_base_token_changed", false));
    }

    @Test
    public void j10_notificationsOpenTheirTaskAndPurchaseRequest() {
        NotificationActivity a = launch(NotificationActivity.class, null);
        RecyclerView rv = a.findViewById(R.id.rv_notifications);
        // Two seeded notifications: a task and a purchase request.
        settle(() -> rv.getAdapter().getItemCount() == 2);
        View task = row(rv, 0);
        assertEquals("New task: Check scaffolding on block B", text(task, R.id.tv_message));
        task.performClick();
        Intent next = nextStartedActivity();
        assertOpens(DailyTaskActivity.class, next);
        // A task notification passes its task id as a string extra.
        assertEquals("1", next.getStringExtra("taskID"));
        DailyTaskActivity opened = launch(DailyTaskActivity.class, next);
        // The lookup is checked for null before reading text, because the view may not be inflated
        // while the task loads.
        settle(() -> opened.findViewById(R.id.tv_task_name) != null
                && text(opened.getWindow().getDecorView(), R.id.tv_task_name).equals("Check scaffolding on block B"));

        row(rv, 1).performClick();
        next = nextStartedActivity();
        assertOpens(PurchaseSlipActivity.class, next);
        // A purchase request opens the slip screen on tab position 2, with REQUESTS as its only
        // icon, for project 1.
        assertEquals(2, next.getIntExtra("TAB_POS", 0));
        assertEquals(Collections.singletonList("REQUESTS"), next.getStringArrayListExtra("ICONS"));
        assertEquals("1", next.getStringExtra("PROJECT_ID"));
    }

    @Test
    public void j11_staffScreenShowsOnDutyAndSignOffOpensProfileWithoutSummary() {
        loginAsOfficeStaff();
        // Marked and on duty, so the staff screen shows its on-duty state.
        prefs().edit().putInt("attendanceMarked", 1).putInt("attendanceStatus", 1).apply();
        StaffActivity a = launch(StaffActivity.class, null);
        assertEquals("On Duty", text(a.getWindow().getDecorView(), R.id.tv_sub_title));
        a.findViewById(R.id.mbtn_sign_off).performClick();
        Intent next = nextStartedActivity();
        assertOpens(ProfileActivity.class, next);
        // The staff screen asks the profile to hide the money summary through the HideSummary
        // extra.
        assertTrue(next.getBooleanExtra("HideSummary", false));
        ProfileActivity profile = launch(ProfileActivity.class, next);
        assertEquals(View.GONE, profile.findViewById(R.id.ll_transaction_summary_table).getVisibility());
        // With the summary hidden, the profile still offers the sign-off button.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.mbtn_sign_off).getVisibility());
    }
    @Test
    public void j11_anUpdateWithoutALogoShowsItsDialog() {
        // The staff screen shows the same update dialog as the attendance screen.
        updateWithoutLogoShows(StaffActivity.class);
    }
}
