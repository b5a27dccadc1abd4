/*
 * Keeps login and project settings for the app in one private SharedPreferences file, shared
 * through a single lazily created instance. Setters write through one reused editor and commit
 * each change with apply, while getters read straight from the preferences. When a key is missing,
 * each getter returns a fixed default. Some keys, such as the web app URL, user id and user name,
 * are only read here.
 */
package com.zallador.smartbuild.repository;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefRepo {
    private static SharedPrefRepo instance;
    private final SharedPreferences sharedPreferences;
    /**
     * Created once and shared by every setter; apply updates the in-memory values at once and
     * writes to disk in the background.
     */
    private final SharedPreferences.Editor editor;

    private SharedPrefRepo(Context context) {
        sharedPreferences = context.getSharedPreferences("SHARED_PREF_LOGIN", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    /**
     * Only the first call's context picks the preferences file; later calls return that same
     * instance and ignore their argument.
     */
    public static SharedPrefRepo getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPrefRepo(context);
        }
        return instance;
    }

    public void setProjectName(String projectName) {
        editor.putString("PROJECT_NAME", projectName).apply();
    }

    public String getProjectName() {
        return sharedPreferences.getString("PROJECT_NAME", "");
    }

    public void setProjectId(String projectId) {
        editor.putString("PROJECT_ID", projectId).apply();
    }


    public void setLogInAsClient() {
        setLoginType("CLIENT_LOGIN");
    }

    public void setLogInAsStaff() {
        setLoginType("STAFF_LOGIN");
    }

    /**
     * Only the two fixed strings from the public setters reach this key, so getLoginType returns
     * "" until one of them has been called.
     */
    private void setLoginType(String authenticationType) {
        editor.putString("LOGIN_TYPE", authenticationType).apply();
    }

    public String getWebAppUrl() {
        return sharedPreferences.getString("webAppUrl", "");
    }

    public String getLoginType() {
        return sharedPreferences.getString("LOGIN_TYPE", "");
    }

    public String getProjectId() {
        return sharedPreferences.getString("PROJECT_ID", "");
    }

    public String getUserId() {
        return sharedPreferences.getString("userID", "");
    }

    public String getUserName() {
        return sharedPreferences.getString("userName", "");
    }

    /**
     * The flag is stored as a string and reads as "0" when it was never saved.
     */
    public String getProjectSignInEnabled() {
        return sharedPreferences.getString("projectSignEnabled", "0");
    }


    /**
     * Returns "day" until setLabourWageType stores another value.
     */
    public String getLabourWageType() {
        return sharedPreferences.getString("LABOUR_WAGE_TYPE", "day");
    }

    public void setLabourWageType(String labourWageType) {
        editor.putString("LABOUR_WAGE_TYPE", labourWageType).apply();
    }
}
