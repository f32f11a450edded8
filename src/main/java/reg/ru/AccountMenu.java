/*
 * Every button that init finds shares one listener, accountOnClickListener. The listener switches
 * on the clicked view's id and starts Web with two extras: a "url" taken from one of Main's URL
 * constants and a "session" flag set to true. init looks each button up in the activity's current
 * content view, so it must run after that activity calls setContentView with a layout that holds
 * all thirteen ids. Main does this in onCreate. If an id is missing from the layout, findViewById
 * returns null and the chained setOnClickListener call throws.
 */
package reg.ru;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Wires the start screen's service buttons so each one opens its page in Web. The context passed
 * in must be an Activity, because init casts it to reach findViewById.
 */
public class AccountMenu {
	/**
	 * This one context is used two ways: cast to Activity in init to find the buttons, and used
	 * directly in the listener as the source of each Intent and to call startActivity.
	 */
	Context mContext;
	
	/**
	 * The constructor only stores the context, so it can run before any layout exists. Wiring is
	 * deferred to init.
	 */
	public AccountMenu(Context context) {
		mContext = context;
	}
	
	/**
	 * Each call attaches the same listener instance, so a button's behaviour depends only on which
	 * case its id matches below.
	 */
	public void init() {
		((Activity) mContext).findViewById(R.id.buttonRegDomain).setOnClickListener(accountOnClickListener);
		((Activity) mContext).findViewById(R.id.buttonPremium).setOnClickListener(accountOnClickListener);
		((Activity) mContext).findViewById(R.id.buttonChoose).setOnClickListener(accountOnClickListener);
		((Activity) mContext).findViewById(R.id.buttonTransfer).setOnClickListener(accountOnClickListener);
		((Activity) mContext).findViewById(R.id.buttonExpDomains).setOnClickListener(accountOnClickListener);
		((Activity) mContext).findViewById(R.id.buttonLetters).setOnClickListener(accountOnClickListener);
		((Activity) mContext).findViewById(R.id.buttonHosting).setOnClickListener(accountOnClickListener);
		((Activity) mContext).findViewById(R.id.buttonVPS).setOnClickListener(accountOnClickListener);
		((Activity) mContext).findViewById(R.id.buttonDedicated).setOnClickListener(accountOnClickListener);
		((Activity) mContext).findViewById(R.id.buttonNews).setOnClickListener(accountOnClickListener);
		((Activity) mContext).findViewById(R.id.buttonArc).setOnClickListener(accountOnClickListener);
		((Activity) mContext).findViewById(R.id.buttonSupport).setOnClickListener(accountOnClickListener);
		((Activity) mContext).findViewById(R.id.buttonHelp).setOnClickListener(accountOnClickListener);
	}
	
	/**
	 * Field initializers run before the constructor body, so this listener already exists when
	 * init attaches it. It reads mContext only at click time, after the constructor has set it.
	 */
	View.OnClickListener accountOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each of the thirteen cases builds the same kind of Intent and differs only in which
			// Main constant goes in "url". For example, buttonVPS gives url = Main.VPS_URL, which
			// is BASE_PATH + "vps", with session = true.
			switch (v.getId()) {
			case R.id.buttonRegDomain:
				Intent intent1 = new Intent(mContext, Web.class);
		        intent1.putExtra("url", Main.REG_DOMAIN_URL);
		        // Every case here sets "session" to true; no button in this menu opens Web without
		        // it.
		        intent1.putExtra("session", true);
		        mContext.startActivity(intent1);
		        break;
			case R.id.buttonPremium:
				Intent intent2 = new Intent(mContext, Web.class);
		        intent2.putExtra("url", Main.PREMIUM_URL);
		        intent2.putExtra("session", true);
		        mContext.startActivity(intent2);
		        break;
			case R.id.buttonChoose:
				Intent intent3 = new Intent(mContext, Web.class);
		        intent3.putExtra("url", Main.CHOOSE_URL);
		        intent3.putExtra("session", true);
		        mContext.startActivity(intent3);
		        break;
			case R.id.buttonTransfer:
				Intent intent4 = new Intent(mContext, Web.class);
		        intent4.putExtra("url", Main.TRANSFER_URL);
		        intent4.putExtra("session", true);
		        mContext.startActivity(intent4);
		        break;
			case R.id.buttonExpDomains:
				Intent intent5 = new Intent(mContext, Web.class);
		        intent5.putExtra("url", Main.EXP_URL);
		        intent5.putExtra("session", true);
		        mContext.startActivity(intent5);
		        break;
			case R.id.buttonLetters:
				Intent intent6 = new Intent(mContext, Web.class);
		        intent6.putExtra("url", Main.LETTERS_URL);
		        intent6.putExtra("session", true);
		        mContext.startActivity(intent6);
		        break;
			case R.id.buttonHosting:
				Intent intent7 = new Intent(mContext, Web.class);
		        intent7.putExtra("url", Main.HOSTING_URL);
		        intent7.putExtra("session", true);
		        mContext.startActivity(intent7);
		        break;
			case R.id.buttonVPS:
				Intent intent8 = new Intent(mContext, Web.class);
		        intent8.putExtra("url", Main.VPS_URL);
		        intent8.putExtra("session", true);
		        mContext.startActivity(intent8);
		        break;
			case R.id.buttonDedicated:
				Intent intent9 = new Intent(mContext, Web.class);
		        intent9.putExtra("url", Main.DEDICATED_URL);
		        intent9.putExtra("session", true);
		        mContext.startActivity(intent9);
		        break;
			case R.id.buttonNews:
				Intent intent10 = new Intent(mContext, Web.class);
		        intent10.putExtra("url", Main.NEWS_URL);
		        intent10.putExtra("session", true);
		        mContext.startActivity(intent10);
		        break;
			case R.id.buttonArc:
				Intent intent11 = new Intent(mContext, Web.class);
		        intent11.putExtra("url", Main.ARC_URL);
		        intent11.putExtra("session", true);
		        mContext.startActivity(intent11);
		        break;
			case R.id.buttonSupport:
				Intent intent12 = new Intent(mContext, Web.class);
		        intent12.putExtra("url", Main.SUPPORT_URL);
		        intent12.putExtra("session", true);
		        mContext.startActivity(intent12);
		        break;
			case R.id.buttonHelp:
				Intent intent13 = new Intent(mContext, Web.class);
		        intent13.putExtra("url", Main.HELP_URL);
		        intent13.putExtra("session", true);
		        mContext.startActivity(intent13);
		        break;
			// Any other view that is given this package-visible listener falls through here and
			// nothing starts.
			default:
				break;
			}
		}
	};
}
