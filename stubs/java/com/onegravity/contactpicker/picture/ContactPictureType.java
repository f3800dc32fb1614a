// Stand-in for the contact-picker library that Refer_Contacts calls: picture type option.
package com.onegravity.contactpicker.picture;

public enum ContactPictureType {
    ROUND
}
