/*
 * Checks the Web screen. It loads the URL from its intent and shows a loading dialog until
 * progress reaches 100. Cancelling that dialog or pressing the menu key on it leads to Settings,
 * and Back steps through history. With session true it signs in from saved credentials and hands
 * the cookie to the WebView. Robolectric's shadow WebView records loaded URLs and back calls
 * instead of rendering pages.
 */
package reg.ru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

public class WebTest extends SiteTest {

	/**
	 * Builds Web from an explicit intent carrying the url and session extras; MainTest reuses it.
	 */
	static Web open(String url, boolean session) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Web.class);
		intent.putExtra("url", url);
		intent.putExtra("session", session);
		return Robolectric.buildActivity(Web.class, intent).setup().get();
	}

	static ShadowWebView webOf(Web web) {
		// The activity's content view is expected to be the WebView itself; the cast fails if the
		// layout wraps it.
		return shadowOf((WebView) shadowOf(web).getContentView());
	}

	@Test
	public void showsItsPageAndClosesTheDialogAtFullProgress() {
		Web web = open(Main.NEWS_URL, false);
		ShadowWebView view = webOf(web);
		assertEquals(Main.NEWS_URL, view.getLastLoadedUrl());
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// The shadow WebView never reports progress by itself, so the chrome client Web registered
		// is called directly with 100.
		view.getWebChromeClient().onProgressChanged((WebView) shadowOf(web).getContentView(), 100);
		assertFalse(loading.isShowing());
	}

	@Test
	public void cancelOrMenuKeyOnTheDialogGoesToSettings() {
		Web web = open(Main.NEWS_URL, false);
		ShadowDialog.getLatestDialog().cancel();
		// Dialog.cancel delivers its cancel listener through a message, so the main looper must
		// run before the started intent can be read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent settings = shadowOf(web).getNextStartedActivity();
		assertEquals(Settings.class.getName(), settings.getComponent().getClassName());
		assertTrue(settings.getBooleanExtra("fromOptionsMenu", false));
		assertTrue(web.isFinishing());

		web = open(Main.NEWS_URL, false);
		Dialog loading = ShadowDialog.getLatestDialog();
		// A key event is handled synchronously, so no looper idling is needed before checking that
		// the dialog was dismissed and Settings started.
		loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertFalse(loading.isShowing());
		assertEquals(Settings.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
		assertTrue(web.isFinishing());
	}

	@Test
	public void backStepsBackInHistory() {
		Web web = open(Main.NEWS_URL, false);
		// Telling the shadow there is history makes Back step back instead of leaving the screen.
		webOf(web).setCanGoBack(true);
		assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, webOf(web).getGoBackInvocations());
		assertFalse(web.isFinishing());
	}

	@Test
	public void signsInWithSavedCredentialsAndHandsTheCookieToTheWebView() {
		SettingsTest.save("user", "secret");
		Web web = open(Main.PANEL_START_URL, true);
		// No thread is joined here, so the test expects sign-in to be complete by the time setup
		// returns.
		assertTrue(SessionManager.getInstance().isLogged());
		String cookie = CookieManager.getInstance().getCookie(Main.PANEL_START_URL);
		assertNotNull(cookie);
		// The WebView's cookie manager must hold exactly name=value of the cookie SessionManager
		// kept, so the page loads inside the signed-in session.
		assertEquals(SessionManager.getInstance().getCookie().getName() + "=" + SessionManager.getInstance().getCookie().getValue(), cookie);
		assertEquals(Main.PANEL_START_URL, webOf(web).getLastLoadedUrl());
	}
}
