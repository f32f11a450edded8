/*
 * Makes the phone number in an activity's top bar tappable, offering to dial the digits it shows.
 * The context must be an Activity whose current layout contains R.id.top_phone, and init must run
 * after setContentView.
 */
package reg.ru;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

public class TopBindings {
	
	/** Контекст */
	Context mContext;
	
	/** Конструктор */
	public TopBindings (Context context) {
		
		mContext = context;
		
	}
	
	/** Привязка обработчика к телефону в верхней панели */
	public void init () {
		
		((Activity)mContext).findViewById(R.id.top_phone).setOnClickListener(callOnClickListener);
		
	}
	
	View.OnClickListener callOnClickListener = new View.OnClickListener() {
		
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
	            case R.id.top_phone: {
	            	
	            	String phone = ((TextView)((Activity)mContext).findViewById(R.id.top_phone)).getText().toString();
	            	// Strips Cyrillic letters, spaces, parentheses and hyphens, so "(12) 3-4"
	            	// becomes "1234".
	            	phone = phone.replaceAll("[а-яА-Я ()-]+", "");
	            	
	            	// A tel: URI with ACTION_VIEW, wrapped in a chooser, lets the user pick the
	            	// app.
	            	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"+phone));
	            	((Activity)mContext).startActivity(Intent.createChooser(intent, "Выберите действие"));
	                break;
	            }
            }
        }
    };
	
}
