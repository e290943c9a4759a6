/*
 * Scores 10 for passwords of six or more characters and 0 otherwise: "abc12" gets 0, "abc123" gets
 * 10.
 */
package com.talrivio.consumer.password;

import com.talrivio.consumer.password.PasswordStrengthChecker.RuleType;

public class PasswordLengthRule implements PasswordRule{
    private static final RuleType RULE_TYPE = RuleType.PASSWORD_LENGTH;

    @Override
    public int score(String password) {
        return password.length()>=6 ? 10 : 0;
    }

    @Override
    public RuleType getRuleType() {
        return RULE_TYPE;
    }
}
