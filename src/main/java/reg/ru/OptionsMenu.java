/*
 * Two static methods that share the five MENU_ id constants: setItems adds the items using these
 * ids, and handleItemSelected maps the same ids back to an Intent, or to null for anything else.
 * Main and Contacts call both and start the Intent only when it is not null. A new item must be
 * added in both places with the same id.
 */
package reg.ru;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.Menu;
import android.view.MenuItem;

public final class OptionsMenu {

	/**
	 * The ids begin at Menu.FIRST, which is 1, and rise by one, so the five items are 1 to 5.
	 */
	public static final int MENU_ACCOUNT = Menu.FIRST;
	public static final int MENU_SERVICES = Menu.FIRST + 1;
	public static final int MENU_WHOIS = Menu.FIRST + 2;
	public static final int MENU_CONTACTS = Menu.FIRST + 3;
	public static final int MENU_SETTINGS = Menu.FIRST + 4;

	/**
	 * All items use Menu.NONE as group and order, so they show in the order added.
	 */
	public static void setItems(Menu menu, Resources resources) {
		menu
				.add(Menu.NONE, MENU_ACCOUNT, Menu.NONE, resources.getString(R.string.account))
				.setIcon(R.drawable.ic_lk);
		menu
				.add(Menu.NONE, MENU_SERVICES, Menu.NONE, resources.getString(R.string.services))
				.setIcon(R.drawable.ic_basket);
		menu.add(Menu.NONE, MENU_WHOIS, Menu.NONE, resources.getString(R.string.whois))
				.setIcon(R.drawable.ic_whois);
		menu.add(Menu.NONE, MENU_CONTACTS, Menu.NONE, resources.getString(R.string.contacts))
				.setIcon(R.drawable.ic_cont);
		menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, resources.getString(R.string.settings))
				.setIcon(R.drawable.ic_settings);
	}

	/**
	 * The Intent is only built here and not started, which leaves that to the caller and its own
	 * context. An unmatched id leaves intent as null.
	 */
	public static Intent handleItemSelected(MenuItem item, Context context) {
		Intent intent = null;
		switch (item.getItemId()) {
		case MENU_ACCOUNT:
			intent = new Intent(context, Web.class);
			intent.putExtra("url", Main.PANEL_START_URL);
			// Like the service buttons, the account item opens Web with "session" set to true.
			intent.putExtra("session", true);
			break;
		case MENU_SERVICES:
			// Choosing "services" starts Main again through a fresh Intent with no extras.
			intent = new Intent(context, Main.class);
			break;
		case MENU_WHOIS:
			intent = new Intent(context, Whois.class);
			break;
		case MENU_CONTACTS:
			intent = new Intent(context, Contacts.class);
			break;
		case MENU_SETTINGS:
			intent = new Intent(context, Settings.class);
			// Only the settings item carries the "fromOptionsMenu" extra, set to true.
			intent.putExtra("fromOptionsMenu", true);
			break;
		}
		return intent;
	}
}
