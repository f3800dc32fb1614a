// Stand-in for the contact-picker library that Refer_Contacts calls: contact description option.
package com.onegravity.contactpicker.contact;

public enum ContactDescription {
    ADDRESS
}
