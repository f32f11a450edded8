/*
 * Drives the Settings screen through sign-in, registration and its two links, with SiteTest's
 * server behind the sign-in. Credentials are either typed into the form or written into the ru.reg
 * shared preferences by save before the activity starts. Sign-in runs on Settings' mLoginThread,
 * so signInDone waits for that thread and then drains the main looper before anything is asserted.
 * MainTest and WebTest reuse open and save.
 */
package reg.ru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class SettingsTest extends SiteTest {

	static void save(String login, String pass) {
		// commit writes synchronously, so the values are in place before the activity under test
		// reads them. The registration test shows Settings keeps them under the same file and
		// keys.
		RuntimeEnvironment.getApplication().getSharedPreferences("ru.reg", Context.MODE_PRIVATE).edit()
				.putString("login", login).putString("pass", pass).commit();
	}

	static Settings open(boolean fromOptionsMenu) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Settings.class);
		// false is how the screen opens at start; true is how the options menu opens it, as
		// MainTest checks.
		intent.putExtra("fromOptionsMenu", fromOptionsMenu);
		return Robolectric.buildActivity(Settings.class, intent).setup().get();
	}

	static void type(Settings settings, int id, String text) {
		((EditText) settings.findViewById(id)).setText(text);
	}

	static String text(Settings settings, int id) {
		return ((TextView) settings.findViewById(id)).getText().toString();
	}

	static void signInDone(Settings settings) throws InterruptedException {
		// Join first so the network call has finished, then idle to run whatever that thread
		// posted to the UI thread; in the reverse order the looper could run before the result
		// arrives. mLoginThread must already be set, so call this only after a sign-in has
		// started.
		settings.mLoginThread.join();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void savedCredentialsSignInByThemselvesAndOpenThePanel() throws Exception {
		save("user", "secret");
		Settings settings = open(false);
		signInDone(settings);
		// With saved credentials and opened as at start, Settings signs in by itself, starts the
		// account panel with a session and finishes.
		Intent web = shadowOf(settings).getNextStartedActivity();
		assertEquals(Web.class.getName(), web.getComponent().getClassName());
		assertEquals(Main.PANEL_START_URL, web.getStringExtra("url"));
		assertTrue(web.getBooleanExtra("session", false));
		assertTrue(settings.isFinishing());
	}

	@Test
	public void failedSignInLeavesTheFormFilledIn() throws Exception {
		Settings settings = open(false);
		type(settings, R.id.login, "user");
		type(settings, R.id.pass, "wrong");
		settings.findViewById(R.id.buttonSave).performClick();
		signInDone(settings);
		// A refused password starts nothing, and the screen stays open with what was typed.
		assertNull(shadowOf(settings).getNextStartedActivity());
		assertFalse(settings.isFinishing());
		assertEquals("user", text(settings, R.id.login));
		assertEquals("wrong", text(settings, R.id.pass));
	}

	@Test
	public void signInWithAnEmptyFieldShowsTheToast() {
		Settings settings = open(false);
		type(settings, R.id.login, "user");
		// The password is empty, so the check fails before any thread starts and mLoginThread
		// stays null.
		settings.findViewById(R.id.buttonSave).performClick();
		assertEquals(settings.getString(R.string.account_error), ShadowToast.getTextOfLatestToast());
		assertNull(settings.mLoginThread);
	}

	@Test
	public void onceSignedInTheFirstFocusOpensTheOptionsMenu() {
		Settings signedOut = open(true);
		// The options menu, when shown, adds a window to the window manager, so counting windows
		// before and after focus reveals whether it opened.
		int windows = windowsOf(signedOut).getViews().size();
		signedOut.onWindowFocusChanged(true);
		assertEquals(windows, windowsOf(signedOut).getViews().size());

		// Signs in directly so that the next Settings starts already signed in.
		assertTrue(SessionManager.getInstance().auth("user", "secret", "1.0"));
		Settings settings = open(true);
		windows = windowsOf(settings).getViews().size();
		settings.onWindowFocusChanged(true);
		assertEquals(windows + 1, windowsOf(settings).getViews().size());
		// Losing and regaining focus must not add another window: the menu opens only on the first
		// focus.
		settings.onWindowFocusChanged(false);
		settings.onWindowFocusChanged(true);
		assertEquals(windows + 1, windowsOf(settings).getViews().size());
	}

	static ShadowWindowManagerImpl windowsOf(Settings settings) {
		// The shadow of the activity's window manager records every view added to it.
		return (ShadowWindowManagerImpl) shadowOf((WindowManager) settings.getSystemService(Context.WINDOW_SERVICE));
	}

	@Test
	public void registrationChecksShowTheirToasts() {
		Settings settings = open(false);
		// Checks run in order. A login alone fails the empty-field check. Then abc twice passes
		// that check but is too short. Then abcd and abce pass the length check, so four
		// characters are enough, but the two entries don't match.
		type(settings, R.id.reg_login, "newbie");
		settings.findViewById(R.id.buttonReg).performClick();
		assertEquals(settings.getString(R.string.account_error), ShadowToast.getTextOfLatestToast());

		type(settings, R.id.reg_pass, "abc");
		type(settings, R.id.reg_pass_rep, "abc");
		settings.findViewById(R.id.buttonReg).performClick();
		assertEquals(settings.getString(R.string.reg_short_pass), ShadowToast.getTextOfLatestToast());

		type(settings, R.id.reg_pass, "abcd");
		type(settings, R.id.reg_pass_rep, "abce");
		settings.findViewById(R.id.buttonReg).performClick();
		assertEquals(settings.getString(R.string.reg_wrong_pass_rep), ShadowToast.getTextOfLatestToast());
		// None of the three refused attempts may open a page.
		assertNull(shadowOf(settings).getNextStartedActivity());
	}

	@Test
	public void registrationSavesTheCredentialsAndOpensTheRegistrationPage() {
		Settings settings = open(false);
		type(settings, R.id.reg_login, "new user");
		type(settings, R.id.reg_pass, "p&ss=1");
		type(settings, R.id.reg_pass_rep, "p&ss=1");
		settings.findViewById(R.id.buttonReg).performClick();
		Intent web = shadowOf(settings).getNextStartedActivity();
		// Each value is percent-encoded, with space as %20, & as %26 and = as %3D, so typed text
		// cannot add parameters to the query.
		assertEquals(Main.REG_URL + "?new_login=new%20user&new_password=p%26ss%3D1&new_password2=p%26ss%3D1",
				web.getStringExtra("url"));
		assertEquals("new user", settings.getSharedPreferences("ru.reg", Context.MODE_PRIVATE).getString("login", ""));
		assertEquals("p&ss=1", settings.getSharedPreferences("ru.reg", Context.MODE_PRIVATE).getString("pass", ""));
		// After registering, the new login also fills the sign-in field.
		assertEquals("new user", text(settings, R.id.login));
	}

	@Test
	public void lostPasswordAndOpenIdLinksOpenTheirPages() {
		Settings settings = open(false);
		settings.findViewById(R.id.lostPass).performClick();
		// The lost-password page is checked against a literal address, while the OpenID link uses
		// Main.OPENID_URL.
		assertEquals("https://m.domainshop.example/user/forgot_passwd",
				shadowOf(settings).getNextStartedActivity().getStringExtra("url"));
		settings.findViewById(R.id.openId).performClick();
		assertEquals(Main.OPENID_URL, shadowOf(settings).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void openIdLabelIsUnderlinedWhiteWithItsYaInRed() {
		Settings settings = open(false);
		Spanned label = (Spanned) ((TextView) settings.findViewById(R.id.openId)).getText();
		// Index of the character Я; the red span must cover exactly that one character.
		int ya = label.toString().indexOf("Я");
		assertEquals(1, label.getSpans(0, label.length(), UnderlineSpan.class).length);
		ForegroundColorSpan[] colours = label.getSpans(0, label.length(), ForegroundColorSpan.class);
		// The test expects getSpans to give the whole-label white span first and the red one
		// second.
		assertEquals(Color.WHITE, colours[0].getForegroundColor());
		assertEquals(0, label.getSpanStart(colours[0]));
		assertEquals(label.length(), label.getSpanEnd(colours[0]));
		assertEquals(Color.RED, colours[1].getForegroundColor());
		assertEquals(ya, label.getSpanStart(colours[1]));
		assertEquals(ya + 1, label.getSpanEnd(colours[1]));
	}
}
