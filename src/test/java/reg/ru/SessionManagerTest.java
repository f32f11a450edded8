/*
 * Runs the real HttpClient against the server SiteTest starts, in three steps that share the
 * single SessionManager. A right password signs in and yields the site's cookie, a wrong one
 * afterwards must undo that state, and clear must undo it too.
 */
package reg.ru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SessionManagerTest extends SiteTest {

	@Test
	public void rightPasswordSignsInWrongOneDoesNotAndClearForgets() {
		SessionManager sm = SessionManager.getInstance();
		assertTrue(sm.auth("user", "secret", "1.0"));
		assertTrue(sm.isLogged());
		assertEquals("m.domainshop.example", sm.getCookie().getDomain());

		assertFalse(sm.auth("user", "wrong", "1.0"));
		assertFalse(sm.isLogged());
		assertNull(sm.getCookie());

		assertTrue(sm.auth("user", "secret", "1.0"));
		sm.clear();
		assertFalse(sm.isLogged());
		assertNull(sm.getCookie());
	}
}
