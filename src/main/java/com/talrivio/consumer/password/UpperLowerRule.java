/*
 * Password rule worth 4 points when the password has both an uppercase and a lowercase character,
 * and 0 otherwise.
 */
package com.talrivio.consumer.password;

import com.talrivio.consumer.password.PasswordStrengthChecker.RuleType;

public class UpperLowerRule implements PasswordRule {

    private static final RuleType RULE_TYPE = RuleType.UPPER_LOWER_PASSWORD;

    @Override
    public int score(String password) {
        return !containsUpperAndLower(password) ? 0 : 4;
    }

    @Override
    public RuleType getRuleType() {
        return RULE_TYPE;
    }

    private boolean containsUpperAndLower(String password) {
        boolean result=false, foundLower = false, foundUpper = false;
        // Each flag stays true once set and the scan stops when both are found; "Abc" scores 4,
        // while "abc" and "ABC1" score 0. Digits and symbols count as neither case.
        for (int i = 0, len = password.length(); i < len; i++) {
            if (!foundUpper) {
                foundUpper = Character.isUpperCase(password.charAt(i));
            }
            if (!foundLower) {
                foundLower = Character.isLowerCase(password.charAt(i));
            }
            if (foundLower && foundUpper) {
                result = true;
                break;
            }
        }
        return result;
    }
}
