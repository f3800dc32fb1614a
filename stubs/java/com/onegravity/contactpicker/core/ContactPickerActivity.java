// Stand-in for the contact-picker library that Refer_Contacts calls: a minimal multi-select picker screen.
package com.onegravity.contactpicker.core;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.onegravity.contactpicker.contact.Contact;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ContactPickerActivity extends Activity {

    private final List<Contact> contacts = new ArrayList<Contact>();
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Only the theme extra is read. The description, sort order and picture options that the
        // library takes as extras are ignored.
        int theme = intent != null ? intent.getIntExtra("EXTRA_THEME", 0) : 0;
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);

        // Contacts are queried synchronously on the main thread before the list is built, while
        // the library loads them in the background.
        loadContacts();

        List<String> labels = new ArrayList<String>();
        for (Contact contact : contacts) {
            labels.add(label(contact));
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_multiple_choice, labels));
        root.addView(listView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDone();
            }
        });
        root.addView(done, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void onDone() {
        ArrayList<Contact> picked = new ArrayList<Contact>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        if (checked != null) {
            for (int i = 0; i < contacts.size(); i++) {
                if (checked.get(i)) {
                    picked.add(contacts.get(i));
                }
            }
        }
        setResult(RESULT_OK, new Intent().putExtra("RESULT_CONTACT_DATA", picked));
        finish();
    }

    private void loadContacts() {
        String[] projection = {
                Data.CONTACT_ID, Data.DISPLAY_NAME, Data.MIMETYPE, Data.DATA1, Data.DATA2
        };
        String selection = Data.MIMETYPE + " IN (?,?,?)";
        String[] args = {
                StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE
        };
        Cursor cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                projection, selection, args, Data.DISPLAY_NAME);
        if (cursor == null) {
            return;
        }
        LinkedHashMap<Long, Contact> byId = new LinkedHashMap<Long, Contact>();
        try {
            int idCol = cursor.getColumnIndex(Data.CONTACT_ID);
            int nameCol = cursor.getColumnIndex(Data.DISPLAY_NAME);
            int mimeCol = cursor.getColumnIndex(Data.MIMETYPE);
            int data1Col = cursor.getColumnIndex(Data.DATA1);
            int data2Col = cursor.getColumnIndex(Data.DATA2);
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idCol);
                Contact contact = byId.get(id);
                if (contact == null) {
                    contact = new Contact(cursor.getString(nameCol));
                    byId.put(id, contact);
                }
                String mime = cursor.getString(mimeCol);
                String value = cursor.getString(data1Col);
                int type = cursor.isNull(data2Col) ? 0 : cursor.getInt(data2Col);
                if (value == null) {
                    continue;
                }
                if (Phone.CONTENT_ITEM_TYPE.equals(mime)) {
                    contact.addPhone(type, value);
                } else if (Email.CONTENT_ITEM_TYPE.equals(mime)) {
                    contact.addEmail(type, value);
                }
            }
        } finally {
            cursor.close();
        }
        contacts.addAll(byId.values());
    }

    private static String label(Contact contact) {
        String name = contact.getDisplayName() != null ? contact.getDisplayName() : "";
        // Integer.MIN_VALUE matches no type, so these give the first phone / email.
        String detail = contact.getPhone(Integer.MIN_VALUE);
        if (detail == null) {
            detail = contact.getEmail(Integer.MIN_VALUE);
        }
        return detail != null ? name + "\n" + detail : name;
    }
}
