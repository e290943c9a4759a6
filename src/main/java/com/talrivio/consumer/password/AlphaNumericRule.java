/*
 * Password rule worth 9 points when the password has at least one letter and at least one digit,
 * and 0 otherwise.
 */
package com.talrivio.consumer.password;

import com.talrivio.consumer.password.PasswordStrengthChecker.RuleType;

public class AlphaNumericRule implements PasswordRule{
    private static final RuleType RULE_TYPE = RuleType.ALPHA_PASSWORD;

    @Override
    public int score(String password) {
        return !containsLetterAndDigit(password) ? 0 : 9;
    }

    @Override
    public RuleType getRuleType() {
        return RULE_TYPE;
    }

    private boolean containsLetterAndDigit(String password) {
        boolean foundLetter=false, foundNumber=false, foundBoth=false;
        // Each flag stays true once set and the scan stops when both are found; "abc1" scores 9
        // while "abcdef" and "" score 0.
        for(int i=0, len=password.length(); i<len; i++){
            if(!foundLetter) foundLetter = Character.isLetter(password.charAt(i));
            if(!foundNumber) foundNumber = Character.isDigit(password.charAt(i));
            if(foundLetter && foundNumber ){
                foundBoth=true;
                break;
            }
        }
        return foundBoth;
    }
}
