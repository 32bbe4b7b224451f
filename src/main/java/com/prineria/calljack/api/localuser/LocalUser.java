/*
 * Reads and writes the user's data in three private SharedPreferences files: LOCAL_USER_SP for
 * profile, login state, verification expiry and a delete-food value, TOKEN_SP for the access and
 * refresh tokens, and ORDER_SP for the current order state. Each method opens its file from the
 * given Context and writes through an Editor committed with apply(), so later reads see the new
 * values at once. Getters fall back to fixed defaults when a key is missing. logout() empties the
 * first two files but leaves ORDER_SP untouched.
 */
package com.prineria.calljack.api.localuser;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.prineria.calljack.api.Constant;

public class LocalUser {

    /**
     * Reassigned at the start of every method, so it only holds the last file or editor opened; no
     * method reads a value left by another.
     */
    private static SharedPreferences localUserSharedPreferences;
    private static SharedPreferences.Editor localUserSharedPreferencesEditor;

    /**
     * Writes name, phone, email, role and devOsType; role is always Constant.DRIVER and devOsType
     * always Constant.ANDROID here, so setRole or setDevOsType must follow to store other values.
     */
    public static void saveUserData(Context context,
                                     String phone,
                                     String name,
                                     String email){
        localUserSharedPreferences = context.getSharedPreferences("LOCAL_USER_SP", Context.MODE_PRIVATE);
        localUserSharedPreferencesEditor = localUserSharedPreferences.edit();
        localUserSharedPreferencesEditor.putString("name", name);
        localUserSharedPreferencesEditor.putString("phone", phone);
        localUserSharedPreferencesEditor.putString("role", Constant.DRIVER);
        localUserSharedPreferencesEditor.putString("email", email);
        localUserSharedPreferencesEditor.putString("devOsType", Constant.ANDROID);
        // All five keys go in one apply(), so a reader never sees a partly saved profile.
        localUserSharedPreferencesEditor.apply();
    }

    public static long getVerificationExpire(Context context){
        localUserSharedPreferences = context.getSharedPreferences("LOCAL_USER_SP", Context.MODE_PRIVATE);
        // Returns 0 when no expiry was ever saved or after logout cleared the file.
        return localUserSharedPreferences.getLong("verificationexpire", 0);
    }

    public static void setVerificationExpire(Context context, long expireTimeStamp){
        localUserSharedPreferences = context.getSharedPreferences("LOCAL_USER_SP", Context.MODE_PRIVATE);
        localUserSharedPreferencesEditor = localUserSharedPreferences.edit();
        localUserSharedPreferencesEditor.putLong("verificationexpire", expireTimeStamp);
        // Stores the timestamp exactly as given; its unit is up to the caller.
        localUserSharedPreferencesEditor.apply();
    }

    public static String getName(Context context) {
        localUserSharedPreferences = context.getSharedPreferences("LOCAL_USER_SP", Context.MODE_PRIVATE);
        // The profile getters return null when the key is missing, for example right after logout.
        return localUserSharedPreferences.getString("name", null);
    }

    public static String getPhone(Context context) {
        localUserSharedPreferences = context.getSharedPreferences("LOCAL_USER_SP", Context.MODE_PRIVATE);
        return localUserSharedPreferences.getString("phone", null);
    }

    public static String getRole(Context context) {
        localUserSharedPreferences = context.getSharedPreferences("LOCAL_USER_SP", Context.MODE_PRIVATE);
        return localUserSharedPreferences.getString("role", null);
    }

    public static String getEmail(Context context) {
        localUserSharedPreferences = context.getSharedPreferences("LOCAL_USER_SP", Context.MODE_PRIVATE);
        return localUserSharedPreferences.getString("email", null);
    }

    public static String getDevOsType(Context context) {
        localUserSharedPreferences = context.getSharedPreferences("LOCAL_USER_SP", Context.MODE_PRIVATE);
        return localUserSharedPreferences.getString("devOsType", null);
    }

    //state info

    public static void setState(Context context, String state){
        // Any string is stored; getState returns it unchanged, with no check against the Constant
        // values.
        localUserSharedPreferences = context.getSharedPreferences("LOCAL_USER_SP", Context.MODE_PRIVATE);
        localUserSharedPreferencesEditor = localUserSharedPreferences.edit();
        localUserSharedPreferencesEditor.putString("state", state);
        localUserSharedPreferencesEditor.apply();
    }

    public static String getState(Context context) {
        localUserSharedPreferences = context.getSharedPreferences("LOCAL_USER_SP", Context.MODE_PRIVATE);
        // Falls back to LOGGED_OUT, so a fresh install and a logged-out user read the same.
        return localUserSharedPreferences.getString("state", Constant.LOGGED_OUT);
    }

    /**
     * Writes the same phone key that saveUserData fills, replacing it.
     */
    public static void setPhoneNumber(Context context, String phone_num){
        localUserSharedPreferences = context.getSharedPreferences("LOCAL_USER_SP", Context.MODE_PRIVATE);
        localUserSharedPreferencesEditor = localUserSharedPreferences.edit();
        localUserSharedPreferencesEditor.putString("phone", phone_num);
        localUserSharedPreferencesEditor.apply();
    }

    // Delete Food
    public static String getDeleteAllFood(Context context) {
        localUserSharedPreferences = context.getSharedPreferences("LOCAL_USER_SP", Context.MODE_PRIVATE);
        // A missing deletefood value reads as LOGGED_OUT, the same default as getState.
        return localUserSharedPreferences.getString("deletefood", Constant.LOGGED_OUT);
    }

    public static void setDeleteFood(Context context, String deleteFood){
        localUserSharedPreferences = context.getSharedPreferences("LOCAL_USER_SP", Context.MODE_PRIVATE);
        localUserSharedPreferencesEditor = localUserSharedPreferences.edit();
        // Stores whatever string is passed; getDeleteAllFood returns it unchanged.
        localUserSharedPreferencesEditor.putString("deletefood", deleteFood);
        localUserSharedPreferencesEditor.apply();
    }
    // end delete food

    public static void setEmail(Context context, String email){
        // setEmail, setName, setDevOsType and setRole each change one key and leave the others as
        // they are.
        localUserSharedPreferences = context.getSharedPreferences("LOCAL_USER_SP", Context.MODE_PRIVATE);
        localUserSharedPreferencesEditor = localUserSharedPreferences.edit();
        localUserSharedPreferencesEditor.putString("email", email);
        localUserSharedPreferencesEditor.apply();
    }

    public static void setName(Context context, String name){
        localUserSharedPreferences = context.getSharedPreferences("LOCAL_USER_SP", Context.MODE_PRIVATE);
        localUserSharedPreferencesEditor = localUserSharedPreferences.edit();
        localUserSharedPreferencesEditor.putString("name", name);
        localUserSharedPreferencesEditor.apply();
    }

    public static void setDevOsType(Context context, String devOsType){
        localUserSharedPreferences = context.getSharedPreferences("LOCAL_USER_SP", Context.MODE_PRIVATE);
        localUserSharedPreferencesEditor = localUserSharedPreferences.edit();
        localUserSharedPreferencesEditor.putString("devOsType", devOsType);
        localUserSharedPreferencesEditor.apply();
    }

    public static void setRole(Context context, String role) {
        localUserSharedPreferences = context.getSharedPreferences("LOCAL_USER_SP", Context.MODE_PRIVATE);
        localUserSharedPreferencesEditor = localUserSharedPreferences.edit();
        localUserSharedPreferencesEditor.putString("role", role);
        localUserSharedPreferencesEditor.apply();
    }

    /**
     * Public and reassigned on each token call, in the same way as the profile fields above.
     */
    public static SharedPreferences tokenSharedPreferences;
    public static SharedPreferences.Editor tokenSharedPreferencesEditor;

    public static void saveToken(Context context, String token, String refreshToken){
        tokenSharedPreferences = context.getSharedPreferences("TOKEN_SP", Context.MODE_PRIVATE);
        tokenSharedPreferencesEditor = tokenSharedPreferences.edit();
        // clear() in the same editor first drops every older key in TOKEN_SP, so only token and
        // refreshToken remain after apply().
        tokenSharedPreferencesEditor.clear();
        tokenSharedPreferencesEditor.putString("token", token);
        tokenSharedPreferencesEditor.putString("refreshToken", refreshToken);
        tokenSharedPreferencesEditor.apply();
    }

    public static String getToken(Context context) {
        tokenSharedPreferences = context.getSharedPreferences("TOKEN_SP", Context.MODE_PRIVATE);
        // Returns null when no token is stored, including after logout.
        return tokenSharedPreferences.getString("token", null);
    }

    public static String getRefreshToken(Context context) {
        tokenSharedPreferences = context.getSharedPreferences("TOKEN_SP", Context.MODE_PRIVATE);
        return tokenSharedPreferences.getString("refreshToken", null);
    }

    /**
     * Tokens are cleared first, then profile, state, expiry and deletefood; OrderUtil's ORDER_UTIL
     * file is not touched.
     */
    public static void logout(Context context){
        tokenSharedPreferences = context.getSharedPreferences("TOKEN_SP", Context.MODE_PRIVATE);
        tokenSharedPreferencesEditor = tokenSharedPreferences.edit();
        tokenSharedPreferencesEditor.clear();
        tokenSharedPreferencesEditor.apply();

        // apply() changes the in-memory copy before returning, so this read already sees the
        // cleared file and logs "-".
        Log.d("LocalUser", "current Access Token : "+tokenSharedPreferences.getString("token", "-"));

        localUserSharedPreferences = context.getSharedPreferences("LOCAL_USER_SP", Context.MODE_PRIVATE);
        localUserSharedPreferencesEditor = localUserSharedPreferences.edit();
        localUserSharedPreferencesEditor.clear();
        localUserSharedPreferencesEditor.apply();
    }

    //order state info

    public static SharedPreferences orderSharedPreference;
    /**
     * The same reassign-per-call pattern, used for the ORDER_SP file.
     */
    public static SharedPreferences.Editor orderSharedPreferenceEditor;

    public static void setOrderState(Context context, String state){
        orderSharedPreference = context.getSharedPreferences("ORDER_SP", Context.MODE_PRIVATE);
        orderSharedPreferenceEditor = orderSharedPreference.edit();
        orderSharedPreferenceEditor.putString("STATE", state);
        orderSharedPreferenceEditor.apply();
    }

    public static String getOrderState(Context context){
        orderSharedPreference = context.getSharedPreferences("ORDER_SP", Context.MODE_PRIVATE);
        // Falls back to Constant.PREORDER when no state is stored.
        return orderSharedPreference.getString("STATE", Constant.PREORDER);
    }
}
