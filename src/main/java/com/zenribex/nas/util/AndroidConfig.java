package com.zenribex.nas.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zenribex.dmcsdk.util.DMSDKUtils;
import com.zenribex.nas.App;

import java.util.Locale;

/**
 * Facts about the phone and the app: identifiers, versions, language and the soft keyboard.
 */
public class AndroidConfig {

    public static String getIMEI() {
        return DMSDKUtils.getIMEI(App.getInstance());
    }

    public static String getIMEI(Context context) {
        return DMSDKUtils.getIMEI(context);
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /**
     * Maker and model, e.g. "samsung_SM-N9500".
     */
    public static String getDeviceInfo() {
        return Build.MANUFACTURER + "_" + Build.MODEL;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The app's version name, or "" when the package cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static boolean isZh() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    /**
     * number is the whole number as typed, with the "+code" prefix, e.g. "+8613800138000"; code is
     * the area code alone. Mainland China (86) numbers are 11 digits starting with 1; elsewhere the
     * national part must be digits and the whole number at most 15 digits (E.164).
     */
    public static boolean isPhoneNumberValid(String number, String code) {
        if (TextUtils.isEmpty(number) || TextUtils.isEmpty(code)) {
            return false;
        }
        String national = number.startsWith("+" + code) ? number.substring(code.length() + 1) : number;
        if ("86".equals(code)) {
            return national.matches("1\\d{10}");
        }
        return national.matches("\\d{4,}") && national.length() + code.length() <= 15;
    }

    /**
     * The keyboard counts as showing when it hides more than a quarter of the window.
     */
    public static boolean isSoftShowing(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        int screenHeight = decorView.getHeight();
        Rect rect = new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);
        return screenHeight - rect.bottom > screenHeight / 4;
    }

    public static void showInput(Context context) {
        if (context instanceof Activity && isSoftShowing((Activity) context)) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
}
