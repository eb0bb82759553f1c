package omid.code.item;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.kosalgeek.asynctask.AsyncResponse;
import com.kosalgeek.asynctask.PostResponseAsyncTask;

import ir.melvono.couplebox.MainActivity;
import ir.melvono.couplebox.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers shared by every screen. None of them throws a checked exception.
 */
public class MTC {

    // the service writes its dates in this en-US form, e.g. 3/7/2024 4:05:09 PM
    private static final String DATE_FORMAT = "M/d/yyyy h:mm:ss a";

    public static String StringValue(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    // شروع پیام ها
    public static void Toast_Print(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void Toast_Print(Context context, int resId) {
        Toast.makeText(context, StringValue(context, resId), Toast.LENGTH_SHORT).show();
    }

    /**
     * The screens have no CoordinatorLayout to hold a Snackbar, so the message is a long Toast.
     */
    public static void Snack_Print(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
    // پایان پیام ها

    // شروع صفحه کلید
    public static void CloseKeyboard(Context context) {
        if (!(context instanceof Activity))
            return;
        Activity activity = (Activity) context;
        View view = activity.getCurrentFocus();
        if (view == null)
            view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * A back press on one of these views only takes the focus off it. The key is not consumed, so
     * the screen's own back handling still runs.
     */
    public static void BackEvent(View... views) {
        for (View view : views) {
            if (view == null)
                continue;
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
                        v.clearFocus();
                    return false;
                }
            });
        }
    }
    // پایان صفحه کلید

    // شروع بررسی مقادیر
    public static boolean isTextValid(String string) {
        return (!TextUtils.isEmpty(string) && !string.equals("null"));
    }

    public static boolean isTextValid(EditText editText) {
        return isTextValid(editText.getText().toString());
    }

    public static boolean isEmailValid(String email) {
        return isTextValid(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * An Iranian mobile number: 09 and nine more digits. Persian and Arabic digits count as well.
     */
    public static boolean isPhoneValid(CharSequence phone) {
        if (phone == null)
            return false;
        return toEnglishDigits(phone.toString().trim()).matches("09[0-9]{9}");
    }

    public static boolean isNumValid(CharSequence number) {
        if (number == null)
            return false;
        return toEnglishDigits(number.toString().trim()).matches("[0-9]+");
    }
    // پایان بررسی مقادیر

    // شروع خواندن فیلد ها
    public static String getString(EditText editText) {
        return editText.getText().toString();
    }

    /**
     * The field's digits as a number (Persian digits too); 0 when it holds none.
     */
    public static int getInt(EditText editText) {
        String digits = stripNonDigits(getString(editText));
        if (digits.length() == 0)
            return 0;
        try {
            return Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
    // پایان خواندن فیلد ها

    // شروع اعداد
    /**
     * Persian (U+06F0) and Arabic (U+0660) digits become ASCII digits; everything else is kept.
     */
    private static String toEnglishDigits(String text) {
        if (text == null)
            return "";
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '\u06F0' && c <= '\u06F9')
                c = (char) ('0' + (c - '\u06F0'));
            else if (c >= '\u0660' && c <= '\u0669')
                c = (char) ('0' + (c - '\u0660'));
            builder.append(c);
        }
        return builder.toString();
    }

    /**
     * Only the digits of the text, as ASCII digits.
     */
    public static String stripNonDigits(String text) {
        String english = toEnglishDigits(text);
        StringBuilder builder = new StringBuilder(english.length());
        for (int i = 0; i < english.length(); i++) {
            char c = english.charAt(i);
            if (c >= '0' && c <= '9')
                builder.append(c);
        }
        return builder.toString();
    }

    /**
     * The digits of a price such as "1,500,000" as a number; 0 when it holds none.
     */
    public static long stripNonDigitsLong(String text) {
        String digits = stripNonDigits(text);
        if (digits.length() == 0)
            return 0;
        try {
            return Long.parseLong(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The digits grouped by threes with commas, e.g. "1500000" -> "1,500,000". A leading minus is
     * kept; a text without digits comes back unchanged.
     */
    public static String camma(String text) {
        if (text == null)
            return "";
        String digits = stripNonDigits(text);
        if (digits.length() == 0)
            return text;
        StringBuilder builder = new StringBuilder();
        int count = 0;
        for (int i = digits.length() - 1; i >= 0; i--) {
            builder.append(digits.charAt(i));
            count++;
            if (count % 3 == 0 && i > 0)
                builder.append(',');
        }
        if (text.trim().startsWith("-"))
            builder.append('-');
        return builder.reverse().toString();
    }

    /**
     * Formats the field's text with separators now and again after every change the user makes.
     * Returns the formatted text.
     */
    public static String camma(final EditText editText) {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String formatted = camma(s.toString());
                if (formatted.equals(s.toString()))
                    return;
                editText.removeTextChangedListener(this);
                editText.setText(formatted);
                editText.setSelection(formatted.length());
                editText.addTextChangedListener(this);
            }
        };
        String formatted = camma(getString(editText));
        if (!formatted.equals(getString(editText)))
            editText.setText(formatted);
        editText.addTextChangedListener(watcher);
        return formatted;
    }

    /**
     * ASCII digits become Persian digits for display; everything else is kept.
     */
    public static String arabicToDecimalPer(String text) {
        if (text == null)
            return "";
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9')
                c = (char) ('\u06F0' + (c - '0'));
            builder.append(c);
        }
        return builder.toString();
    }

    /**
     * A length in dp as pixels on this screen.
     */
    public static int dpToPixel(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * A random number from min to max, both included.
     */
    public static int getRandomNumberInRange(int min, int max) {
        if (min >= max) {
            throw new IllegalArgumentException("max must be greater than min");
        }
        Random r = new Random();
        return r.nextInt((max - min) + 1) + min;
    }
    // پایان اعداد

    // شروع پایگاه داده
    /**
     * One JSONObject per row, keyed by column name: integers as numbers, text as text. The cursor
     * is read from the start and closed.
     */
    public static JSONArray cur2Json(Cursor cursor) {
        JSONArray resultSet = new JSONArray();
        if (cursor == null)
            return resultSet;
        try {
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                JSONObject rowObject = new JSONObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    String name = cursor.getColumnName(i);
                    try {
                        switch (cursor.getType(i)) {
                            case Cursor.FIELD_TYPE_INTEGER:
                                long value = cursor.getLong(i);
                                if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE)
                                    rowObject.put(name, (int) value);
                                else
                                    rowObject.put(name, value);
                                break;
                            case Cursor.FIELD_TYPE_FLOAT:
                                rowObject.put(name, cursor.getDouble(i));
                                break;
                            case Cursor.FIELD_TYPE_NULL:
                                rowObject.put(name, "");
                                break;
                            default:
                                rowObject.put(name, cursor.getString(i));
                                break;
                        }
                    } catch (JSONException e) {
                        Log.d("cur2Json", e.getMessage() + "");
                    }
                }
                resultSet.put(rowObject);
            }
        } finally {
            cursor.close();
        }
        return resultSet;
    }
    // پایان پایگاه داده

    // شروع فیلتر دسته بندی ها
    /**
     * The categories whose Parent is parent, as a new list the caller may change.
     */
    public static List<ItemsClass.Category> SetFilter(List<ItemsClass.Category> categories, int parent) {
        List<ItemsClass.Category> result = new ArrayList<>();
        if (categories == null)
            return result;
        for (ItemsClass.Category category : categories) {
            if (category.Parent == parent)
                result.add(category);
        }
        return result;
    }

    /**
     * The talents that belong to one of the categories, as a new list the caller may change.
     */
    public static List<ItemsClass.Talent> SetFilter(List<ItemsClass.Talent> talents, List<ItemsClass.Category> categories) {
        List<ItemsClass.Talent> result = new ArrayList<>();
        if (talents == null || categories == null)
            return result;
        for (ItemsClass.Talent talent : talents) {
            for (ItemsClass.Category category : categories) {
                if (talent.Parent == category.Id) {
                    result.add(talent);
                    break;
                }
            }
        }
        return result;
    }
    // پایان فیلتر دسته بندی ها

    // شروع تاریخ
    /**
     * Parses the service's en-US date. Never null: a text that does not parse (such as the empty
     * date of a message just sent) gives the current time.
     */
    public static Date ConvertStringToDate(String date) {
        if (date == null)
            return new Date();
        try {
            Date parsed = new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date.trim());
            return parsed != null ? parsed : new Date();
        } catch (Exception e) {
            return new Date();
        }
    }

    public static CalendarTool DateConverter(String date) {
        CalendarTool calendar = new CalendarTool();
        calendar.setTime(ConvertStringToDate(date));
        return calendar;
    }

    /**
     * Whole days from d1 to d2 (negative when d2 is earlier).
     */
    public static long getDifferenceDays(Date d1, Date d2) {
        long diff = d2.getTime() - d1.getTime();
        return TimeUnit.MILLISECONDS.toDays(diff);
    }

    /**
     * The date part of a date text, the part before its first space.
     */
    public static String Left(String date) {
        if (date == null)
            return "";
        int space = date.indexOf(' ');
        return space < 0 ? date : date.substring(0, space);
    }

    /**
     * AM for the hours 0 to 11, PM for 12 to 23.
     */
    public static String TimeAM_PM(String hour) {
        String digits = stripNonDigits(hour);
        if (digits.length() == 0)
            return "";
        try {
            return Integer.parseInt(digits) < 12 ? "AM" : "PM";
        } catch (NumberFormatException e) {
            return "";
        }
    }
    // پایان تاریخ

    public static boolean checkIfAlreadyhavePermission(Context context, String permission) {
        int result = ContextCompat.checkSelfPermission(context, permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Calls the number straight away when the app may place calls, otherwise opens the dialer with
     * it.
     */
    public static void Call(Context context, String number) {
        Intent intent = new Intent(checkIfAlreadyhavePermission(context, Manifest.permission.CALL_PHONE)
                ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Sends a push notification to the install whose push id is key, through the push service
     * beside the web service (form fields key, title, body).
     */
    public static void Notif(Context context, String key, String title, String body) {
        String url = new WebService(context, null, null, null).WebServiceAddress + "/Push";
        HashMap<String, String> postData = new HashMap<>();
        postData.put("key", key == null ? "" : key);
        postData.put("title", title == null ? "" : title);
        postData.put("body", body == null ? "" : body);
        PostResponseAsyncTask task = new PostResponseAsyncTask(context, postData, false, new AsyncResponse() {
            @Override
            public void processFinish(String s) {
                Log.d("NOTIF", "NOTIF: " + s);
            }
        });
        task.execute(url);
    }

    /**
     * No badge library is available, so the unread count is kept in the app's preferences
     * ("Badge") for whoever shows it.
     */
    public static void setBadge(Context context, int count) {
        SharedPreferences prefs = context.getSharedPreferences("sharedCoupleBoxApp", Context.MODE_PRIVATE);
        prefs.edit().putInt("Badge", count).apply();
    }

    /**
     * Opens the payment of an advert. The fee is the app's fixed 2000 for a paid service (as for
     * contacting an offer's author); PayEnd reports the result to MainActivity.payment.
     */
    public static void OpenPay(final Context context) {
        MainActivity.payment = new PayClass(context);
        MainActivity.payment.Payment(2000);
        MainActivity.payment.addListener(new PayClass.EndListener() {
            @Override
            public void done(String authority) {
                Toast_Print(context, StringValue(context, R.string.DonePay));
            }

            @Override
            public void failed(String authority) {
                Toast_Print(context, authority + " FAILED!");
            }
        });
    }
}
