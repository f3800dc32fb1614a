// Stand-in for the contact-picker library that Refer_Contacts calls: contact description type option.
package com.onegravity.contactpicker.contact;

public enum ContactSortOrder {
    AUTOMATIC
}
