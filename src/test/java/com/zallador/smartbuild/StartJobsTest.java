/*
 * Tests for start-up routing, company selection and log in. Each test seeds the stub server's
 * store and the shared preferences, launches one screen and drives its views. It then checks the
 * next started activity's class, the latest toast, field errors and what was written to
 * preferences. `companySelectionFromLauncher` reaches company selection the way the launcher does,
 * by feeding the splash screen's started intent into the next launch. `pickCompany` and `logIn`
 * fill in and submit the two forms. `addUpdate` adds an `app_updates` row so the update dialog can
 * be tested.
 */
package com.zallador.smartbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zallador.smartbuild.stubserver.Reply;
import com.zallador.smartbuild.ui.client.ClientHomeActivity;
import com.zallador.smartbuild.ui.client.ClientSplashActivity;
import com.zallador.smartbuild.ui.home.AttendanceRegistrationActivity;
import com.zallador.smartbuild.ui.home.CompanySelectionActivity;
import com.zallador.smartbuild.ui.home.HomeActivity;
import com.zallador.smartbuild.ui.home.LogInActivity;
import com.zallador.smartbuild.ui.home.ProjectListActivity;
import com.zallador.smartbuild.ui.home.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

/** J1 splash routing, J2 company selection, J3 log in. */
public class StartJobsTest extends JobTestBase {

    private void assertOpens(Class<? extends Activity> screen) {
        // Only the component's class name is compared, so extras and flags on the intent are not
        // checked.
        assertEquals(screen.getName(), nextStartedActivity().getComponent().getClassName());
    }

    private CompanySelectionActivity companySelectionFromLauncher() {
        launch(SplashScreenActivity.class, null);
        // Passing the splash screen's started intent means company selection sees the same extras
        // it would after a real launch.
        CompanySelectionActivity a = launch(CompanySelectionActivity.class, nextStartedActivity());
        AutoCompleteTextView dropdown = a.findViewById(R.id.company_dropdown);
        // The company list arrives asynchronously, so the test waits until the dropdown has an
        // adapter before touching it.
        waitUntil(() -> dropdown.getAdapter() != null);
        return a;
    }

    private void pickCompany(CompanySelectionActivity a, int position, String key) {
        AutoCompleteTextView dropdown = a.findViewById(R.id.company_dropdown);
        dropdown.performClick();
        // The click's posted work has to run before a list row can be selected; `setListSelection`
        // then `performCompletion` picks that row as a tap would.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        dropdown.setListSelection(position);
        dropdown.performCompletion();
        ((EditText) a.findViewById(R.id.et_client_key)).setText(key);
        a.findViewById(R.id.mbtn_Proceed).performClick();
    }

    private void logIn(LogInActivity a, String user, String password) {
        ((EditText) a.findViewById(R.id.et_input_username)).setText(user);
        ((EditText) a.findViewById(R.id.et_input_password)).setText(password);
        a.findViewById(R.id.mbtn_log_in).performClick();
    }

    private void addUpdate(int versionCode, String type) {
        JsonObject update = new JsonObject();
        // `updation_status` carries a version code, and `updation_type` is the value these tests
        // vary between "minor" and "major".
        update.addProperty("updation_status", versionCode);
        update.addProperty("updation_type", type);
        update.addProperty("updation_link", "https://play.google.com/store/apps/details?id=com.zallador.smartbuild");
        server.store().insert("app_updates", "id", update);
    }

    @Test
    public void j2CompanySelectionChecksTheKeyAndOpensLogIn() {
        CompanySelectionActivity a = companySelectionFromLauncher();
        AutoCompleteTextView dropdown = a.findViewById(R.id.company_dropdown);
        EditText key = a.findViewById(R.id.et_client_key);
        // The stub store supplies two companies to the dropdown.
        assertEquals(2, dropdown.getAdapter().getCount());

        // Proceed with no company chosen only shows a toast.
        a.findViewById(R.id.mbtn_Proceed).performClick();
        assertEquals("Please select a proper company", latestToast());
        // An empty key is refused with an error on the key field, and a wrong key with a different
        // error; neither one saves the server URL.
        pickCompany(a, 0, "");
        assertEquals("Harbour Line Constructions", dropdown.getText().toString());
        assertEquals("key required", key.getError().toString());
        pickCompany(a, 0, "NFB-7");
        assertEquals("key does not match", key.getError().toString());
        assertTrue(prefs().getString("webAppUrl", "").isEmpty());

        // The matching key saves the server's base URL, the logo file URL and the
        // `clientSelection` flag before log in opens.
        pickCompany(a, 0, "HLC-2024");
        assertOpens(LogInActivity.class);
        assertEquals(server.baseUrl(), prefs().getString("webAppUrl", ""));
        assertEquals(server.fileUrl("logo.png"), prefs().getString("logoUrl", ""));
        assertTrue(prefs().getBoolean("clientSelection", false));
    }

    @Test
    public void j2NewerVersionShowsTheUpdateDialogAndLaterGoesOnToLogIn() {
        addUpdate(57, "minor");
        CompanySelectionActivity a = companySelectionFromLauncher();
        // Picking the second company with its key brings up the update dialog that `addUpdate`
        // prepared.
        pickCompany(a, 1, "NFB-7");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // `peekNextStartedActivity` checks without consuming, so nothing has been started while
        // the dialog is up, and `assertOpens` later still sees the launch after "later" is tapped.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        dialog.findViewById(R.id.tv_later).performClick();
        assertOpens(LogInActivity.class);
    }

    @Test
    public void j3StaffLogInStoresTheSessionAndOpensAttendance() {
        selectCompany();
        LogInActivity a = launch(LogInActivity.class, null);
        Spinner type = a.findViewById(R.id.login_type_spn);
        // The log-in type spinner is hidden until loading finishes, so the form is driven only
        // once it is visible.
        waitUntil(() -> type.getVisibility() == View.VISIBLE);

        // An empty password is refused at once, with no waiting, while a wrong password needs
        // `waitUntil` for the server's reply.
        logIn(a, "office", "");
        assertEquals("Please fill in all required fields", latestToast());
        logIn(a, "office", "site123");
        waitUntil(() -> "Invalid username or password".equals(latestToast()));
        // A failed log in leaves the staff session flag at 0.
        assertEquals(0, prefs().getInt("flag", 0));

        logIn(a, "office", "office123");
        assertOpens(AttendanceRegistrationActivity.class);
        assertEquals(1, prefs().getInt("flag", 0));
        assertEquals("3", prefs().getString("userID", ""));
        assertEquals("Meera Das", prefs().getString("userName", ""));
        assertEquals("staff", prefs().getString("userType", ""));
        // The default of -1 separates a stored 0 from a missing key, so this proves the value was
        // written.
        assertEquals(0, prefs().getInt("attendanceMarked", -1));
    }

    @Test
    public void j3ClientLogInOpensTheClientSplash() {
        selectCompany();
        LogInActivity a = launch(LogInActivity.class, null);
        Spinner type = a.findViewById(R.id.login_type_spn);
        waitUntil(() -> type.getVisibility() == View.VISIBLE);
        // Position 1 of the spinner is the client log-in type; idling lets the selection listener
        // run before the fields are filled.
        type.setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        logIn(a, "client", "client123");
        assertOpens(ClientSplashActivity.class);
        assertEquals(1, prefs().getInt("clientFlag", 0));
        assertEquals("4", prefs().getString("userID", ""));
        // A client log in sets `clientFlag` and leaves the staff `flag` at 0.
        assertEquals(0, prefs().getInt("flag", 0));
    }

    @Test
    public void j3ALogInWithoutAccessFieldOrSettingsKeepsNoEarlierFullAccess() {
        selectCompany();
        // Full access is set beforehand so the test can show log in overwrites it rather than
        // keeping it.
        prefs().edit().putInt("allAccess", 1).apply();
        server.store().find("users", "user_id", "3").remove("project_access_without_duty_sign");
        // Items are removed from the live array the store returns, so the server then serves an
        // empty settings list.
        JsonArray settings = server.store().list("settings");
        while (settings.size() > 0) {
            settings.remove(0);
        }
        LogInActivity a = launch(LogInActivity.class, null);
        logIn(a, "office", "office123");
        assertOpens(AttendanceRegistrationActivity.class);
        assertEquals(0, prefs().getInt("allAccess", 1));
    }

    @Test
    public void j3BackLeavesAMajorUpdateDialogOpen() {
        addUpdate(57, "major");
        selectCompany();
        launch(LogInActivity.class, null);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        // Back is sent to the dialog itself; a major update dialog stays showing afterwards.
        ShadowDialog.getLatestDialog().onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void j1SplashRoutesAStaffSessionByUserDetails() {
        loginAsStaff();
        launch(SplashScreenActivity.class, null);
        assertOpens(ProjectListActivity.class);
        // The splash reads the user details from the server, shows the attendance status as a
        // toast and saves the email.
        assertEquals("Attendance Marked: On Duty", latestToast());
        assertEquals("ravi@harbourline.example", prefs().getString("email", ""));
    }

    @Test
    public void j1SplashOpensHomeOfTheProjectSignedInToday() {
        loginAsStaff();
        // A today's sign-in row for user 2 on work 2 that is not signed off makes the splash open
        // the project home and save that project's id and name. The date is written with
        // `LocalDate.toString`, which gives ISO year-month-day.
        JsonObject signIn = new JsonObject();
        signIn.addProperty("user_id", "2");
        signIn.addProperty("work_id", "2");
        signIn.addProperty("date", LocalDate.now().toString());
        signIn.addProperty("signed_off", "0");
        server.store().insert("project_signins", "id", signIn);
        launch(SplashScreenActivity.class, null);
        assertOpens(HomeActivity.class);
        assertEquals("2", prefs().getString("PROJECT_ID", ""));
        assertEquals("Station Road Mall", prefs().getString("PROJECT_NAME", ""));
    }

    @Test
    public void j1SplashSendsASuspendedAccountToLogIn() {
        loginAsStaff();
        // Setting `acc_status` to "0" on the stored user makes the splash treat the account as
        // suspended.
        server.store().find("users", "user_id", "2").addProperty("acc_status", "0");
        launch(SplashScreenActivity.class, null);
        assertOpens(LogInActivity.class);
        assertEquals("Your account has been suspended!", latestToast());
    }

    @Test
    public void j1SplashOffersRetryOnAServerError() {
        loginAsStaff();
        // This route override answers `user/details` with a 500 error, and the splash then shows
        // its retry button.
        server.route("GET", "user/details", req -> Reply.error(500, "Server error"));
        SplashScreenActivity a = launch(SplashScreenActivity.class, null);
        waitUntil(() -> a.findViewById(R.id.mbtn_retry).getVisibility() == View.VISIBLE);
    }

    @Test
    public void j1SplashOpensTheClientHomeForAClientSession() {
        selectCompany();
        // With both `clientFlag` and the staff `flag` set, the splash routes to the client home.
        prefs().edit().putInt("clientFlag", 1).putInt("flag", 1).apply();
        launch(SplashScreenActivity.class, null);
        assertOpens(ClientHomeActivity.class);
    }
}
