/*
 * Holds the app-wide sign-in state in one instance built when the class loads. auth performs a
 * complete login against the site and records the outcome in two volatile fields, which isLogged
 * and getCookie read without taking the lock. Each auth call builds its own HttpClient with a
 * private cookie store and closes it before returning, so cookies from one attempt never carry
 * into the next. auth calls clear before anything else, so an attempt that fails in any way ends
 * signed out; callers may also call clear directly to sign out.
 */
package reg.ru;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Signs in to the site and keeps the session. There is one instance for the app: Settings calls
 * auth from a background thread and reads isLogged on the UI thread.
 */
public final class SessionManager {
	/**
	 * getInstance always returns this object, so every screen and test reads the same state.
	 */
	private static final SessionManager instance = new SessionManager();

	/**
	 * volatile so that values auth writes on a worker thread are seen by the UI thread's isLogged
	 * and getCookie, which are not synchronized.
	 */
	private volatile boolean logged = false;
	private volatile Cookie cookie = null;

	private SessionManager() {
	}

	public static SessionManager getInstance() {
		return instance;
	}

	/**
	 * Posts the credentials and the app's version to Main.AUTH_URL, keeping the cookies the site
	 * sets, then asks Main.SESS_CHECK_URL whether the session holds. A network error means not
	 * signed in.
	 */
	public synchronized boolean auth(String login, String pass, String version) {
		// Resetting first means a wrong password, a non-200 check or an IOException all end with
		// logged false and cookie null, even right after an earlier successful sign-in.
		clear();
		// The session cookie set by the login response exists only in this store, and the check
		// below sends it back because both requests go through the same client.
		BasicCookieStore cookies = new BasicCookieStore();
		CloseableHttpClient client = HttpClients.custom().setDefaultCookieStore(cookies).build();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("login", login));
			params.add(new BasicNameValuePair("password", pass));
			params.add(new BasicNameValuePair("version", version));
			HttpPost post = new HttpPost(Main.AUTH_URL);
			// Form encoding in UTF-8 turns a password such as p&ss=1 into p%26ss%3D1, so its & and
			// = cannot split into extra fields.
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			// The login response's status and body are ignored; the entity is only drained so the
			// connection can be reused. Whether sign-in worked is decided by the check alone.
			EntityUtils.consume(client.execute(post).getEntity());

			// This request carries whatever cookies the POST set; a 200 means the site accepted
			// them as a live session.
			HttpResponse check = client.execute(new HttpGet(Main.SESS_CHECK_URL));
			EntityUtils.consume(check.getEntity());
			if (check.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// Only the first stored cookie is kept. If none were stored, the session still
				// counts as signed in, but getCookie returns null.
				cookie = cookies.getCookies().isEmpty() ? null : cookies.getCookies().get(0);
				logged = true;
			}
		} catch (IOException e) {
			// A failure is only printed. logged is still false from clear, so auth returns false.
			e.printStackTrace();
		} finally {
			try {
				// The cookie store goes with the client, so only the Cookie object kept in the
				// field outlives this call.
				client.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return logged;
	}

	public boolean isLogged() {
		return logged;
	}

	/** The site's session cookie, or null when not signed in. */
	public Cookie getCookie() {
		return cookie;
	}

	/** Forgets the session. */
	public void clear() {
		logged = false;
		cookie = null;
	}
}
