/*
 * Acts as the start screen and also holds the app's shared URL and name constants, which
 * AccountMenu, Contacts and OptionsMenu read as Main.X. onCreate sets the layout first and only
 * then builds AccountMenu and TopBindings. Both look views up in that layout, so they cannot be
 * created earlier. The options menu is built and handled by OptionsMenu, with the same pattern as
 * Contacts.
 */
package reg.ru;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

public class Main extends Activity {
	public static final String BASE_PATH = "https://m.domainshop.example/";
	public static final String REG_URL = BASE_PATH + "user/new_fill";
	public static final String PANEL_START_URL = BASE_PATH + "user/welcomepage";
	public static final String LOST_PASS_URL = BASE_PATH + "user/forgot_passwd";
	public static final String AUTH_URL = BASE_PATH + "user/login";
	public static final String SESS_CHECK_URL = BASE_PATH + "misc/get_user_data";
	/**
	 * The constants written out in full use http rather than BASE_PATH's https, and they do not
	 * change when BASE_PATH is edited.
	 */
	public static final String CONTACTS_URL = "http://m.domainshop.example/company/contacts/officelist";
	public static final String WHOIS_URL = "http://m.domainshop.example/whois/index";
	
	public static final String CONTACTS_MOSCOW_URL = "http://m.domainshop.example/company/contacts/moscow";
	public static final String CONTACTS_PITER_URL = "http://m.domainshop.example/company/contacts/piter";
	public static final String CONTACTS_SAMARA_URL = "http://m.domainshop.example/company/contacts/samara";
	public static final String CONTACTS_KIEV_URL = "http://m.domainshop.example/company/contacts/kiev";
		
	public static final String NEWS_URL = "http://m.domainshop.example/news/index";
	/**
	 * The group filter is passed as a query parameter in this fixed string, not added at run time.
	 */
	public static final String ARC_URL = "http://m.domainshop.example/news/?groupid=8";
	public static final String DEDICATED_URL = BASE_PATH + "dedicated";
	public static final String VPS_URL = BASE_PATH + "vps";
	public static final String HOSTING_URL = BASE_PATH + "hosting";
	public static final String LETTERS_URL = "http://m.domainshop.example/retail/documents";
	public static final String EXP_URL = "http://m.domainshop.example/newdomain/rereg";
	public static final String TRANSFER_URL = "http://m.domainshop.example/newdomain/transfer";
	public static final String CHOOSE_URL = BASE_PATH + "newdomain/choose";
	public static final String PREMIUM_URL = BASE_PATH + "newdomain/suggest-variants";
	public static final String REG_DOMAIN_URL = BASE_PATH + "newdomain/bulk";
	
	public static final String SUPPORT_URL = BASE_PATH + "support/index";
	public static final String HELP_URL = BASE_PATH + "help/index";
	
	
	/**
	 * The whole request is one compile-time constant joined from literal pieces with all
	 * parameters already percent-encoded. Nothing in it is filled in at run time, so any change
	 * means editing the literal.
	 */
	public static final String OPENID_URL = "http://openid.yandex.ru/trusted_request/?openid.ns.e1=http%3A%2F%2Fopenid.net%2Fextensions%2Fsreg%2F1.1&openid.ns=http%3A%2F%2Fspecs.openid.net%2Fauth%2F2.0&openid.realm=http%3A%2F%2Fwww.domainshop.example%2F&openid.return_to=http%3A%2F%2Fwww.domainshop.example%2Fuser%2Fopenid_login_result%3Foic.time%3D1281284627-afc91c23539cc4fbf260"
	+"&openid.claimed_id=http%3A%2F%2Fspecs.openid.net%2Fauth%2F2.0%2Fidentifier_select"
	+"&openid.e1.required=nickname%2Cemail"
	+"&openid.mode=checkid_setup"
	+"&openid.identity=http%3A%2F%2Fspecs.openid.net%2Fauth%2F2.0%2Fidentifier_select&ncrnd=5369";
	
	public static final String SP_NAME = "ru.reg";
	
	private AccountMenu accountMenu;
	private TopBindings topBindings;
 
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        // AccountMenu.init casts this activity to reach findViewById, so it must run after
        // setContentView above.
        accountMenu = new AccountMenu(this);
        accountMenu.init();
        topBindings = new TopBindings(this);
        topBindings.init();
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// getResources is called each time the menu is built, where Contacts instead uses a field
		// cached in onCreate.
		OptionsMenu.setItems(menu, getResources());
        return true;
    }
 
    /* Handles item selections */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A non-null Intent means the item was recognised; it is started here and true marks the
        // selection as consumed.
        Intent intent = OptionsMenu.handleItemSelected(item, this);
        if (intent != null) {
        	startActivity(intent);
        	return true;
        }
        return false;
    }
}
