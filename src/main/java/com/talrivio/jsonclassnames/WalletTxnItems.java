/*
 * Plain wallet transaction record; amount stays text, transactionType is DEBIT, CREDIT or null.
 */
package com.talrivio.jsonclassnames;

public class WalletTxnItems {

    public enum TransactionType {
        DEBIT, CREDIT
    }

    public String txnId, dateTime, amount, componentName;

    public TransactionType transactionType;
}
