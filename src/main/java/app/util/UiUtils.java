/*
 * Gathers static helpers used across screens: switching the locale, converting date strings
 * between fixed patterns, AES text encryption and decryption, reading asset files, opening the
 * app's system settings page, applying the bundled font to titles and error texts, and showing a
 * full-screen image dialog. The only shared state is the static imageDialog field, which
 * showImageDialog sets and its dismiss listener clears. The parsing date helpers build a
 * SimpleDateFormat on each call, using the default locale and time zone, and return null when
 * parsing fails.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.ViewFile.CustomTypefaceSpan;
import com.nordalin.shivamjewels.ViewFile.CustomTypefaceSpan2;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class UiUtils {

    /**
     * Holds the last dialog created by showImageDialog, so dismissImageDialog can close it from
     * anywhere.
     */
    public static Dialog imageDialog;

    /**
     * The context must be an AppCompatActivity because of the cast below. Resources are updated
     * first, and then the activity's onConfigurationChanged is called directly with the new
     * configuration.
     */
    public static void setLocale(Context context, Locale locale) {
        Configuration config = context.getResources().getConfiguration();
        config.setLocale(locale);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        ((AppCompatActivity) context).onConfigurationChanged(config);
    }

    public static void dismissImageDialog() {
        if (imageDialog != null && imageDialog.isShowing()) {
            imageDialog.dismiss();
        }
    }

    public static String reformatDate(String inputDate, String inputPatten, String outPatten) {
        // Example: the input pattern "HH:mm" with the output pattern "hh:mm a" turns 14:30 into
        // 02:30 PM.
        DateFormat inputFormat = new SimpleDateFormat(inputPatten);
        DateFormat outputFormat = new SimpleDateFormat(outPatten);
        Date date = null;
        try {
            date = inputFormat.parse(inputDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        return outputFormat.format(date);
    }

    public static String convertSlashDateToIso(String inputDate) {
        DateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        // The Z is quoted, so it is written as a literal letter and the time stays in the default
        // time zone; 14:30:00 becomes T14:30:00.000Z.
        DateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        Date date = null;
        try {
            date = inputFormat.parse(inputDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        return outputFormat.format(date);
    }

    public static String convertDashDateToIso(String inputDate) {
        // hh with a reads a 12-hour clock, so 02:30 PM becomes T14:30:00.000Z, with seconds and
        // milliseconds set to zero; the AM/PM text must match the default locale.
        DateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
        DateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        Date date = null;
        try {
            date = inputFormat.parse(inputDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        return outputFormat.format(date);
    }

    public static String formatDateReadable(String inputDate) {
        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        // Milliseconds are dropped and the hour moves to a 12-hour clock, so 14:05:09.123 becomes
        // 02:05:09 PM.
        DateFormat outputFormat = new SimpleDateFormat("MMM dd,yyyy, hh:mm:ss a");
        Date date = null;
        try {
            date = inputFormat.parse(inputDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        return outputFormat.format(date);
    }

    public static String decryptAes(String data) {
        byte[] encrypted = null;
        try {
            // The basic decoder rejects line breaks, and encryptAes avoids them by encoding with
            // NO_WRAP.
            Base64.Decoder decoder = Base64.getDecoder();
            SecretKeySpec yourKey = new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(StandardCharsets.UTF_8), "AES");
            IvParameterSpec iv = new IvParameterSpec("YOUR_AES_KEY_16B".getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, yourKey, iv);
            encrypted = cipher.doFinal((decoder.decode(data)));
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as bad Base64 or bad padding, ends in null.
            return null;
        }
        // The bytes are turned into text with the platform default charset.
        return new String(encrypted);
    }

    public static String encryptAes(String data) {
        byte[] encrypted = null;
        try {
            IvParameterSpec iv = new IvParameterSpec("YOUR_AES_KEY_16B".getBytes(StandardCharsets.UTF_8));
            SecretKeySpec yourKey = new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(StandardCharsets.UTF_8), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, yourKey, iv);
            // getBytes also uses the platform default charset.
            encrypted = cipher.doFinal(data.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // NO_WRAP keeps the Base64 result on one line.
        return new String(android.util.Base64.encodeToString(encrypted, android.util.Base64.NO_WRAP));
    }

    public static String getDateSevenDaysAgo() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date()); // Now use today date
        // Calendar.add carries across the ends of months and years, so seven days before the third
        // of a month lands in the previous month.
        calendar.add(Calendar.DAY_OF_YEAR, -7);  // Go back 7 days
        Date date = calendar.getTime();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        return df.format(date.getTime());
    }

    public static String getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        return df.format(calendar.getTime());
    }

    public static String getCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        // HH gives a 24-hour clock.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        return df.format(calendar.getTime());
    }

    public static String readAssetFile(Context context, String path) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(path);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // Returns the whole asset as a UTF-8 string, or null if it cannot be opened or read.
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    public static void openAppSettings(Context context) {

        Intent settingsIntent = new Intent();
        settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The package URI selects this app's details screen.
        settingsIntent.setData(Uri.parse("package:" + context.getPackageName()));
        // NEW_TASK lets a non-activity context start the screen; NO_HISTORY and
        // EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack and the recent apps
        // list.
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(settingsIntent);

    }

    // Print a difference between two dates
    public static long getDateDifference(Date startDate, Date endDate) {

        // The result is in milliseconds and is negative when endDate is before startDate; both
        // dates and the result are also printed to standard output.
        long different = endDate.getTime() - startDate.getTime();

        System.out.println("startDate : " + startDate);
        System.out.println("endDate : " + endDate);
        System.out.println("different : " + different);

        return different;
    }


    public static Typeface loadDefaultFont(Context context) {
        // Each call creates a new Typeface from the asset; loadFont below loads the same file.
        return Typeface.createFromAsset(context.getAssets(), "fonts/Muli-VariableFont_wght.ttf");
    }

    public static Typeface loadFont(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Muli-VariableFont_wght.ttf");
    }

    public static void setActionBarTitle(Context context, String title) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Muli-VariableFont_wght.ttf");
        SpannableString mNewTitle = new SpannableString(title);
        // The span covers the whole title; the cast requires an AppCompatActivity that has a
        // support action bar.
        mNewTitle.setSpan(new CustomTypefaceSpan(context, "", typeface), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ((AppCompatActivity) context).getSupportActionBar().setTitle(mNewTitle);
    }

    public static void setFieldError(Context context, String errorText, TextInputEditText editText) {
        SpannableString ss = new SpannableString(errorText);
        // Applies the same font as loadDefaultFont to the whole error text.
        ss.setSpan(new CustomTypefaceSpan2(loadDefaultFont(context)), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setError(ss);
    }

    public static void setLayoutError(Context context, String errorText, TextInputLayout textInputLayout) {
        SpannableString ss = new SpannableString(errorText);
        ss.setSpan(new CustomTypefaceSpan2(loadDefaultFont(context)), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textInputLayout.setError(ss);
    }

    public static void showImageDialog(Activity activity, String path) {

        // A null or finishing activity gets no dialog.
        if (activity != null && !activity.isFinishing()) {
            imageDialog = new Dialog(activity, R.style.FullScreenDialog);
            imageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clears the field only if it still holds this dialog, so a newer dialog
                    // opened in the meantime keeps its reference.
                    if (imageDialog == dialog) {
                        imageDialog = null;
                    }
                }
            });
            imageDialog.setContentView(R.layout.image_dialog);
            // The dialog is not cancelable, so it closes through the close button or
            // dismissImageDialog.
            imageDialog.setCancelable(false);
            imageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            imageDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            imageDialog.show();

            // Glide shows the placeholder until the image at path has loaded.
            ImageView imageView = (ImageView) imageDialog.findViewById(R.id.image);
            ((RequestBuilder) Glide.with(activity)
                    .load(path)
                    .placeholder(R.drawable.splash_logo))
                    .into(imageView);

            imageDialog.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissImageDialog();
                }
            });
        }
    }

    public static SpannableString createFontSpan(Context context,String title){
        // Builds the same span as setActionBarTitle and returns it for the caller to place.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Muli-VariableFont_wght.ttf");
        SpannableString mNewTitle = new SpannableString(title);
        mNewTitle.setSpan(new CustomTypefaceSpan(context, "", typeface), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return mNewTitle;
    }
}
