/*
 * Password rule that fails, with 0 points, any password found in the common_passwords.txt asset
 * and gives 9 otherwise. The list is read once, in the constructor.
 */
package com.talrivio.consumer.password;

import android.content.Context;

import com.talrivio.consumer.password.PasswordStrengthChecker.RuleType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.regex.Pattern;

public class CommonPasswordRule implements PasswordRule {

    private ArrayList<String> commonPasswords = new ArrayList<>(49);
    private static final RuleType RULE_TYPE = RuleType.COMMON_PASSWORD;

    public CommonPasswordRule(Context context) {
        loadPasswords(context);
    }

    private void loadPasswords(Context context) {
        try {
            InputStream in = context.getApplicationContext().getAssets().open("common_passwords.txt");
            Scanner s = new Scanner(in);
            // Entries are split on carriage returns, line feeds and semicolons, so blank lines
            // never become empty entries.
            s.useDelimiter(Pattern.compile("[\\r\\n;]+"));
            while(s.hasNext()){
                commonPasswords.add(s.next());
            }
            s.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int score(String password) {
        // The match is exact and case-sensitive, so a listed entry in a different case scores 9.
        return commonPasswords.contains(password) ? 0 : 9;
    }

    @Override
    public RuleType getRuleType() {
        return RULE_TYPE;
    }
}
