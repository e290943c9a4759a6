/*
 * One password check: score gives the points earned, with 0 meaning the rule failed, and
 * getRuleType names the rule.
 */
package com.talrivio.consumer.password;

import com.talrivio.consumer.password.PasswordStrengthChecker.RuleType;

public interface PasswordRule {
     int score(String password);
    RuleType getRuleType();
}
