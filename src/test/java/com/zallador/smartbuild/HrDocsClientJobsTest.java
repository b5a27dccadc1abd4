/*
 * Robolectric tests for HR attendance, project documents and the client app, run against the stub
 * server from JobTestBase. Client payments are posted through the app's own Retrofit ApiInterface
 * before a client screen opens. The client reports then read what the admin payment flow would
 * have stored. Lists are read through rows() with an expected count, so the count given to the row
 * helper also serves as the wait for the list to load.
 */
package com.zallador.smartbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.ui.client.ClientHomeActivity;
import com.zallador.smartbuild.ui.client.ClientPaymentsReport;
import com.zallador.smartbuild.ui.client.ClientProfileActivity;
import com.zallador.smartbuild.ui.client.ClientProjectReportActivity;
import com.zallador.smartbuild.ui.client.ClientSplashActivity;
import com.zallador.smartbuild.ui.documents.DocumentListingActivity;
import com.zallador.smartbuild.ui.home.LogInActivity;
import com.zallador.smartbuild.ui.hr.HRAttendanceActivity;
import com.zallador.smartbuild.ui.hr.HRAttendanceViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** J42 HR attendance, J43 documents, J44 the client app. */
public class HrDocsClientJobsTest extends JobTestBase {

    /** Row pos of the list once the list holds n rows, laid out. */
    private View row(Activity a, int listId, int n, int pos) {
        // Passing n makes rows wait for that many rows before the one at pos is returned.
        return row(rows(a.getWindow().getDecorView(), listId, n), pos);
    }

    /** The seeded admin (HR is an admin icon) on project 1. */
    private void loginAsAdmin() {
        // The staff login comes first to set up company and project. Then user, name and type are
        // overwritten to make this the admin.
        loginAsStaff();
        prefs().edit().putString("userID", "1").putString("userName", "Asha Menon").putString("userType", "admin").apply();
    }

    @Test
    public void j42MarkCheckedEmployeesThenViewWhoWasMarked() {
        loginAsAdmin();
        HRAttendanceActivity a = launch(HRAttendanceActivity.class, null);
        assertEquals("Suresh Nair", text(row(a, R.id.hr_staff_rv, 3, 0), R.id.hr_name));
        // Of the three staff rows, the first and third are checked.
        row(a, R.id.hr_staff_rv, 3, 0).findViewById(R.id.hr_cb).performClick();
        row(a, R.id.hr_staff_rv, 3, 2).findViewById(R.id.hr_cb).performClick();
        a.findViewById(R.id.submit_btn).performClick();
        // The screen finishes once the server accepts the marking, so the toast is read only after
        // that.
        waitUntil(a::isFinishing);
        assertEquals("Attendance added successfully", latestToast());

        HRAttendanceActivity again = launch(HRAttendanceActivity.class, null);
        shadowOf(again).clickMenuItem(R.id.view_attendance);
        HRAttendanceViewActivity view = launch(HRAttendanceViewActivity.class, nextStartedActivity());
        // The view lists only the two checked employees, in list order.
        assertEquals("Suresh Nair", text(row(view, R.id.rv_attendance, 2, 0), R.id.hr_name));
        assertEquals("Priya Raman", text(row(view, R.id.rv_attendance, 2, 1), R.id.hr_name));
        // Checkboxes are hidden in the view screen.
        assertEquals(View.GONE, row(view, R.id.rv_attendance, 2, 1).findViewById(R.id.hr_cb).getVisibility());
    }

    @Test
    public void j42NothingCheckedIsRefusedAndTheViewShowsTheServerMessage() {
        loginAsAdmin();
        HRAttendanceActivity a = launch(HRAttendanceActivity.class, null);
        // Waits for the three rows, so the submit below goes out with the list loaded and nothing
        // checked.
        row(a, R.id.hr_staff_rv, 3, 0);
        View submit = a.findViewById(R.id.submit_btn);
        submit.performClick();
        // The button comes back enabled after the refusal is handled, so the toast is read only
        // after that.
        waitUntil(submit::isEnabled);
        assertEquals("Something went wrong", latestToast());
        assertFalse(a.isFinishing());

        launch(HRAttendanceViewActivity.class, null);
        // With no marking today, the view shows the server's message as a toast.
        waitUntil(() -> "No attendance marked today".equals(latestToast()));
    }

    @Test
    public void j43TappingADocumentViewsItsFile() {
        loginAsStaff();
        DocumentListingActivity a = launch(DocumentListingActivity.class, null);
        View first = row(a, R.id.rv_documents, 2, 0);
        assertEquals("Site plan", text(first, R.id.tv_Document_title));
        assertEquals("PDF", text(first, R.id.tv_Document_description));
        // The spinner is hidden once the list has loaded.
        assertEquals(View.GONE, a.findViewById(R.id.spin_kit).getVisibility());
        first.performClick();
        Intent view = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view intent carries the file's full URL as built by the server.
        assertEquals(server.fileUrl("lakeview-site-plan.pdf"), view.getDataString());
    }

    @Test
    public void j43ADocumentNoAppCanOpenSaysSo() {
        loginAsStaff();
        // With checkActivities on, Robolectric fails startActivity when no activity resolves the
        // intent, which drives the no-app toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        DocumentListingActivity a = launch(DocumentListingActivity.class, null);
        row(a, R.id.rv_documents, 2, 0).performClick();
        assertEquals("No app found to open this file", latestToast());
    }

    @Test
    public void j43AProjectWithoutDocumentsShowsNoData() {
        loginAsStaff();
        // Project 2 has no documents.
        prefs().edit().putString("PROJECT_ID", "2").apply();
        DocumentListingActivity a = launch(DocumentListingActivity.class, null);
        waitUntil(() -> "No Data".equals(latestToast()));
        assertEquals(View.GONE, a.findViewById(R.id.spin_kit).getVisibility());
    }

    /** A client payment for a project as the admin's payment sheet sends it. */
    private void receivePayment(String workId, String amount, String date, String receipt) throws Exception {
        JSONObject body = new JSONObject().put("user_id", "1").put("tr_type", "client_payment_transaction")
                .put("reference_type", "project").put("reference_id", workId).put("received_from", "Thomas George")
                .put("received_amount", amount).put("received_date", date).put("receipt_no", receipt)
                .put("credit_acc", "2").put("remarks", "");
        // A synchronous Retrofit call. 201 confirms the server stored the payment before any
        // screen reads it.
        assertEquals(201, ApiClient.getClient().create(ApiInterface.class)
                .postClientPaymentResponseCall(Utils.getApiHeaders(), body.toString()).execute().code());
    }

    @Test
    public void j44ClientSeesProjectsReportPaymentsAndLogsOut() throws Exception {
        receivePayment("1", "50000", "05-12-2026", "R-101");
        receivePayment("1", "25000", "10-12-2026", "R-102");
        // This payment is for project 2, so project 1's report leaves it out.
        receivePayment("2", "99000", "10-12-2026", "R-201");
        selectCompany();
        prefs().edit().putInt("clientFlag", 1).putString("userID", "4").putString("userName", "Thomas George")
                .putString("userType", "client").apply();

        ClientSplashActivity splash = launch(ClientSplashActivity.class, null);
        assertTrue(text(splash.getWindow().getDecorView(), R.id.cs_client_name).endsWith("Thomas George"));
        // Advancing the clock one second lets the splash screen's delayed start run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ClientHomeActivity home = launch(ClientHomeActivity.class, nextStartedActivity());
        assertTrue(splash.isFinishing());
        View project = row(home, R.id.client_home_projects_rv, 2, 0);
        assertEquals("Lakeview Apartments", text(project, R.id.tv_project_name));
        assertEquals("Residential", text(project, R.id.tv_project_type));

        project.performClick();
        ClientProjectReportActivity report = launch(ClientProjectReportActivity.class, nextStartedActivity());
        waitUntil(() -> report.findViewById(R.id.cpr_layout).getVisibility() == View.VISIBLE);
        assertEquals("Ongoing", text(report.getWindow().getDecorView(), R.id.client_pr_ws));
        assertEquals("31-03-2027", text(report.getWindow().getDecorView(), R.id.client_pr_doc));
        assertEquals("2500000", text(report.getWindow().getDecorView(), R.id.client_pr_est));
        // Only project 1's payments count: 50000 + 25000 = 75000. The balance is then 2500000 -
        // 75000 = 2425000.
        assertEquals("75000", text(report.getWindow().getDecorView(), R.id.client_pr_total));
        assertEquals("2425000", text(report.getWindow().getDecorView(), R.id.client_pr_balance));

        report.findViewById(R.id.client_pr_payments_btn).performClick();
        ClientPaymentsReport payments = launch(ClientPaymentsReport.class, nextStartedActivity());
        // The second row is the second payment posted, so the list keeps posting order.
        View second = row(payments, R.id.cpr_payments_rv, 2, 1);
        assertEquals("₹ 25000", text(second, R.id.tv_amount));
        assertEquals("Receipt No: R-102", text(second, R.id.tv_receipt_no));
        assertEquals("10-12-2026", text(second, R.id.tr_date));

        shadowOf(home).clickMenuItem(R.id.client_profile_menu_item);
        ClientProfileActivity profile = launch(ClientProfileActivity.class, nextStartedActivity());
        assertEquals("Thomas George", text(profile.getWindow().getDecorView(), R.id.client_name_tv));
        profile.findViewById(R.id.logout_client_btn).performClick();
        Intent logIn = nextStartedActivity();
        assertEquals(LogInActivity.class.getName(), logIn.getComponent().getClassName());
        // Log out clears the task so back cannot return to client screens.
        assertTrue((logIn.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The client flag is reset to 0 on log out.
        assertEquals(0, prefs().getInt("clientFlag", 1));
    }

    @Test
    public void j44RefusedOrUnreachableRequestsStopTheProgressWithAMessage() {
        selectCompany();
        prefs().edit().putInt("clientFlag", 1).putString("userID", "4").putString("userType", "client").apply();
        // the company has removed the project, then the client
        server.store().remove("projects", "work_id", "2");
        ClientProjectReportActivity report = launch(ClientProjectReportActivity.class,
                intent(ClientProjectReportActivity.class).putExtra("work_id", "2"));
        awaitToast("Something went wrong!");
        // The progress view is hidden on failure too, not only on success.
        assertEquals(View.GONE, report.findViewById(R.id.cpr_progress).getVisibility());
        server.store().remove("users", "user_id", "4");
        ClientHomeActivity home = launch(ClientHomeActivity.class, null);
        awaitToast("Client not found");
        assertEquals(View.GONE, home.findViewById(R.id.cha_progress).getVisibility());

        // nothing answers at the company's address
        prefs().edit().putString("webAppUrl", "http://127.0.0.1:1/").apply();
        // The URL in webAppUrl now points at a port where nothing listens, so the request fails at
        // the network level.
        ClientProjectReportActivity offline = launch(ClientProjectReportActivity.class,
                intent(ClientProjectReportActivity.class).putExtra("work_id", "1"));
        awaitToast("Network failure, Retry");
        assertEquals(View.GONE, offline.findViewById(R.id.cpr_progress).getVisibility());
    }

    @Test
    public void clientPaymentRowsKeepOneDateAfterScrollingDownAndBack() throws Exception {
        for (int day = 1; day <= 12; day++) {
            // Twelve payments dated by day, zero-padded by %02d.
            receivePayment("1", "1000", String.format("%02d-12-2026", day), "R-" + day);
        }
        selectCompany();
        prefs().edit().putInt("clientFlag", 1).putString("userID", "4").putString("userType", "client").apply();
        ClientProjectReportActivity report = launch(ClientProjectReportActivity.class,
                intent(ClientProjectReportActivity.class).putExtra("work_id", "1"));
        waitUntil(() -> report.findViewById(R.id.cpr_layout).getVisibility() == View.VISIBLE);
        report.findViewById(R.id.client_pr_payments_btn).performClick();
        ClientPaymentsReport payments = launch(ClientPaymentsReport.class, nextStartedActivity());
        // Waits until all twelve rows exist.
        RecyclerView rv = rows(payments.getWindow().getDecorView(), R.id.cpr_payments_rv, 12);
        row(rv, 11);
        // Scrolling to the last row and back makes the list reuse row views.
        row(rv, 0);
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Each bound row must still hold exactly one date in the posted pattern; a row whose
            // date text was wrong after reuse would fail this match.
            assertTrue(text(rv.getChildAt(i), R.id.tr_date).matches("\\d\\d-12-2026"));
        }
    }
}
