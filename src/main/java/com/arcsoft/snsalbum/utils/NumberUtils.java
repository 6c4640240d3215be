/*
 * Hands out a per-day sequence number kept in the "number_config" preferences. The first call on a
 * new day returns 1, and each later call that day returns one more. getInstance keeps one shared
 * instance built from the first context it is given.
 */
package com.arcsoft.snsalbum.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NumberUtils {

    public static final String NUMBER_PRES_CONFIG = "number_config";
    public static final String KEY_DATE = "date";
    public static final String KEY_NUM = "number";

    private SharedPreferences mNumPref;

    private static NumberUtils mNumberUtils = null;

    public NumberUtils(Context context) {
        mNumPref = context.getSharedPreferences(NUMBER_PRES_CONFIG, Context.MODE_PRIVATE);
    }

    public static synchronized NumberUtils getInstance(Context context) {
        if (mNumberUtils == null) {
            mNumberUtils = new NumberUtils(context);
        }

        return mNumberUtils;
    }

    public int getAlbumNumber() {
        int nRet = 1;

        String strDate = mNumPref.getString(KEY_DATE, "");
        // The English locale keeps the stored date text the same whatever the device language, so
        // the day comparison stays stable.
        SimpleDateFormat format = new SimpleDateFormat("MMM-dd-yyyy", Locale.ENGLISH);
        String strDateCur = format.format(new Date());

        // Example: the stored date is today and the stored number is 3, so 4 is saved and
        // returned.
        if (strDate.equals(strDateCur)) {
            nRet = mNumPref.getInt(KEY_NUM, 0);
            nRet++;
            SharedPreferences.Editor editor = mNumPref.edit();
            editor.putInt(KEY_NUM, nRet);
            editor.commit();
        } else {
            SharedPreferences.Editor editor = mNumPref.edit();
            editor.putString(KEY_DATE, strDateCur);
            editor.putInt(KEY_NUM, 1);
            editor.commit();
        }

        return nRet;
    }

    /**
     * Removes both keys, so the next getAlbumNumber call takes the new-day branch and returns 1.
     */
    public void reset() {
        if (mNumPref != null) {
            SharedPreferences.Editor editor = mNumPref.edit();
            editor.remove(KEY_DATE);
            editor.remove(KEY_NUM);
            editor.commit();
        }
    }
}
