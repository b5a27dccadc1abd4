package com.zallador.smartbuild;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;
import com.zallador.smartbuild.repository.SharedPrefRepo;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Base of the job tests: a fresh backend stand-in per test, the app pointed at it, and helpers to
 * wait for the app's callbacks on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class JobTestBase {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // SharedPrefRepo keeps the preferences of the first context it saw; each test has a new
        // application, so the kept instance is dropped.
        Field instance = SharedPrefRepo.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        server = StubServer.start(0);
        ApiClient.changeApiBaseUrl(server.baseUrl());
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SHARED_PREF_LOGIN", Context.MODE_PRIVATE);
    }

    /** What company selection writes for the stand-in's first company. */
    protected void selectCompany() {
        prefs().edit()
                .putString("webAppUrl", server.baseUrl())
                .putString("logoUrl", server.fileUrl("logo.png"))
                .putBoolean("clientSelection", true)
                .apply();
    }

    /**
     * What a staff login of the seeded site engineer (user 2, on duty today) writes, and
     * project 1 chosen.
     */
    protected void loginAsStaff() {
        selectCompany();
        prefs().edit()
                .putInt("flag", 1)
                .putString("userID", "2")
                .putString("userName", "Ravi Kumar")
                .putString("userType", "site_engineer")
                .putInt("attendanceMarked", 1)
                .putInt("attendanceStatus", 1)
                .putInt("signedInStatus", 1)
                .putInt("signedOffStatus", 0)
                .putInt("allAccess", 0)
                .putString("projectSignEnabled", "1")
                .putString("PROJECT_ID", "1")
                .putString("PROJECT_NAME", "Lakeview Apartments")
                .apply();
    }

    /** Idles the main looper until the condition holds; fails after 10 s. */
    protected void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the next activity start and returns its intent. */
    protected Intent nextStartedActivity() {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }
}
