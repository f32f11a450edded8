/*
 * Base class fixing the runner and the per-class and per-test setup for tests that sign in.
 */
package reg.ru;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;

import site.SiteStandIn;

/** Tests that sign in: the site's stand-in serves the account user/secret, and each test starts signed out. */
@RunWith(AppTestRunner.class)
public abstract class SiteTest {

	@BeforeClass
	public static void site() throws Exception {
		SiteStandIn.serve("user", "secret");
	}

	@Before
	public void signedOut() {
		// SessionManager is one instance for the whole JVM, so without this a sign-in from one
		// test would carry into the next.
		SessionManager.getInstance().clear();
	}
}
