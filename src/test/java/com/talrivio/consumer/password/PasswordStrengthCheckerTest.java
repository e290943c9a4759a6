package com.talrivio.consumer.password;

import static org.junit.Assert.assertEquals;

import com.talrivio.consumer.password.PasswordStrengthChecker.RuleType;
import com.talrivio.consumer.password.PasswordStrengthChecker.Strength;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 16: the password rules, through the checker as the partner sign-up and reset forms use it. */
@RunWith(RobolectricTestRunner.class)
public class PasswordStrengthCheckerTest {

    private final PasswordStrengthChecker checker = new PasswordStrengthChecker(RuntimeEnvironment.getApplication());

    @Test
    public void allRulesPassedIsStrongAndOneSmallRuleFailedIsGood() {
        assertEquals(Strength.STRONG, checker.check("Cab2Ride!"));
        assertEquals(Strength.GOOD, checker.check("cab2ride!"));
        assertEquals(Strength.GOOD, checker.check("Cab2Ride"));
    }

    @Test
    public void aListedCommonPasswordIsWeakEvenWhenOtherwiseStrong() {
        Strength strength = checker.check("P@ssw0rd");
        assertEquals(Strength.WEAK, strength);
        assertEquals(RuleType.COMMON_PASSWORD, strength.failedRule);
    }

    @Test
    public void aTooShortPasswordIsWeakAndNamesTheLengthRule() {
        Strength strength = checker.check("Ab1!x");
        assertEquals(Strength.WEAK, strength);
        assertEquals(RuleType.PASSWORD_LENGTH, strength.failedRule);
    }

    @Test
    public void lettersWithoutDigitsAreWeakAndNameTheFirstFailedRule() {
        Strength strength = checker.check("Cabs!Ride");
        assertEquals(Strength.WEAK, strength);
        assertEquals(RuleType.ALPHA_PASSWORD, strength.failedRule);
        assertEquals(RuleType.PASSWORD_LENGTH, checker.check("abc").failedRule);
    }
}
