// Stand-in for the contact-picker library that Refer_Contacts calls: a group of contacts.
package com.onegravity.contactpicker.a;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class a implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final ArrayList<com.onegravity.contactpicker.contact.a> contacts =
            new ArrayList<com.onegravity.contactpicker.contact.a>();

    public a(String name) {
        this.name = name;
    }

    public void add(com.onegravity.contactpicker.contact.a c) {
        contacts.add(c);
    }

    public List<com.onegravity.contactpicker.contact.a> d() {
        return contacts;
    }
}
