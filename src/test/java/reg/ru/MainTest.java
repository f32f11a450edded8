/*
 * Drives Main and the options menu through Robolectric, reading each action's result from the
 * activity shadow rather than launching anything. The static helpers start, chosen and choose are
 * reused elsewhere: ContactsTest uses chosen, and the last test here combines choose with
 * SettingsTest.open and WebTest.open. Changing their assertions therefore changes those checks
 * too.
 */
package reg.ru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/** The start screen, its top bar and the options menu that every screen shares. */
@RunWith(AppTestRunner.class)
public class MainTest {

	/** Main as the launcher starts it. */
	static Main start() {
		// Uses the intent a launcher would send, with ACTION_MAIN and CATEGORY_LAUNCHER, rather
		// than a bare intent for Main.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("ru.reg");
		return Robolectric.buildActivity(Main.class, launch).setup().get();
	}

	@Test
	public void serviceButtonsOpenTheirPagesAskingForASession() {
		Main main = start();
		// buttons and urls are parallel arrays; entry i of each belongs together, in the same
		// order.
		int[] buttons = { R.id.buttonRegDomain, R.id.buttonPremium, R.id.buttonChoose, R.id.buttonTransfer,
				R.id.buttonExpDomains, R.id.buttonLetters, R.id.buttonHosting, R.id.buttonVPS, R.id.buttonDedicated,
				R.id.buttonNews, R.id.buttonArc, R.id.buttonSupport, R.id.buttonHelp };
		String[] urls = { Main.REG_DOMAIN_URL, Main.PREMIUM_URL, Main.CHOOSE_URL, Main.TRANSFER_URL, Main.EXP_URL,
				Main.LETTERS_URL, Main.HOSTING_URL, Main.VPS_URL, Main.DEDICATED_URL, Main.NEWS_URL, Main.ARC_URL,
				Main.SUPPORT_URL, Main.HELP_URL };
		for (int i = 0; i < buttons.length; i++) {
			// performClick returns true only when the view has a click listener, so a button left
			// without one fails here.
			assertTrue(main.findViewById(buttons[i]).performClick());
			Intent web = shadowOf(main).getNextStartedActivity();
			assertEquals(Web.class.getName(), web.getComponent().getClassName());
			assertEquals(urls[i], web.getStringExtra("url"));
			assertTrue(web.getBooleanExtra("session", false));
		}
	}

	@Test
	public void topPhoneOffersToDialIt() {
		Main main = start();
		main.findViewById(R.id.top_phone).performClick();
		Intent dial = chosen(main);
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel:+74955550100", dial.getDataString());
	}

	/** What the activity offered through a chooser. */
	static Intent chosen(Activity activity) {
		// The outer intent must be a chooser. What the activity actually offered is the intent
		// parcelled inside it as EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/** Builds the activity's options menu, picks the entry at index and returns what it started. */
	static Intent choose(Activity activity, int index) {
		Menu menu = new RoboMenu(activity);
		// onCreateOptionsMenu must return true for the menu to show. The fixed size of 5 guards
		// the indexes callers pass: 0 account panel, 1 Main, 2 Whois, 3 Contacts, 4 Settings.
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals(5, menu.size());
		MenuItem item = menu.getItem(index);
		// true means the activity handled the item itself rather than passing it on.
		assertTrue(activity.onOptionsItemSelected(item));
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void optionsMenuStartsItsFiveScreens() {
		Main main = start();
		Intent account = choose(main, 0);
		assertEquals(Web.class.getName(), account.getComponent().getClassName());
		assertEquals(Main.PANEL_START_URL, account.getStringExtra("url"));
		assertTrue(account.getBooleanExtra("session", false));
		// Entry 1 starts Main again even when Main is the screen already showing.
		assertEquals(Main.class.getName(), choose(main, 1).getComponent().getClassName());
		assertEquals(Whois.class.getName(), choose(main, 2).getComponent().getClassName());
		assertEquals(Contacts.class.getName(), choose(main, 3).getComponent().getClassName());
		Intent settings = choose(main, 4);
		assertEquals(Settings.class.getName(), settings.getComponent().getClassName());
		// The flag tells Settings it was reached from the menu; SettingsTest covers how Settings
		// reacts with and without it.
		assertTrue(settings.getBooleanExtra("fromOptionsMenu", false));
	}

	@Test
	public void everyScreenOffersTheOptionsMenu() {
		Contacts contacts = Robolectric.buildActivity(Contacts.class).setup().get();
		assertEquals(Whois.class.getName(), choose(contacts, 2).getComponent().getClassName());
		Whois whois = Robolectric.buildActivity(Whois.class).setup().get();
		assertEquals(Contacts.class.getName(), choose(whois, 3).getComponent().getClassName());
		Settings settings = SettingsTest.open(true);
		assertEquals(Main.class.getName(), choose(settings, 1).getComponent().getClassName());
		Web web = WebTest.open(Main.NEWS_URL, false);
		assertEquals(Settings.class.getName(), choose(web, 4).getComponent().getClassName());
		// Choosing Settings from Web's menu is expected to finish Web as well.
		assertTrue(web.isFinishing());
	}
}
