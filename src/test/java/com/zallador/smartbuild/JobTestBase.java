package com.zallador.smartbuild;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;
import com.zallador.smartbuild.repository.SharedPrefRepo;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.other.GetAddressIntentService;
import com.zallador.smartbuild.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Base of the job tests: a fresh backend stand-in per test, the app pointed at it, helpers to
 * wait for the app's callbacks on the main looper and to work the screens as a user does.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class JobTestBase {
    /** The phone's geocoder (ShadowGeocoder is final): every fix lies on the site's street. */
    @Implements(Geocoder.class)
    public static class SiteGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address a = new Address(Locale.US);
            a.setAddressLine(0, "12 Harbour Road, Kochi");
            a.setLatitude(latitude);
            a.setLongitude(longitude);
            return Collections.singletonList(a);
        }
    }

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

    /** Idles the main looper in 50 ms steps until the condition holds; fails after 10 s. */
    protected void settle(BooleanSupplier condition) {
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** Lets 250 ms pass on the main looper. */
    protected static void settle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    protected void awaitToast(String toast) {
        try {
            waitUntil(() -> toast.equals(latestToast()));
        } catch (AssertionError e) {
            throw new AssertionError("toast \"" + toast + "\" not shown; latest: " + latestToast());
        }
    }

    protected static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** Starts the screen with the intent (checked to name it), or with a plain one if null. */
    protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        if (intent != null) {
            assertEquals(screen.getName(), intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(screen, intent == null ? intent(screen) : intent).setup().get();
    }

    /** The list once it holds n rows, laid out. */
    protected RecyclerView rows(View parent, int id, int n) {
        RecyclerView rv = parent.findViewById(id);
        waitUntil(() -> {
            settle();
            return rv.getAdapter() != null && rv.getAdapter().getItemCount() == n
                    && (n == 0 || rv.findViewHolderForAdapterPosition(0) != null);
        });
        return rv;
    }

    /** The item view at pos, once laid out (scrolled to if it is not). */
    protected View row(RecyclerView rv, int pos) {
        settle(() -> {
            if (rv.findViewHolderForAdapterPosition(pos) != null) {
                return true;
            }
            rv.scrollToPosition(pos);
            return false;
        });
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    protected static void type(Activity a, int id, String text) {
        type(a.getWindow().getDecorView(), id, text);
    }

    protected static void select(Spinner s, String item) {
        for (int i = 0; i < s.getAdapter().getCount(); i++) {
            if (item.equals(s.getAdapter().getItem(i).toString())) {
                s.setSelection(i);
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    /** Types a name and taps it among the suggestions. */
    protected void pick(AutoCompleteTextView v, String name) {
        waitUntil(() -> v.getAdapter() != null);
        v.setText(name);
        for (int i = 0; i < v.getAdapter().getCount(); i++) {
            if (name.equals(v.getAdapter().getItem(i).toString())) {
                v.getOnItemClickListener().onItemClick(null, null, i, i);
                return;
            }
        }
        throw new AssertionError("no suggestion " + name);
    }

    /** Opens a row's "more" menu and taps the item. */
    protected static void menu(View more, int itemId) {
        more.performClick();
        PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().findItem(itemId));
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static View decor(Dialog d) {
        return d.getWindow().getDecorView();
    }

    protected static void clickDialog(int button) {
        ((AlertDialog) latestDialog()).getButton(button).performClick();
    }

    /** Opens the date picker of a field and sets the date (month 1-12), as the user picks it. */
    protected static DatePickerDialog pickDate(View field, int day, int month, int year) {
        field.performClick();
        DatePickerDialog d = (DatePickerDialog) latestDialog();
        d.updateDate(year, month - 1, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    /** A phone with location allowed and the mock-location setting ("0" off, "1" on). */
    protected static void allowLocation(String mockSetting) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, mockSetting);
    }

    /** A GPS fix at the site. */
    protected static void siteFix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(9.9312);
        fix.setLongitude(76.2673);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        fix.setAccuracy(5);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    /** A GPS fix at the site; the address services the screen starts for it are run. */
    protected void fixAndAddress() {
        siteFix();
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService()) != null);
        while ((started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            assertEquals(GetAddressIntentService.class.getName(), started[0].getComponent().getClassName());
            IntentServiceController<GetAddressIntentService> service =
                    Robolectric.buildIntentService(GetAddressIntentService.class, started[0]).create().startCommand(0, 1);
            waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());
        }
        settle(() -> true);
    }

    /** A camera app, with camera and storage allowed. */
    protected static void cameraApp() throws ReflectiveOperationException {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // FileProvider caches its roots in a static map: this test's app has a new files dir.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** A small photo. */
    protected static byte[] jpeg() throws IOException {
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        img.getGraphics().fillRect(8, 8, 40, 30);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }
}
