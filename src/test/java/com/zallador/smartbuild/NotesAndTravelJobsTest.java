/*
 * Robolectric tests that drive the daily-note and travel-expense screens against the stub server
 * inherited from JobTestBase, checking both the widgets and the rows the server's store ends up
 * holding. phone() runs before each test to log in, allow location, register a camera app and
 * register the Gallery provider. The camera and gallery helpers stand in for the other apps: each
 * waits for the screen's outgoing intent, checks it, writes the image where the screen will look,
 * and hands the result back through the activity shadow. Gallery.picked is static, so the gallery
 * helper sets it before every answer rather than relying on a value left by an earlier test.
 */
package com.zallador.smartbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonObject;
import com.zallador.smartbuild.stubserver.Reply;
import com.zallador.smartbuild.stubserver.Store;
import com.zallador.smartbuild.ui.home.DailyNoteActivity;
import com.zallador.smartbuild.ui.home.TravelExpenseActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** J12–J13: daily notes and travel expenses. */
public class NotesAndTravelJobsTest extends JobTestBase {

    /** The phone's media store: a picked image's DATA column names its file. */
    public static class Gallery extends ContentProvider {
        /**
         * File whose absolute path query() returns; null makes query() return an empty cursor,
         * which the screens treat as a gallery item without a file.
         */
        static File picked;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor's columns are whatever the caller projected, and the row added below has
            // a single value, so a caller must project exactly one column; MatrixCursor.addRow
            // throws IllegalArgumentException when the value count differs from the column count.
            MatrixCursor c = new MatrixCursor(projection);
            // The Uri, selection, arguments and sort order are ignored: every query, whatever
            // image id it names, answers the same one row or none.
            if (picked != null) {
                c.addRow(new Object[]{picked.getAbsolutePath()});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri reports JPEG, matching the images the helpers write.
            return "image/jpeg";
        }

        /**
         * Writes are not supported: insert returns no Uri, and delete and update report zero rows
         * changed.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Application app;

    /**
     * Staff logged in on a phone with location, camera and storage allowed and a camera app; like
     * Android 6 and newer, it keeps no legacy mock-location value.
     */
    @Before
    public void phone() throws Exception {
        loginAsStaff();
        // Kept in a field so the helpers read started activities and grant permissions on the same
        // application object.
        app = RuntimeEnvironment.getApplication();
        allowLocation(null);
        cameraApp();
        Robolectric.setupContentProvider(Gallery.class, "media");
    }

    /** The camera app writes a photo where EXTRA_OUTPUT points and answers OK. */
    void cameraTakesPhoto(Activity a) throws IOException {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the result is captured in a
        // one-slot array (a lambda cannot assign a local) and reused below rather than asked for
        // again.
        waitUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        Intent capture = started[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The screen must hand the camera a FileProvider Uri under this authority; its last path
        // segment is the file name the photo is written under.
        assertEquals("com.example.android.fileprovider", out.getAuthority());
        // The URI's "my_images" root is the app's external Pictures folder (res/xml/file_paths.xml).
        Files.write(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), out.getLastPathSegment()).toPath(), jpeg());
        // The result data is null because the photo is already at EXTRA_OUTPUT; the screen has to
        // read the file it named itself.
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
    }

    /** The gallery app, offering the phone's photos, answers a content URI of a stored image (none: an item without a file). */
    void galleryPicksPhoto(Activity a, byte[] photo) throws IOException {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        Intent pick = started[0];
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // With no photo, picked becomes null so Gallery answers an empty cursor, the case the
        // tests expect to end in "Image fetching failed". The file has a fixed name in the cache
        // dir, so each call overwrites the previous one.
        Gallery.picked = photo == null ? null : new File(app.getCacheDir(), "site.jpg");
        if (photo != null) {
            Files.write(Gallery.picked.toPath(), photo);
        }
        // Media id 7 carries no meaning here: Gallery ignores the id and returns picked's path.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
    }

    /** The user allows what the screen asked for. */
    private void allowAsked(Activity a) {
        // Reads the screen's latest runtime-permission request so the grant matches exactly what
        // it asked for.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // requested permission is reported granted, consistent with the grant just made on the
        // shadow application.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
    }

    DailyNoteActivity openNotes(Intent intent) {
        return launch(DailyNoteActivity.class, intent);
    }

    @Test
    @Config(shadows = SiteGeocoder.class)
    public void j12_dailyNotesOfTheProjectAddWithPhotoAndLocationEditAndDelete() throws Exception {
        // Home's "DAILY NOTE" icon opens the screen for the chosen project.
        DailyNoteActivity a = openNotes(new Intent(app, DailyNoteActivity.class).putExtra("projectID", "1"));
        RecyclerView rv = a.findViewById(R.id.rv_daily_note);
        View first = row(rv, 0);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Slab curing", text(first, R.id.tv_title));
        // Tapping the row opens a detail dialog; it is dismissed so the later
        // ShadowDialog.getLatestDialog calls reach the dialogs opened next.
        first.performClick();
        assertEquals("Ponding kept on the second floor slab", text(decor(ShadowDialog.getLatestDialog()), R.id.tv_description));
        ShadowDialog.getLatestDialog().dismiss();

        a.findViewById(R.id.tv_add_note).performClick();
        // In the photo-source dialog the positive button chooses the camera; the other tests use
        // the negative button for the gallery.
        a.findViewById(R.id.img_one).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        cameraTakesPhoto(a);
        // The location fix and its address must be in place before submit, since the stored note
        // carries the address and longitude checked below.
        fixAndAddress();
        type(a.getWindow().getDecorView(), R.id.et_title, "Shuttering");
        type(a.getWindow().getDecorView(), R.id.et_description, "Column shuttering on grid C done");
        a.findViewById(R.id.mbtn_submit).performClick();
        awaitToast("Daily note added successfully");
        settle(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("Shuttering", text(row(rv, 1), R.id.tv_title));
        // The new note is found under note_id 4; it belongs to work 1, the project passed in the
        // intent, its first image was uploaded and saved as a URL under the server's files/ path,
        // and the unused second slot is saved as an empty string.
        JsonObject stored = server.store().find("daily_notes", "note_id", "4");
        assertEquals("1", Store.str(stored, "work_id"));
        assertTrue(Store.str(stored, "image").startsWith(server.baseUrl() + "files/"));
        assertEquals("", Store.str(stored, "image2"));
        assertEquals("12 Harbour Road, Kochi", Store.str(stored, "address"));
        assertEquals(76.2673, Store.num(stored, "longitude"), 1e-9);

        // The edit dialog opens pre-filled with the note's current text; only the title is
        // changed, and a successful save closes the dialog.
        menu(row(rv, 1).findViewById(R.id.iv_more), R.id.menu_item_edit);
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("Column shuttering on grid C done", ((EditText) edit.findViewById(R.id.et_description)).getText().toString());
        type(decor(edit), R.id.et_title, "Shuttering checked");
        edit.findViewById(R.id.mbtn_submit).performClick();
        awaitToast("Daily note updated successfully");
        assertFalse(edit.isShowing());
        assertEquals("Shuttering checked", Store.str(server.store().find("daily_notes", "note_id", "4"), "title"));

        // Row 0 is the note that was first in the list, note_id 1; after the confirming positive
        // button it is gone from the store and only the edited note remains listed.
        menu(row(rv, 0).findViewById(R.id.iv_more), R.id.menu_item_delete);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        awaitToast("Daily note deleted successfully");
        settle(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("Shuttering checked", text(row(rv, 0), R.id.tv_title));
        assertNull(server.store().find("daily_notes", "note_id", "1"));
    }

    @Test
    public void dailyNoteNeedsTitleAndDescriptionRefusesMockLocationsAndShowsTheAllowedPhotoSlots() {
        // Changed in the stub store before the screen launches, so the settings reply the screen
        // receives carries value 1.
        server.store().find("settings", "name", "daily_note_image_upload").addProperty("value", "1");
        // The project list's link opens the screen without a project: all the user's notes.
        DailyNoteActivity a = openNotes(new Intent(app, DailyNoteActivity.class));
        RecyclerView rv = a.findViewById(R.id.rv_daily_note);
        row(rv, 1);
        assertEquals(2, rv.getAdapter().getItemCount());
        // The photo slots follow the setting, whose reply may come after the list's.
        settle(() -> a.findViewById(R.id.img_two).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.img_one).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.img_three).getVisibility());

        type(a.getWindow().getDecorView(), R.id.et_title, "Rebar delivery");
        // Submitting with only a title shows the missing-data toast; the description is typed next
        // so the following submit gets past that check.
        a.findViewById(R.id.mbtn_submit).performClick();
        assertEquals("Please enter all data", latestToast());
        type(a.getWindow().getDecorView(), R.id.et_description, "Twelve tonnes unloaded");
        // With the legacy mock-location setting turned on, a complete form is still refused, so
        // the spoofing check is reached once both fields are filled.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "1");
        a.findViewById(R.id.mbtn_submit).performClick();
        assertEquals("GPS spoofing detected. Turn off to continue", latestToast());

        menu(row(rv, 0).findViewById(R.id.iv_more), R.id.menu_item_edit);
        Dialog edit = ShadowDialog.getLatestDialog();
        // The edit dialog applies the same empty-field rule to an existing note.
        type(decor(edit), R.id.et_description, "");
        edit.findViewById(R.id.mbtn_submit).performClick();
        assertEquals("Please enter all data", latestToast());
        // A note removed meanwhile: the server's refusal is shown and the dialog stays open.
        server.store().remove("daily_notes", "note_id", "1");
        type(decor(edit), R.id.et_description, "Ponding continued");
        edit.findViewById(R.id.mbtn_submit).performClick();
        awaitToast("Note not found");
        assertTrue(edit.isShowing());
        assertEquals(2, server.store().list("daily_notes").size());
    }

    @Test
    public void dailyNoteAsksForTheCameraScalesGalleryPhotosAndKeepsTheDraftThroughAnotherNotesEdit() throws Exception {
        // Camera denied at launch means the first tap on a photo slot has to request it;
        // allowAsked grants it and reports the grant back to the activity.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        DailyNoteActivity a = openNotes(new Intent(app, DailyNoteActivity.class).putExtra("projectID", "1"));
        RecyclerView rv = a.findViewById(R.id.rv_daily_note);
        row(rv, 0);
        a.findViewById(R.id.tv_add_note).performClick();
        type(a, R.id.et_title, "Shuttering");
        // Storage allowed, camera never asked for: it is asked for now.
        ImageView slot = a.findViewById(R.id.img_one);
        slot.performClick();
        allowAsked(a);
        // The negative button chooses the gallery; its first answer has no file, so the slot stays
        // empty and the failure toast shows.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        galleryPicksPhoto(a, null);
        assertEquals("Image fetching failed", latestToast());
        // A camera-sized photo is read at about the slot's size.
        slot.performClick();
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        ByteArrayOutputStream big = new ByteArrayOutputStream();
        // A black 1600 × 1200 JPEG written with ImageIO; the displayed bitmap being narrower than
        // 1600 shows the screen decodes gallery images reduced rather than at full size.
        ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", big);
        galleryPicksPhoto(a, big.toByteArray());
        Bitmap shown = ((BitmapDrawable) slot.getDrawable()).getBitmap();
        assertTrue(shown.getWidth() < 1600);

        // Editing another note leaves the draft and its photo.
        menu(row(rv, 0).findViewById(R.id.iv_more), R.id.menu_item_edit);
        // The other note's edit dialog is submitted unchanged and still succeeds.
        ShadowDialog.getLatestDialog().findViewById(R.id.mbtn_submit).performClick();
        awaitToast("Daily note updated successfully");
        assertEquals("Shuttering", text(a.getWindow().getDecorView(), R.id.et_title));
        // assertSame checks the very same Bitmap instance, so the draft slot was neither reloaded
        // nor reset by the other note's update.
        assertSame(shown, ((BitmapDrawable) slot.getDrawable()).getBitmap());
    }

    /**
     * Used wherever the form's vehicle spinner must be filled;
     * travelEditWithoutVehicleTypesAsksForOne calls launch directly because its vehicle list never
     * loads.
     */
    TravelExpenseActivity openTravel(Intent intent) {
        TravelExpenseActivity a = launch(TravelExpenseActivity.class, intent);
        // The vehicle types come in their own reply.
        settle(() -> ((Spinner) sheet(a).findViewById(R.id.vehicle_type)).getCount() == 3);
        return a;
    }

    /** The add/edit sheet, whose views share ids with the rows. */
    static View sheet(Activity a) {
        // Because the sheet's views reuse the row ids, form fields are looked up through this view
        // rather than the activity, which could return a row's view instead.
        return a.findViewById(R.id.add_ta_bs_layout);
    }

    @Test
    public void j13_travelExpensesListAddWithPhotoEditAndDelete() throws Exception {
        // The project list's travel link.
        TravelExpenseActivity a = openTravel(new Intent(app, TravelExpenseActivity.class));
        RecyclerView rv = a.findViewById(R.id.ta_rv);
        View approved = row(rv, 0);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Bike", text(approved, R.id.vehicle_type));
        assertEquals("Site office to ", text(approved, R.id.from_loc));
        assertEquals("₹48.0", text(approved, R.id.amount));
        // Row 0 offers no more-options menu while row 1 does, so the edit and delete below go
        // through row 1.
        assertTrue(approved.findViewById(R.id.ta_card_more_options).getVisibility() != View.VISIBLE);
        assertEquals(View.VISIBLE, row(rv, 1).findViewById(R.id.ta_card_more_options).getVisibility());

        a.findViewById(R.id.add_tool_open_btn).performClick();
        View sheet = sheet(a);
        ((Spinner) sheet.findViewById(R.id.vehicle_type)).setSelection(1);
        type(sheet, R.id.ta_et_vehicle_from, "Site office");
        type(sheet, R.id.ta_et_vehicle_to, "Cement depot");
        // Car is priced per kilometre: 12.5 km gives 112.5, so 9 per km, and the amount field is
        // disabled so the computed value cannot be typed over.
        type(sheet, R.id.ta_et_kms, "12.5");
        settle(() -> text(sheet, R.id.ta_et_amt).equals("112.5"));
        assertFalse(sheet.findViewById(R.id.ta_et_amt).isEnabled());
        type(sheet, R.id.ta_et_remarks, "Cement order");
        sheet.findViewById(R.id.mbtn_add_photo).performClick();
        // The gallery is chosen with the negative button and answers a readable JPEG.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        galleryPicksPhoto(a, jpeg());
        sheet.findViewById(R.id.ta_submit_expense).performClick();
        awaitToast("TA added successfully");
        // After adding, the screen starts a fresh TravelExpenseActivity instead of refreshing
        // itself; the test launches that intent to continue.
        Intent again = nextStartedActivity();
        assertEquals(TravelExpenseActivity.class.getName(), again.getComponent().getClassName());
        // The new claim is ta_id 4, stored as Car with the computed amount, the remarks, and the
        // uploaded photo's URL.
        JsonObject stored = server.store().find("travel_allowances", "ta_id", "4");
        assertEquals("Car", Store.str(stored, "v_type"));
        assertEquals("112.5", Store.str(stored, "amount"));
        assertEquals("Cement order", Store.str(stored, "remarks"));
        assertTrue(Store.str(stored, "image").startsWith(server.baseUrl() + "files/"));

        a = openTravel(again);
        RecyclerView list = a.findViewById(R.id.ta_rv);
        settle(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        menu(row(list, 1).findViewById(R.id.ta_card_more_options), R.id.menu_item_edit);
        View form = sheet(a);
        // The sheet is filled from the claim after the menu choice, so the test waits for the from
        // field before reading the amount.
        settle(() -> text(form, R.id.ta_et_vehicle_from).equals("Lakeview Apartments"));
        assertEquals("250", text(form, R.id.ta_et_amt));
        type(form, R.id.ta_et_amt, "275");
        form.findViewById(R.id.ta_submit_expense).performClick();
        awaitToast("TA updated successfully");
        assertEquals("275", Store.str(server.store().find("travel_allowances", "ta_id", "2"), "amount"));
        // Changing only the amount keeps the claim's stored vehicle type.
        assertEquals("Taxi", Store.str(server.store().find("travel_allowances", "ta_id", "2"), "v_type"));

        // The update also restarts the screen, so its started intent is launched again.
        a = openTravel(nextStartedActivity());
        menu(row(a.findViewById(R.id.ta_rv), 1).findViewById(R.id.ta_card_more_options), R.id.menu_item_delete);
        // Delete from the menu needs no confirmation dialog here; the toast follows directly,
        // ta_id 2 is gone and three claims remain.
        awaitToast("TA deleted successfully");
        assertNull(server.store().find("travel_allowances", "ta_id", "2"));
        assertEquals(3, server.store().list("travel_allowances").size());
    }


    @Test
    public void travelEditWithoutVehicleTypesAsksForOne() {
        server.route("GET", "data/select_dropdowns", req -> Reply.error("Lists unavailable"));
        // Launched directly, not with openTravel, because the failed dropdown reply leaves the
        // vehicle spinner without its three types.
        TravelExpenseActivity a = launch(TravelExpenseActivity.class, new Intent(app, TravelExpenseActivity.class));
        awaitToast("Lists unavailable");
        menu(row(a.findViewById(R.id.ta_rv), 1).findViewById(R.id.ta_card_more_options), R.id.menu_item_edit);
        View form = sheet(a);
        settle(() -> text(form, R.id.ta_et_vehicle_from).equals("Lakeview Apartments"));
        // The other fields are filled from the claim, but with no vehicle type selectable, submit
        // stops at the selection check.
        form.findViewById(R.id.ta_submit_expense).performClick();
        assertEquals("Selection Required", latestToast());
    }

    @Test
    public void travelFormChecksFieldsInOrderAndPricesFixedRateVehicles() {
        TravelExpenseActivity a = openTravel(new Intent(app, TravelExpenseActivity.class));
        row(a.findViewById(R.id.ta_rv), 0);
        a.findViewById(R.id.add_tool_open_btn).performClick();
        View sheet = sheet(a);
        View submit = sheet.findViewById(R.id.ta_submit_expense);
        // Each submit reports only the first empty field, in the order from, to, distance, amount;
        // each field is filled before the next click to reach the next message.
        submit.performClick();
        assertEquals("From required", latestToast());
        type(sheet, R.id.ta_et_vehicle_from, "Site office");
        submit.performClick();
        assertEquals("To required", latestToast());
        type(sheet, R.id.ta_et_vehicle_to, "Bank");
        submit.performClick();
        assertEquals("Distance required", latestToast());
        // Taxi is priced by hand: the amount stays empty and open.
        type(sheet, R.id.ta_et_kms, "10");
        submit.performClick();
        assertEquals("Amount required", latestToast());
        assertTrue(sheet.findViewById(R.id.ta_et_amt).isEnabled());

        ((Spinner) sheet.findViewById(R.id.vehicle_type)).setSelection(2);
        // Index 2 is priced per kilometre: 10 km gives 40.0, so 4 per km, and 2.5 km gives 10.0;
        // an empty distance or a lone "." clears the amount instead of failing.
        settle(() -> text(sheet, R.id.ta_et_amt).equals("40.0"));
        assertFalse(sheet.findViewById(R.id.ta_et_amt).isEnabled());
        type(sheet, R.id.ta_et_kms, "");
        assertEquals("", text(sheet, R.id.ta_et_amt));
        type(sheet, R.id.ta_et_kms, ".");
        assertEquals("", text(sheet, R.id.ta_et_amt));
        type(sheet, R.id.ta_et_kms, "2.5");
        assertEquals("10.0", text(sheet, R.id.ta_et_amt));
        ((Spinner) sheet.findViewById(R.id.vehicle_type)).setSelection(0);
        // Back at index 0 the amount is enabled again and its computed value cleared, leaving it
        // for manual entry.
        settle(() -> sheet.findViewById(R.id.ta_et_amt).isEnabled());
        assertEquals("", text(sheet, R.id.ta_et_amt));
        // None of the refused submits reached the store; it still holds three claims.
        assertEquals(3, server.store().list("travel_allowances").size());
    }

    @Test
    public void travelSheetClosedDropsThePhotoOfTheAbandonedClaim() throws Exception {
        TravelExpenseActivity a = openTravel(new Intent(app, TravelExpenseActivity.class));
        row(a.findViewById(R.id.ta_rv), 0);
        a.findViewById(R.id.add_tool_open_btn).performClick();
        View sheet = sheet(a);
        // The test waits for the sheet to be expanded so the back press acts on an open sheet.
        settle(() -> BottomSheetBehavior.from(sheet).getState() == BottomSheetBehavior.STATE_EXPANDED);
        sheet.findViewById(R.id.mbtn_add_photo).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        cameraTakesPhoto(a);
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.iv_result_pic).getVisibility());
        a.onBackPressed();
        // Closing the sheet hides the preview and discards the photo taken for the claim.
        settle(() -> sheet.findViewById(R.id.iv_result_pic).getVisibility() == View.GONE);

        a.findViewById(R.id.add_tool_open_btn).performClick();
        type(sheet, R.id.ta_et_vehicle_from, "Site office");
        type(sheet, R.id.ta_et_vehicle_to, "Bank");
        type(sheet, R.id.ta_et_kms, "3");
        type(sheet, R.id.ta_et_amt, "60");
        sheet.findViewById(R.id.ta_submit_expense).performClick();
        awaitToast("TA added successfully");
        // The claim submitted after reopening carries an empty image, so the abandoned photo was
        // not uploaded with it.
        assertEquals("", Store.str(server.store().find("travel_allowances", "ta_id", "4"), "image"));
    }

    @Test
    public void travelPhotoNeedsNoStorageAndRefusesAGalleryItemWithoutAFile() throws Exception {
        // Android 10 and newer never grant storage access; the camera alone opens the dialog.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TravelExpenseActivity a = openTravel(new Intent(app, TravelExpenseActivity.class));
        row(a.findViewById(R.id.ta_rv), 0);
        a.findViewById(R.id.add_tool_open_btn).performClick();
        View photo = sheet(a).findViewById(R.id.mbtn_add_photo);
        settle(() -> photo.getVisibility() == View.VISIBLE);
        photo.performClick();
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        // The gallery answers an item without a file, which fails with the same toast as on the
        // daily-note screen.
        galleryPicksPhoto(a, null);
        assertEquals("Image fetching failed", latestToast());
    }
}
