/*
 * Checks that each Whois lookup opens Web on Main.WHOIS_URL with a query of its own kind, and that
 * an empty field starts nothing.
 */
package reg.ru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class WhoisTest {

	/**
	 * Types the query, clicks the button, asserts that Web was the target and returns the URL it
	 * was given.
	 */
	static String lookUp(Whois whois, int field, String query, int button) {
		((EditText) whois.findViewById(field)).setText(query);
		whois.findViewById(button).performClick();
		Intent web = shadowOf(whois).getNextStartedActivity();
		assertEquals(Web.class.getName(), web.getComponent().getClassName());
		return web.getStringExtra("url");
	}

	@Test
	public void lookUpsOpenTheWhoisPageWithTheirQuery() {
		Whois whois = Robolectric.buildActivity(Whois.class).setup().get();
		// Each button puts its own parameters ahead of dname: none for a domain, host_info=1 for
		// an IP and tld=NS for a name server. The typed text is passed through unchanged.
		assertEquals(Main.WHOIS_URL + "?dname=example.com", lookUp(whois, R.id.domain, "example.com", R.id.buttonDomain));
		assertEquals(Main.WHOIS_URL + "?host_info=1&dname=192.0.2.7", lookUp(whois, R.id.ip, "192.0.2.7", R.id.buttonIP));
		assertEquals(Main.WHOIS_URL + "?tld=NS&dname=ns1.example.com", lookUp(whois, R.id.dns, "ns1.example.com", R.id.buttonDNS));
	}

	@Test
	public void anEmptyFieldShowsTheToast() {
		Whois whois = Robolectric.buildActivity(Whois.class).setup().get();
		// The DNS field is left empty, and the toast expected is the same account_error text
		// Settings shows for empty fields.
		whois.findViewById(R.id.buttonDNS).performClick();
		assertEquals(whois.getString(R.string.account_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(whois).getNextStartedActivity());
	}
}
