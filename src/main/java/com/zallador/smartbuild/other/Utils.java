package com.zallador.smartbuild.other;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zallador.smartbuild.R;
import com.zallador.smartbuild.retrofitResponse.ErrorResponse;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import retrofit2.Response;

/**
 * Small helpers shared by the screens: request headers, toasts, the app's dd-MM-yyyy dates, the
 * approval badge and a few conversions.
 */
public class Utils {

    /**
     * What showDatePicker writes through set_text_date_format: two-digit day and month, then the
     * year.
     */
    private static final Pattern DATE_PATTERN = Pattern.compile("\\d{2}-\\d{2}-\\d{4}");

    /**
     * Headers sent with every call; bodies are JSON text.
     */
    public static Map<String, String> getApiHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        return headers;
    }

    public static void shortToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * True only for a real date written as dd-MM-yyyy, so placeholder labels such as "Select
     * Date" fail.
     */
    public static boolean dateMatcher(String date) {
        return date != null && DATE_PATTERN.matcher(date).matches() && parseDate(date) != null;
    }

    /**
     * Whether date lies between start and end, both ends included. A bound that is not a date
     * (a placeholder label) leaves that side open; a date that does not parse is outside.
     */
    public static boolean dateRangeFilter(String startDate, String endDate, String date) {
        Date value = parseDate(date);
        if (value == null) {
            return false;
        }
        Date start = parseDate(startDate);
        Date end = parseDate(endDate);
        return (start == null || !value.before(start)) && (end == null || !value.after(end));
    }

    public static void showDatePicker(Context context, TextView textView) {
        showDatePicker(context, textView, "", "");
    }

    /**
     * Opens a date picker on today and writes the picked date into textView as dd-MM-yyyy.
     * minDate and maxDate (dd-MM-yyyy, "" or null for none) bound the choice.
     */
    public static void showDatePicker(Context context, TextView textView, String minDate, String maxDate) {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(context, (view, year, month, dayOfMonth) ->
                textView.setText(String.format(context.getString(R.string.set_text_date_format),
                        dayOfMonth, month + 1, year)),
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        Date min = parseDate(minDate);
        Date max = parseDate(maxDate);
        if (min != null) {
            dialog.getDatePicker().setMinDate(min.getTime());
        }
        if (max != null) {
            dialog.getDatePicker().setMaxDate(max.getTime());
        }
        dialog.show();
    }

    /**
     * Marks a label with a dot after its text: amber for an entry waiting for approval ("0"), red
     * for a rejected one ("2"), nothing for an approved ("1") or unknown status.
     */
    public static void setApprovalBadge(TextView textView, String entryApprovalStatus) {
        GradientDrawable badge = null;
        if ("0".equals(entryApprovalStatus) || "2".equals(entryApprovalStatus)) {
            int size = Math.round(8 * textView.getResources().getDisplayMetrics().density);
            badge = new GradientDrawable();
            badge.setShape(GradientDrawable.OVAL);
            badge.setSize(size, size);
            badge.setColor("0".equals(entryApprovalStatus) ? Color.rgb(255, 160, 0) : Color.RED);
            textView.setCompoundDrawablePadding(size);
        }
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, badge, null);
    }

    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static String getString(TextView textView) {
        return textView.getText().toString().trim();
    }

    /**
     * The message of an unsuccessful answer, read from its body as an ErrorResponse.
     */
    public static String errorResponseBuilder(Response<?> response) {
        try {
            ErrorResponse errorResponse = new Gson().fromJson(response.errorBody().string(), ErrorResponse.class);
            if (errorResponse != null && errorResponse.getMessage() != null) {
                return errorResponse.getMessage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "Something went wrong";
    }

    public static String toTwoDecimalPlaces(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * JPEG at quality 60, Base64-encoded, as the other image uploads send it.
     */
    public static String imageToString(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, outputStream);
        return Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm == null ? null : cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static String capFirstLetter(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    private static Date parseDate(String date) {
        if (date == null || date.isEmpty()) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        format.setLenient(false);
        try {
            return format.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
