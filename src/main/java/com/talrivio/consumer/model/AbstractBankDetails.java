package com.talrivio.consumer.model;

/**
 * A bank offered for net banking; the list shows and filters it by name.
 */
public class AbstractBankDetails {

    private String name;
    private String bank_code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBank_code() {
        return bank_code;
    }

    public void setBank_code(String bank_code) {
        this.bank_code = bank_code;
    }

    @Override
    public String toString() {
        return name;
    }
}
