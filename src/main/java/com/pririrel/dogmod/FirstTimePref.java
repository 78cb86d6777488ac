/*
 * Records whether the app has been opened before, using a single boolean in private shared
 * preferences. getFIRST reports true until saveFIRST has been called once, after which it stays
 * false across restarts. Callers reach it through the shared instance from getInstances.
 */
package com.pririrel.dogmod;

import android.content.Context;
import android.content.SharedPreferences;

public class FirstTimePref {

    private Context context;
    public static FirstTimePref firsttime;
    private SharedPreferences sharedPreferences;

    private static String PREF_KEY = "first";
    private static String FIRST = "first_pref";


    public FirstTimePref(Context context) {
        this.context = context;
        sharedPreferences = this.context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
    }

    /**
     * Only the application context of the first call is kept while the process lives.
     */
    public static FirstTimePref getInstances(Context context) {

        if (firsttime == null) firsttime = new FirstTimePref(context.getApplicationContext());
        return firsttime;

    }

    public void saveFIRST() {

        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Writing false is one-way: nothing here sets the flag back to true.
        editor.putBoolean(FIRST, false);

        // commit writes synchronously, so the flag is stored before the method returns.
        editor.commit();
    }

    public boolean getFIRST() {
        // Defaults to true when the key has never been written, which is how a first run is
        // detected.
        return sharedPreferences.getBoolean(FIRST, true);
    }

}
