/*
 * Form with three lookup fields, domain, IP and DNS, each with its own button that opens a WHOIS
 * query in Web. All three buttons share one listener, which passes the button id to getWhois.
 * getWhois reads the matching field, shows an error toast when it is empty, and otherwise builds
 * the query URL and starts Web. The top bar phone binding and the options menu work the same way
 * as on the other screens.
 */
package reg.ru;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class Whois extends Activity {
	
	/** Ресурсы */
	private Resources mResources;
	
	/** Привязки верхней панели */
	private TopBindings topBindings;
	
	/** Вызывается при создании активити */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/** Вывод интерфейса */
		setContentView(R.layout.whois);
		
		/** Инициализация кнопок верхней панели */
        topBindings = new TopBindings(this);
        // The bindings need the layout set above, because init looks up the phone view in it.
        topBindings.init();
		
		/** Ресурсы */
		mResources = getResources();
		
		/** Инициализация обработчиков */
        findViewById(R.id.buttonDomain).setOnClickListener(whoisOnClickListener);
        findViewById(R.id.buttonIP).setOnClickListener(whoisOnClickListener);
        findViewById(R.id.buttonDNS).setOnClickListener(whoisOnClickListener);
        
	}
	
	/** Обработчик нажатий на кнопку whois */
	View.OnClickListener whoisOnClickListener = new View.OnClickListener() {
		
        @Override
        public void onClick(View v) {
            // Every case forwards the same id, so getWhois does all the work for each button.
            switch (v.getId()) {
	            case R.id.buttonDomain: {
	            	getWhois(v.getId());
	                break;
	            }
	            case R.id.buttonIP: {
	            	getWhois(v.getId());
	                break;
	            }
	            case R.id.buttonDNS: {
	            	getWhois(v.getId());
	                break;
	            }
            }
        }
        
    };
	    
	/** Создание меню */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		/** Устанавливаем меню */
		OptionsMenu.setItems(menu, mResources);
		
		return true;
	}
	
	/** Обработчик выбора пункта меню */
	public boolean onOptionsItemSelected(MenuItem item) {
		
		/** Зависимости от того что выбрано */
		Intent intent = OptionsMenu.handleItemSelected(item, this);
		
		if (intent != null) {
			startActivity(intent);
			return true;
		}
		
		return false;
	}
	
	/** Функция получения whois */
	private void getWhois (int button) {
		
		/** Интент для показа веба */
		Intent showWeb = new Intent(this, Web.class);
		
		switch (button) {
			case R.id.buttonDomain: {
				String domain = ((EditText)findViewById(R.id.domain)).getText().toString();
				if (domain.length() == 0) {
					
					/** Выдаем */
					showToast(mResources.getString(R.string.account_error));
					
				}
				else {
					showWeb.putExtra("url", Main.WHOIS_URL+"?dname="+domain);
					startActivity(showWeb);
				}
				break;
			}
			case R.id.buttonIP: {
				String ip = ((EditText)findViewById(R.id.ip)).getText().toString();
				if (ip.length() == 0) {
					
					/** Выдаем */
					showToast(mResources.getString(R.string.account_error));
					
				}
				else {
					showWeb.putExtra("url", Main.WHOIS_URL+"?host_info=1&dname="+ip);
					startActivity(showWeb);
				}
				break;
			}
			case R.id.buttonDNS: {
				String dns = ((EditText)findViewById(R.id.dns)).getText().toString();
				if (dns.length() == 0) {
					
					/** Выдаем */
					showToast(mResources.getString(R.string.account_error));
					
				}
				else {
					// The DNS lookup sends tld=NS together with the entered name.
					showWeb.putExtra("url", Main.WHOIS_URL+"?tld=NS&dname="+dns);
					startActivity(showWeb);
				}
				break;
			}
		}
	}
	
	/** Функция вывода тост */
	private void showToast (String text) {
		
		/** Выводим сообщение об ошибке */
		Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
    	toast.show();
		
	}

}
