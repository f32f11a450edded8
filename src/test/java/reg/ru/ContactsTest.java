/*
 * Checks the Contacts screen under Robolectric. Each office button must start Web with that
 * office's URL and the session flag. Each contact field must offer, through a chooser, an intent
 * whose kind depends on the field: dial, mail or instant message. Nothing is launched for real;
 * each click's result is read back from the activity shadow's queue of started intents.
 */
package reg.ru;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class ContactsTest {

	@Test
	public void officeButtonsOpenTheirPages() {
		Contacts contacts = Robolectric.buildActivity(Contacts.class).setup().get();
		int[] buttons = { R.id.buttonContactsMoscow, R.id.buttonContactsPiter, R.id.buttonContactsSamara,
				R.id.buttonContactsKiev };
		String[] urls = { Main.CONTACTS_MOSCOW_URL, Main.CONTACTS_PITER_URL, Main.CONTACTS_SAMARA_URL,
				Main.CONTACTS_KIEV_URL };
		// buttons and urls are parallel arrays: index i pairs a button with the URL it must load,
		// so both arrays have to be edited together.
		for (int i = 0; i < buttons.length; i++) {
			contacts.findViewById(buttons[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// intent the latest click started.
			Intent web = shadowOf(contacts).getNextStartedActivity();
			assertEquals(Web.class.getName(), web.getComponent().getClassName());
			assertEquals(urls[i], web.getStringExtra("url"));
			assertTrue(web.getBooleanExtra("session", false));
		}
	}

	/**
	 * Clicks a field and unwraps the intent the chooser carries; MainTest.chosen also asserts that
	 * a chooser was what started.
	 */
	static Intent tap(Contacts contacts, int field) {
		contacts.findViewById(field).performClick();
		return MainTest.chosen(contacts);
	}

	@Test
	public void fieldsHandTheirTextToAnOutsideAppByKind() {
		Contacts contacts = Robolectric.buildActivity(Contacts.class).setup().get();
		Intent call = tap(contacts, R.id.phone2);
		assertEquals(Intent.ACTION_VIEW, call.getAction());
		assertEquals("tel:+74955550102", call.getDataString());
		assertEquals("tel:+74955550101", tap(contacts, R.id.phone6).getDataString());

		// Mail uses ACTION_SEND with the address in an EXTRA_EMAIL array, while the
		// instant-message fields use ACTION_SENDTO with an imto URI that names the service and the
		// handle.
		Intent mail = tap(contacts, R.id.email1);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "moscow@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		Intent icq = tap(contacts, R.id.icq1);
		assertEquals(Intent.ACTION_SENDTO, icq.getAction());
		assertEquals("imto://icq/100000001", icq.getDataString());

		assertEquals("imto://skype/shop.example", tap(contacts, R.id.skype1).getDataString());
	}
}
