/*
 * Fills a table, indexed by RuleType ordinal, with the case number a switch over the rule type
 * uses, from 1 for COMMON_PASSWORD to 5 for UPPER_LOWER_PASSWORD. It is filled once, when the
 * class is first initialised.
 */
package com.talrivio.consumer.olalinking;

import com.talrivio.consumer.password.PasswordStrengthChecker;

// Maps password rule ordinals to switch case indexes.
class PasswordRuleSwitchMap
{
    static final int[] ruleCases;

    static
    {
        // The array is sized to all RuleType values, so any constant not assigned below keeps the
        // default 0.
        int[] arrayOfInt = new int[PasswordStrengthChecker.RuleType.values().length];
        ruleCases = arrayOfInt;
        // Each assignment has its own try, so a NoSuchFieldError for one constant skips only that
        // entry and the others are still filled.
        try
        {
            ruleCases[PasswordStrengthChecker.RuleType.COMMON_PASSWORD.ordinal()] = 1;
        }
        catch (NoSuchFieldError localNoSuchFieldError)
        {
        }
        try
        {
            ruleCases[PasswordStrengthChecker.RuleType.PASSWORD_LENGTH.ordinal()] = 2;
        }
        catch (NoSuchFieldError localNoSuchFieldError)
        {
        }
        try
        {
            ruleCases[PasswordStrengthChecker.RuleType.ALPHA_PASSWORD.ordinal()] = 3;
        }
        catch (NoSuchFieldError localNoSuchFieldError)
        {
        }
        try
        {
            ruleCases[PasswordStrengthChecker.RuleType.SPECIAL_CHAR_PASSWORD.ordinal()] = 4;
        }
        catch (NoSuchFieldError localNoSuchFieldError)
        {
        }
        try
        {
            ruleCases[PasswordStrengthChecker.RuleType.UPPER_LOWER_PASSWORD.ordinal()] = 5;
        }
        catch (NoSuchFieldError localNoSuchFieldError)
        {
        }
    }
}
