package com.talrivio.consumer.adapters;

/**
 * One row of the emergency contact list: the server id, name, phone as typed and the auto-share
 * flag.
 */
public class ContactItem {
    public String id;
    public String name;
    public String phone;
    public boolean autoShare;

    public ContactItem(String id, String name, String phone, boolean autoShare) {
        this.id = id;
        this.name = name;
        this.phone = phone;
        this.autoShare = autoShare;
    }
}
