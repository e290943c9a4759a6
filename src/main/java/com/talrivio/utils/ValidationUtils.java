package com.talrivio.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * A utility class with methods to validate the strings using the android {@link Patterns} class implementations.
 * It also has a method to check if a network is available.
 *
 */
public class ValidationUtils {

    private final static String tag=ValidationUtils.class.getSimpleName();
    private ValidationUtils() {
        
    }

    /**
     * Checks if the device is connected to a network
     * @param mContext The context
     * @return true if network is available, false if no network is connected
     */
    public static boolean isNetworkAvailable(Context mContext){
        ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    /**
     * Checks if the input string could be a phone number
     * @param phone The string which needs to be validated as a phone number
     * @return true if the string could be a phone number, false otherwise
     */
    public static boolean isValidPhone(String phone){
        return !TextUtils.isEmpty(phone) && Patterns.PHONE.matcher(phone).matches() && phone.length()==10;
    }

    /**
     * Checks if the input string could be an email address
     * @param email The string which needs to be validated as an email address
     * @return true if the string could be an email address, false otherwise
     */
    public static boolean isValidEmail(String email){
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /*
	 * Checks that the input string is not empty
	 */
	public static boolean hasContent(String checkString){
		return !TextUtils.isEmpty(checkString)
				&& checkString.length() >= 1;
	}
	/**
	 * Used to check if the string is not null or empty
	 * @param string
	 * @return true if string is not null or empty, false otherwise
	 */
	public static boolean isNonEmpty(String string) {
		return !TextUtils.isEmpty(string) && string.length() >= 1;
	}

	/**
	 * Used to check if the two current string and the confirm string are non empty and equals to each other
	 * @param currentString
	 * @param confirmString
	 * @return true if strings are non null and equals string
	 */
	public static boolean bothNonEmptyAndEqual(String currentString, String confirmString) {
		return isNonEmpty(currentString) && isNonEmpty(confirmString)
				&& currentString.equals(confirmString);
	}
	
	public static boolean hasText(String string){
		return !TextUtils.isEmpty(string);
	}

    /**
     * Retrieve a list of email accounts on the current android device. The accounts are retrieved from the Account Manager.
     * @return A list of email addresses as strings
     */
    public static List<String> getAccountEmails(Context mContext){
        final Matcher validEmail = Patterns.EMAIL_ADDRESS.matcher("");
        final Account[] accounts = AccountManager.get(mContext).getAccounts();
        final List<String> candidates = new ArrayList<String>();
        for (Account account: accounts) {
            if (validEmail.reset(account.name).matches()) {
                if(!candidates.contains(account.name))
                    candidates.add(account.name);
            }
        }
        return candidates;
    }

}
