/*
 * Tests for the contact-referral screen, which launches a contact picker for a result as soon as
 * it starts. `pick` answers that request with chosen contacts and groups. Pressing Done then posts
 * one referral per contact, group members included. The referral goes to the saved instance with
 * the cookie extra, or to the referral service when there is no cookie. PortalStub.received()
 * keeps every request, so each test notes its size before Done and compares only what came after.
 */
package in.wellanex.materialtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.convergence.uknowvahrms.R;
import com.onegravity.contactpicker.contact.Contact;
import com.onegravity.contactpicker.core.ContactPickerActivity;
import com.onegravity.contactpicker.group.Group;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.PortalStub;

@RunWith(RobolectricTestRunner.class)
public class ReferContactsTest {

    @Before
    public void signedInOnAcme() throws Exception {
        // AsyncTask work then runs on the calling thread, so the requests finish inside
        // performClick; idling the main looper afterwards delivers the toasts and the finish.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Screens.startServer();
        Screens.saveInstance("https://acme.example");
    }

    /**
     * The work number "000" is added before the mobile one, and the expected posts carry the
     * mobile number, so the screen must pick the mobile phone rather than the first.
     */
    private static Contact contact(String name, String phone, String email) {
        Contact contact = new Contact(name);
        contact.addPhone(Phone.TYPE_WORK, "000");
        contact.addPhone(Phone.TYPE_MOBILE, phone);
        contact.addEmail(Email.TYPE_WORK, email);
        return contact;
    }

    /** Opens the screen, checks that it asked for the picker, and answers with the picked contacts and groups. */
    private static Refer_Contacts pick(Intent intent, int result, Intent picked) {
        // setup() runs create, start and resume, which is when the picker is requested;
        // receiveResult then calls onActivityResult with the given code and data, and the data may
        // be null.
        Refer_Contacts refer = Robolectric.buildActivity(Refer_Contacts.class, intent).setup().get();
        Intent picker = shadowOf(refer).getNextStartedActivityForResult().intent;
        assertEquals(ContactPickerActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(refer).receiveResult(picker, result, picked);
        return refer;
    }

    private static List<String> referralsSince(int count) {
        // `count` must not exceed the current size, or subList throws; the returned view is read
        // at once by toString.
        return PortalStub.received().subList(count, PortalStub.received().size());
    }

    @Test
    public void pickedContactsAndGroupsAreReferredToTheInstanceWithTheTickedDestinations() {
        Group team = new Group("Team");
        team.add(contact("Bob Roe", "555-0102", "bob@example.org"));
        ArrayList<Contact> contacts = new ArrayList<>();
        contacts.add(contact("Ann Lee", "555-0101", "ann@example.org"));
        ArrayList<Group> groups = new ArrayList<>();
        groups.add(team);
        Refer_Contacts refer = pick(new Intent().putExtra("cookie", "sid=r1"), Activity.RESULT_OK,
                new Intent().putExtra("RESULT_CONTACT_DATA", contacts).putExtra("RESULT_GROUP_DATA", groups));
        // The count adds direct contacts and group members: one picked contact plus one member of
        // Team gives "2", with the plural word.
        assertEquals("2 \n contacts selected", ((TextView) refer.findViewById(R.id.Num_contacts)).getText().toString());
        // HRMS starts ticked; clicking CRM adds it, so the requirement becomes "CRM|HRMS|", with
        // each destination followed by a pipe.
        assertTrue(((CheckedTextView) refer.findViewById(R.id.Uknowva_HRMS)).isChecked());

        int before = PortalStub.received().size();
        refer.findViewById(R.id.Uknowva_CRM).performClick();
        refer.findViewById(R.id.btn_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2 Contacts referred successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(refer.isFinishing());
        // Direct contacts are posted before group members, each to acme.example with the session
        // cookie sid=r1.
        assertEquals("[refer acme.example {contact=555-0101, email=ann@example.org, name=Ann Lee, "
                + "other_details={\"requirement\":\"CRM|HRMS|\"}} cookie=sid=r1, refer acme.example {contact=555-0102, "
                + "email=bob@example.org, name=Bob Roe, other_details={\"requirement\":\"CRM|HRMS|\"}} cookie=sid=r1]",
                referralsSince(before).toString());
    }

    @Test
    public void withoutASessionTheReferralServiceGetsTheContact() {
        ArrayList<Contact> contacts = new ArrayList<>();
        contacts.add(contact("Ann Lee", "555-0101", "ann@example.org"));
        Refer_Contacts refer = pick(new Intent(), Activity.RESULT_OK, new Intent().putExtra("RESULT_CONTACT_DATA", contacts));
        assertEquals("1 \n contact selected", ((TextView) refer.findViewById(R.id.Num_contacts)).getText().toString());
        int before = PortalStub.received().size();
        refer.findViewById(R.id.btn_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[refer referral-service.example {contact=555-0101, email=ann@example.org, name=Ann Lee, "
                + "other_details={\"requirement\":\"HRMS|\"}}]", referralsSince(before).toString());
    }

    @Test
    public void aGroupsContactThatBothEndpointsRefuseIsPostedOnceEachWithTheCookieOnlyToTheInstanceAndFails() {
        Group team = new Group("Team");
        team.add(new Contact("Cy Doe"));
        ArrayList<Group> groups = new ArrayList<>();
        groups.add(team);
        Refer_Contacts refer = pick(new Intent().putExtra("cookie", "sid=r2"), Activity.RESULT_OK, new Intent()
                .putExtra("RESULT_CONTACT_DATA", new ArrayList<>()).putExtra("RESULT_GROUP_DATA", groups));
        assertEquals("1 \n contact selected", ((TextView) refer.findViewById(R.id.Num_contacts)).getText().toString());
        int before = PortalStub.received().size();
        refer.findViewById(R.id.btn_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Error sending contacts", ShadowToast.getTextOfLatestToast());
        String form = " {contact=, email=, name=Cy Doe, other_details={\"requirement\":\"HRMS|\"}}";
        // The instance refuses and the referral service is tried next, once each; only the
        // instance request carries the cookie, and both refusals end in the error toast.
        assertEquals("[refer acme.example" + form + " cookie=sid=r2, refer referral-service.example" + form + "]",
                referralsSince(before).toString());
    }

    @Test
    public void doneWithNoContactsSaysSoAndACancelledPickerClosesTheScreen() {
        // Built without an intent and never given a picker result, the screen has no contacts when
        // Done is pressed.
        Refer_Contacts refer = Robolectric.buildActivity(Refer_Contacts.class).setup().get();
        refer.findViewById(R.id.btn_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No contacts available", ShadowToast.getTextOfLatestToast());

        // A cancelled picker with null data makes the screen finish.
        assertTrue(pick(new Intent(), Activity.RESULT_CANCELED, null).isFinishing());
    }
}
