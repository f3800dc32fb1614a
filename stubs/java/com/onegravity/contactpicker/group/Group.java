// Stand-in for the contact-picker library that Refer_Contacts calls: a group of contacts.
package com.onegravity.contactpicker.group;

import com.onegravity.contactpicker.contact.Contact;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Group implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final ArrayList<Contact> contacts = new ArrayList<Contact>();

    public Group(String name) {
        this.name = name;
    }

    public void add(Contact c) {
        contacts.add(c);
    }

    public List<Contact> getContacts() {
        return contacts;
    }
}
