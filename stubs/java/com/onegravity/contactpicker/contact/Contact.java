// Stand-in for the contact-picker library that Refer_Contacts calls: a picked contact.
package com.onegravity.contactpicker.contact;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class Contact implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final LinkedHashMap<Integer, String> phones = new LinkedHashMap<Integer, String>();
    private final LinkedHashMap<Integer, String> emails = new LinkedHashMap<Integer, String>();

    public Contact(String name) {
        this.name = name;
    }

    public void addPhone(int type, String number) {
        phones.put(type, number);
    }

    public void addEmail(int type, String address) {
        emails.put(type, address);
    }

    public String getDisplayName() {
        return name;
    }

    /** The phone of the given ContactsContract.CommonDataKinds.Phone type, else the first phone, else null. */
    public String getPhone(int type) {
        return pick(phones, type);
    }

    /** The email of the given ContactsContract.CommonDataKinds.Email type, else the first email, else null. */
    public String getEmail(int type) {
        return pick(emails, type);
    }

    private static String pick(Map<Integer, String> values, int type) {
        String value = values.get(type);
        if (value != null) {
            return value;
        }
        for (String first : values.values()) {
            return first;
        }
        return null;
    }
}
