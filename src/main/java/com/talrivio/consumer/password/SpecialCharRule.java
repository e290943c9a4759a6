/*
 * Password rule worth 4 points when some character is neither a letter, a digit nor a space, and 0
 * otherwise.
 */
package com.talrivio.consumer.password;

import com.talrivio.consumer.password.PasswordStrengthChecker.RuleType;

public class SpecialCharRule implements PasswordRule{
    private static final RuleType RULE_TYPE = RuleType.SPECIAL_CHAR_PASSWORD;


    @Override
    public int score(String password) {
        return !containsSpecialChar(password) ? 0 : 4;
    }

    @Override
    public RuleType getRuleType() {
        return RULE_TYPE;
    }

    private boolean containsSpecialChar(String password) {
        boolean result = false;
        int len = password.length();
        for(int i=0; i<len; i++){
            // Spaces do not count as special, so "pass word" scores 0 while "pass!" scores 4.
            if(!(Character.isLetterOrDigit(password.charAt(i)) || Character.isSpaceChar(password.charAt(i)))){
                result = true;
                break;
            }
        }
        return result;
    }
}
