/*
 * Wraps SharedPreferences access through the Context given to the constructor. A login flag is
 * kept in its own "isLogedin" file, while integer values and profile keys live in the default
 * preferences.
 */
package com.garvario.maxvideoplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MySharedPref {

    Context myContext;
    public MySharedPref(Context mContext){
        myContext = mContext;
    }


    public void putValueInLoginPref(Boolean boolval)
    {
        // Mode 0 is MODE_PRIVATE, and commit writes to disk before returning.
        SharedPreferences preferences = myContext.getSharedPreferences("isLogedin", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isLogedin", boolval);
        editor.commit();
    }

    public Boolean getValueFromLoginPref()
    {
        SharedPreferences prefs = myContext.getSharedPreferences("isLogedin", 0);
        // Reads false until putValueInLoginPref has stored a value.
        return prefs.getBoolean("isLogedin",false);
    }

    public  void putValue(String key, int value){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(myContext).edit();

        editor.putInt(key, value);
        // apply writes to disk in the background, but a getValue right after still sees the new
        // value in memory.
        editor.apply();
    }

    public int getValue(String key){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myContext);

        // A missing key reads as 0.
        return prefs.getInt(key, 0);
    }

    public  void deleteData(){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(myContext).edit();

        // Only these four keys are removed; the login flag in its separate file is untouched.
        editor.remove("email");
        editor.remove("firstname");
        editor.remove("lastname");
        editor.remove("picture");

        editor.commit();
    }
}
