package reg.ru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import site.SiteStandIn;

@RunWith(AppTestRunner.class)
public class SessionManagerTest {

	@BeforeClass
	public static void site() throws Exception {
		SiteStandIn.serve("user", "secret");
	}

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
