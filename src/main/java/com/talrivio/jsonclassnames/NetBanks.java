/*
 * Public-field record of a bank's id, code and name, all strings.
 */
package com.talrivio.jsonclassnames;

public class NetBanks {
    public String bankId;
    public String bankCode;
    public String bankName;
}
