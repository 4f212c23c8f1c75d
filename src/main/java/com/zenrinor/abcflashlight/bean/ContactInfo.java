/*
 * Mutable holder for a contact's name, phone number and index string, where equality depends only
 * on name and number.
 */
package com.zenrinor.abcflashlight.bean;

public class ContactInfo {
    public String name;
    public String phone_number;
    public String indexString;

    public ContactInfo() {
    }

    public ContactInfo(String name, String phone_number, String indexString) {
        this.name = name;
        this.phone_number = phone_number;
        this.indexString = indexString;
    }

    /**
     * Two contacts match when both phone number and name are equal, and indexString is ignored;
     * this instance's name and phone_number must be non-null for the comparison to run.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof ContactInfo) {
            ContactInfo contactInfo = (ContactInfo) o;
            if (phone_number.equals(contactInfo.phone_number) && name.equals(contactInfo.name)) {
                result = true;
            }
        }
        return result;
    }
}
