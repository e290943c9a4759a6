package com.talrivio.consumer.paytm.pojo;

/**
 * One question and its answer from the wallet FAQ.
 */
public class PayTMFAQBean {

    private String questions;
    private String answers;

    public String getQuestions() {
        return questions;
    }

    public void setQuestions(String questions) {
        this.questions = questions;
    }

    public String getAnswers() {
        return answers;
    }

    public void setAnswers(String answers) {
        this.answers = answers;
    }
}
