/*
 * Shows a page in a WebView: either a URL from the intent or HTML read from a raw resource. A
 * loading dialog covers it until the page reaches full progress. When a session is requested and
 * credentials are saved, the activity first authenticates through SessionManager and copies the
 * returned cookie into the WebView cookie store. Cancelling the dialog, or pressing Menu while it
 * is shown, leaves for Settings in menu mode. Back walks the WebView history before leaving the
 * activity.
 */
package reg.ru;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.cookie.Cookie;

public class Web extends Activity {
	
	/** Настройки */
	private SharedPreferences sp;
	
	/** Встроенный веб */
	private WebView webView;
	
	/** ProgressDialog */
	private ProgressDialog progressDialog;
	
	/** Вызывается при создании активити */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/** Настройки */
		sp = this.getSharedPreferences(Main.SP_NAME, MODE_PRIVATE);
		
		/** Запускаем */
		progressDialog = ProgressDialog.show(this, "", this.getResources().getString(R.string.loading));
		
		/** Делаем возможность отменить */
		progressDialog.setCancelable(true);
		// Cancelling the load opens Settings with fromOptionsMenu set, so Settings shows its form
		// instead of redirecting straight back here.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
	        	
				/** Показываем настройки */
				Intent showSettings = new Intent(Web.this, Settings.class);
				showSettings.putExtra("fromOptionsMenu", true);
				startActivity(showSettings);
				finish();
	        }
	     });
	        
		/** Выход при нажатии на меню */
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
	        @Override
	        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	            // Menu during loading does the same as cancel. Returning false keeps the usual key
	            // handling.
	            if(event.getKeyCode() == KeyEvent.KEYCODE_MENU){
	            	
	            	/** Окно загрузки закрываем */
	            	progressDialog.dismiss();
	            	
            		/** Показываем настройки */
    				Intent showSettings = new Intent(Web.this, Settings.class);
    				showSettings.putExtra("fromOptionsMenu", true);
    				startActivity(showSettings);
    				finish();
	            	
	            }
	            return false;
	        }
	    });
		
		progressDialog.show();
		
		// begin must run after the dialog is created, because the WebChromeClient set there
		// dismisses it.
		begin();
		
	}
	
	/** Процедура старта */
	public void begin () {
		
		/** Получаем переданные данные */
		Intent startWeb = getIntent();
		
		/** Если есть передача для локального ресурса */
		boolean local = startWeb.getBooleanExtra("local", false);
		
		/** Логин и пароль */
		String login = sp.getString("login", "");
		String pass = sp.getString("pass", "");
		
		/** Содержимое и адрес */
		String body = "";
		String url = "";
		
		// For remote pages the url extra is a string. For local content the same key holds a raw
		// resource id, read with getIntExtra.
		if (!local) {
			url = startWeb.getStringExtra("url");
		}
		else {
			
			/** Обычный текст читаем из ресурсов */
			InputStream is = null;
			try {
				is = getResources().openRawResource(startWeb.getIntExtra("url", 0));
				byte b[] = new byte[is.available()];
				while(is.read(b) != -1) ;
				
				// The bytes are decoded with the platform default charset.
				body = new String(b);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
		}
		
		// Authentication runs only when the caller asked for a session and both saved credentials
		// are non-empty. Otherwise the page loads with whatever cookies the WebView already holds.
		if (startWeb.getBooleanExtra("session", false) && login.length() > 0 && pass.length() > 0) {
			
			/** Задаем версию приложения */
			String version = "";
			try {
				PackageInfo pInfo = getPackageManager().getPackageInfo("ru.reg", PackageManager.GET_META_DATA);
		        version = pInfo.versionName;
		    } catch (PackageManager.NameNotFoundException e) {}
			
			/** Получаем сессию */
			SessionManager sm = SessionManager.getInstance();
			
			// The boolean from auth decides whether a cookie is copied. If auth fails, the page
			// still loads, just without a fresh cookie.
			if (sm.auth(login, pass, version)) {
				
				/** Получаем кукис */
				Cookie sessionCookie = sm.getCookie();
				
				/** Добавляем в сессию кукис */
				CookieSyncManager.createInstance(this);
				CookieManager cookieManager = CookieManager.getInstance();
				
				/** Если есть объект кукис */
				if (sessionCookie != null) {
					
					/** Проставляем в хранилище кукис */
					String cookieString = sessionCookie.getName() + "=" + sessionCookie.getValue() + "; domain=" + sessionCookie.getDomain();
				    cookieManager.setCookie(sessionCookie.getDomain(), cookieString);
				    CookieSyncManager.getInstance().sync();
				    
				}
				
			}
			
		}
		
		/** Встроенный веб */
		webView = new WebView(this);
		
		/** Настройки */
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginsEnabled(true);
		// Every request carries the default user agent with this suffix appended.
		webSettings.setUserAgentString(webSettings.getUserAgentString() + "/REGRU-APP");
		
		/** Устанавливаем по умолчанию вебклиента */
		webView.setWebViewClient(new WebViewClient());
		
		/** Убираем загрузку */
		webView.setWebChromeClient(new WebChromeClient() {
	    	 
	    	// The dialog stays up until progress reaches 100. Later page loads call dismiss again
	    	// on a dialog that is already closed.
	    	public void onProgressChanged(WebView view, int progress){
	    		
	    		if (progress == 100) {
	    			progressDialog.dismiss();
	    		}
	    		
	    	}
	    	
	    });
		
		/** Устанавливаем веб */
		setContentView(webView);
		
		/** Загружаем обычным методом */
		if (!local) {
			webView.loadUrl(url);
		}
		/** Грузим локальный ресурс */
		else {
			// Main.BASE_PATH serves as both the base URL and the history URL, so relative links in
			// the local HTML resolve against it.
			webView.loadDataWithBaseURL(Main.BASE_PATH, body, "text/html", "utf-8", Main.BASE_PATH);
		}
		
	}
	
	/** Обработчик нажатия кнопки назад */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves through the WebView history while there is any. Only on the first page does
		// the activity handle Back itself.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);		
	}
	
	/** Создание и инициализация меню */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		/** Устанавливаем меню */
		OptionsMenu.setItems(menu, getResources());
		
		return true;
	}
	
	/** Обработчик выбора пункта меню */
	public boolean onOptionsItemSelected(MenuItem item) {
		
		/** Зависимости от того что выбрано */
		Intent intent = OptionsMenu.handleItemSelected(item, this);
		
		if (intent != null) {
			// This activity is finished before the menu target starts, so it does not stay
			// underneath it.
			finish();
			startActivity(intent);
			return true;
		}
		
		return false;
	}

}
