/*
 * Shows the contacts screen. The four office buttons open office pages in Web, and the phone,
 * e-mail, ICQ and Skype text views each offer an app chooser built from their displayed text. The
 * top bar is bound through TopBindings, and the options menu is delegated to OptionsMenu, the same
 * way Main does it. callOnClickListener picks the kind of contact only by testing characters of
 * the text, in a fixed order: a hyphen first, then '@', then the absence of 'e', and anything left
 * is treated as Skype.
 */
package reg.ru;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public class Contacts extends Activity {
	private TopBindings topBindings;
	/**
	 * Cached in onCreate so that onCreateOptionsMenu, which Android calls after onCreate, can pass
	 * it to OptionsMenu.setItems.
	 */
	private Resources mResources;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts);
        
        mResources = getResources();
        
        // TopBindings is created only after setContentView, because its init needs the views of
        // this layout to exist.
        topBindings = new TopBindings(this);
        topBindings.init();
        
        findViewById(R.id.buttonContactsMoscow).setOnClickListener(contactsOnClickListener);
        findViewById(R.id.buttonContactsPiter).setOnClickListener(contactsOnClickListener);
        findViewById(R.id.buttonContactsSamara).setOnClickListener(contactsOnClickListener);
        findViewById(R.id.buttonContactsKiev).setOnClickListener(contactsOnClickListener);
        
        // The phone, e-mail, ICQ and Skype views all share one listener, which tells them apart by
        // their text rather than by their id.
        findViewById(R.id.phone1).setOnClickListener(callOnClickListener);
        findViewById(R.id.phone2).setOnClickListener(callOnClickListener);
        findViewById(R.id.phone3).setOnClickListener(callOnClickListener);
        findViewById(R.id.phone4).setOnClickListener(callOnClickListener);
        findViewById(R.id.phone5).setOnClickListener(callOnClickListener);
        findViewById(R.id.phone6).setOnClickListener(callOnClickListener);
        
        findViewById(R.id.email1).setOnClickListener(callOnClickListener);
        findViewById(R.id.email2).setOnClickListener(callOnClickListener);
        findViewById(R.id.email3).setOnClickListener(callOnClickListener);
        findViewById(R.id.email4).setOnClickListener(callOnClickListener);
        findViewById(R.id.email5).setOnClickListener(callOnClickListener);
        findViewById(R.id.email6).setOnClickListener(callOnClickListener);
        findViewById(R.id.email7).setOnClickListener(callOnClickListener);
        findViewById(R.id.email8).setOnClickListener(callOnClickListener);
        findViewById(R.id.email9).setOnClickListener(callOnClickListener);
        
        findViewById(R.id.icq1).setOnClickListener(callOnClickListener);
        findViewById(R.id.icq2).setOnClickListener(callOnClickListener);
        findViewById(R.id.icq3).setOnClickListener(callOnClickListener);
        findViewById(R.id.icq4).setOnClickListener(callOnClickListener);
        
        findViewById(R.id.skype1).setOnClickListener(callOnClickListener);
    }
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		OptionsMenu.setItems(menu, mResources);
        return true;
    }

    /* Handles item selections */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // OptionsMenu returns null for item ids it does not know. Returning false then lets the
        // framework go on handling the selection.
        Intent intent = OptionsMenu.handleItemSelected(item, this);
        if (intent != null) {
        	startActivity(intent);
        	return true;
        }
        return false;
    }
	
    View.OnClickListener contactsOnClickListener = new View.OnClickListener() {
    	
		@Override
		public void onClick(View v) {
			// The Intent is created before the switch, so every case only adds its own "url"
			// extra. The "session" extra and startActivity then follow for every office.
			Intent intent = new Intent(Contacts.this, Web.class);
			switch (v.getId()) {
			case R.id.buttonContactsMoscow:
				intent.putExtra("url", Main.CONTACTS_MOSCOW_URL);
				break;
			case R.id.buttonContactsPiter:
				intent.putExtra("url", Main.CONTACTS_PITER_URL);
				break;
			case R.id.buttonContactsSamara:
				intent.putExtra("url", Main.CONTACTS_SAMARA_URL);
				break;
			case R.id.buttonContactsKiev:
				intent.putExtra("url", Main.CONTACTS_KIEV_URL);
				break;
			default:
				break;
			}
			intent.putExtra("session", true);
			startActivity(intent);
		}
	};
	
	View.OnClickListener callOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Looking the view up again by the clicked view's id yields that same view when ids
			// are unique, so value is the text the user tapped.
			String value = ((TextView) findViewById(v.getId())).getText()
					.toString();
			// The order of these tests decides the branch: any text containing a hyphen is
			// dialled, even if it also contains '@'.
			if (value.indexOf("-") != -1) {
				// phone6 is dialled using phone1's text instead of its own.
				if (v.getId() == R.id.phone6)
					value = ((TextView) findViewById(R.id.phone1)).getText()
							.toString();
				// This removes runs of Cyrillic letters, spaces, parentheses and hyphens, leaving
				// digits and any Latin letters or '+'. For example, "8 (000) 123-45-67" becomes
				// "80001234567", which gives the URI tel:80001234567.
				value = value.replaceAll("[а-яА-Я ()-]+", "");
				Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("tel:" + value));
				startActivity(Intent.createChooser(callIntent,
						"Выберите действие"));
			} else if (value.indexOf("@") != -1) {
				final Intent emailIntent = new Intent(
						android.content.Intent.ACTION_SEND);
				emailIntent.setType("plain/text");
				// EXTRA_EMAIL takes an array of recipients; here it holds the single address
				// shown.
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[] { value });
				startActivity(Intent.createChooser(emailIntent,
						"Выберите действие"));
			} else if (value.indexOf("e") == -1) {
				final Intent icqIntent = new Intent(Intent.ACTION_SENDTO, Uri
						.parse("imto://icq/" + value));
				startActivity(Intent.createChooser(icqIntent,
						"Выберите действие"));
			} else {
				// For Skype, this strips Cyrillic letters, colons and spaces, so a label such as a
				// Cyrillic word plus ": " in front of the login leaves only the login.
				value = value.replaceAll("[а-яА-Я: ]+", "");
				final Intent skypeIntent = new Intent(Intent.ACTION_SENDTO, Uri
						.parse("imto://skype/" + value));
				startActivity(Intent.createChooser(skypeIntent,
						"Выберите действие"));
			}
		}
	};
}
