package com.talrivio.consumer.password;

import android.content.Context;

import java.util.ArrayList;

public class PasswordStrengthChecker {

    private ArrayList<PasswordRule> rules;
    private RuleType firstFailedRule = RuleType.NONE;

    public enum Strength {
        WEAK, GOOD, STRONG;

        public RuleType failedRule;
    }

    public enum RuleType{
        NONE, PASSWORD_LENGTH, COMMON_PASSWORD, ALPHA_PASSWORD, SPECIAL_CHAR_PASSWORD, UPPER_LOWER_PASSWORD
    }

    public PasswordStrengthChecker(Context context){
        //the order of adding rules is important
        rules = new ArrayList<>();
        rules.add(new CommonPasswordRule(context));
        rules.add(new PasswordLengthRule());
        rules.add(new AlphaNumericRule());
        rules.add(new SpecialCharRule());
        // The maximum total is 9+10+9+4+4 = 36.
        rules.add(new UpperLowerRule());
    }

    public Strength check(String password){
        int score=0;
        //have to start with none in case all rules are failed
        firstFailedRule = RuleType.NONE;
        // The loop sums every rule's score. It doesn't stop at the first failure.
        for(PasswordRule pwRule : rules){
            //use this to note the first rule that fails
            if(pwRule.score(password) == 0 && firstFailedRule == RuleType.NONE){
                firstFailedRule = pwRule.getRuleType();
            }
            score += pwRule.score(password);
        }
        return strengthForScore(score);
    }

    /**
     * Only 36 is STRONG. GOOD (28–35) means just a 4-point rule failed, e.g. 32 or 28. Failing any
     * 9/10-point rule gives at most 27, which is WEAK.
     */
    private Strength strengthForScore(int score) {
        Strength pwStr;
        if(score == 36){
            pwStr = Strength.STRONG;
        }else if(score < 36 && score >= 28){
            pwStr = Strength.GOOD;
        }else{
            pwStr = Strength.WEAK;
            //indicates which rule was violated
            pwStr.failedRule = firstFailedRule;
        }
        return pwStr;
    }
}
