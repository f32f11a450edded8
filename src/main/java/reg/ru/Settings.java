/*
 * Login screen that either sends a user who is already signed in straight to the web panel, or
 * signs in with the saved login and password, and otherwise shows the login and registration form.
 * onCreate loads the saved credentials and calls init. init then either opens Web at once, runs
 * SessionManager.auth on a background thread, or posts LOGIN_MESS right away. Every path ends in
 * updateHandler, which dismisses the progress dialog on the main thread and decides again between
 * opening Web and building the form. The fromOptionsMenu flag is set when the user arrives from
 * the menu, and it keeps a signed-in user on this screen instead of redirecting.
 */
package reg.ru;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class Settings extends Activity {
	
	/** Настройки */
	SharedPreferences mSharedPreferences;
	
	/** Ресурсы */
	private Resources mResources;
	
	/** Код сообщения о завершении авторизации */
	private final static int LOGIN_MESS = 1;
	
	/** ProgressDialog */
	private ProgressDialog progressDialog;
	
	/** Верхняя панель */
	private TopBindings topBindings;
	
	/** Чек, что только открыт аппликейшн */
	private boolean created = true;
	
	/** Нажатие меню */
	private boolean fromOptionsMenu = false;
	
	/** Менеджер сессий */
	SessionManager sm;
	
	/** Переменные */
	String mLogin = "";
	/**
	 * Copies of the saved credentials. init reads these fields, not the preferences, so
	 * saveAuthFields must update them before it calls init again.
	 */
	String mPass = "";
	
	/** Поток для аутентификации */
	Thread mLoginThread;
	
	/** Вызывается при создании активити */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/** Настройки */
		mSharedPreferences = getSharedPreferences(Main.SP_NAME, MODE_PRIVATE);
		mResources = getResources();
		
		/** Делаем доступным работу с кукисами */
		CookieSyncManager.createInstance(this);
		
		/** Получаем менеджер сессий */
		sm = SessionManager.getInstance();
		
		/** Получаем логин и пароль */
		mLogin = mSharedPreferences.getString("login", "");
		// An empty string means no saved value. init only tries to authenticate when both the
		// login and the password are non-empty.
		mPass = mSharedPreferences.getString("pass", "");
		
		/** Нажатие меню */
		fromOptionsMenu = getIntent().getBooleanExtra("fromOptionsMenu", false);
		
		/** Вызываем функцию */
		init();
		
	}
	
	/**  Вызывается при смене фокуса окна */
	public void onWindowFocusChanged(boolean hasFocus){
		
		/** Обрабатываем все как обычно */
		super.onWindowFocusChanged(hasFocus);
		
		/** Если только открыт */
		if (created && hasFocus && SessionManager.getInstance().isLogged()) {
			
			/** Показываем меню */
			openOptionsMenu();
			
			/** Отметка, что показали меню */
			created = false;
			
		}
		
	}
	
	/** Инициализация */
	private void init () {
		
		/** Если мы залогинены */
		if (sm.isLogged() && !fromOptionsMenu) {
			
			/** Перенаправляем на mobile версию сайта */
			Intent showWeb = new Intent(this, Web.class);
			// The session extra asks Web to authenticate with the saved credentials and put the
			// session cookie into its WebView before loading the panel.
			showWeb.putExtra("url", Main.PANEL_START_URL);
			showWeb.putExtra("session", true);
			this.startActivity(showWeb);
			// Finishing removes this screen from the back stack, so Back from the panel does not
			// return to the login form.
			finish();
			
		}
		else {
			
			/** Если еще есть данные об аккаунте */
			if (mLogin.length() > 0 && mPass.length() > 0 && !sm.isLogged()) {
				
				/** Запускаем */
				progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.auth));
				
				/** Делаем возможность отменить */
				progressDialog.setCancelable(true);
				// Cancelling abandons the login. The interrupt sets the thread's flag, so when its
				// run ends it posts nothing. The message sent here makes the handler act now: it
				// builds the form, or opens Web if the session is already logged in.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {

			        	/** Убиваем поток аутентификации */
			        	mLoginThread.interrupt();
			        	
			        	/** Посылаем мессадж хендлеру */
			    		Message m = new Message();
		    			m.what = LOGIN_MESS;
		    			updateHandler.sendMessage(m);
			        	
			        }
			     });
			        
				/** Делаем возможность закрывать по меню */
				progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
			        @Override
			        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			            // The Menu key closes the dialog and abandons the login in the same way as
			            // cancel. Returning false still lets the dialog handle the key as usual.
			            if(event.getKeyCode() == KeyEvent.KEYCODE_MENU){
			            	
			            	/** Окно авторизации закрываем */
			            	progressDialog.dismiss();
			            	
			            	/** Убиваем поток аутентификации */
			            	mLoginThread.interrupt();
			            	
			            	/** Посылаем мессадж хендлеру */
				    		Message m = new Message();
			    			m.what = LOGIN_MESS;
			    			updateHandler.sendMessage(m);
			    			
			            }
			            return false;
			        }
			    });
				
				progressDialog.show();
				
				/** Отправляем запрос на аутентификацию в отдельном потоке */
				mLoginThread = new Thread(new Runnable() {
					
					// Runs off the main thread because auth blocks until it finishes. Its outcome
					// is read later through sm.isLogged in the handler, not from the return value.
					public void run() {
						
						/** Получаем версию апплекейшена */
						String version = "";
						try {
							// The version name of the package named here is passed to auth. If
							// that package is not found, the version stays an empty string.
							PackageInfo pInfo = getPackageManager().getPackageInfo("ru.reg", PackageManager.GET_META_DATA);
					        version = pInfo.versionName;
					    } catch (PackageManager.NameNotFoundException e) {}
						
					    sm.auth(
					    		mLogin, 
					    		mPass,
					    		version
					    	);
					    
					    /** Если не было прервания */
					    if (!Thread.currentThread().isInterrupted()) {
						    
						    /** Посылаем мессадж хендлеру */
							Message m = new Message();
				            // Only a thread that was not interrupted reports back. A cancelled
				            // login therefore produces exactly one LOGIN_MESS, the one sent by the
				            // listener.
				            m.what = LOGIN_MESS;
				            updateHandler.sendMessage(m);
				            
				        }
				        
					}
				});
				mLoginThread.start();
				
			}
			else {
				
				/** Посылаем мессадж хендлеру */
				Message m = new Message();
	            // Reached when no full pair of credentials is saved, or when the user is already
	            // logged in and came from the menu. In both cases the handler builds the form.
	            m.what = LOGIN_MESS;
	            updateHandler.sendMessage(m);
				
			}
			
		}
		
	}
	
	/** Обработчик запросов */
	Handler updateHandler = new Handler() {
		
	    /** Функция обработки */
	    @Override
	    public void handleMessage(Message msg) {
	    	
	    	/** Если пришел запрос на авторизацию */
	    	switch (msg.what) {
		    	// The handler is a field created together with the activity on the main thread, so
		    	// this code runs there. It may change views even when the message was sent from
		    	// mLoginThread.
		    	case LOGIN_MESS: {
		    		
		    		/** Закрываем окно авторизации */
	            	if (progressDialog != null) {
	            		// progressDialog stays null when no login was attempted, so it is only
	            		// dismissed if it was shown.
	            		progressDialog.dismiss();
	            	}
	            	
	            	/** Если мы залогинены */
	    			if (sm.isLogged() && !fromOptionsMenu) {
	    				
	    				/** Перенаправляем на mobile версию сайта */
	    				Intent showWeb = new Intent(Settings.this, Web.class);
	    				showWeb.putExtra("url", Main.PANEL_START_URL);
	    				showWeb.putExtra("session", true);
	    				startActivity(showWeb);
	    				finish();
	    				
	    			}
	    			else {
	    				
	    				/** Устанавливаем настройки */
		    			setContentView(R.layout.settings);
		    			
		    			/** Заполняем поля авторизации если есть */
		    			refreshAuthFields();
		    			
		    			/** Обрабатываем логиниться */
		    			findViewById(R.id.buttonSave).setOnClickListener(settingsOnClickListener);
		    			
		    			/** Забыли пароль */
		    			findViewById(R.id.lostPass).setOnClickListener(settingsOnClickListener);
		    			
		    			/** OpenId */
		    			findViewById(R.id.openId).setOnClickListener(settingsOnClickListener);
		    			
		    			/** Кнопка зарегистрировать */
		    			findViewById(R.id.buttonReg).setOnClickListener(settingsOnClickListener);
		    			
		    			/** Если залогиниться через openid */
		    			TextView openId = (TextView)findViewById(R.id.openId);
		    			String rText = mResources.getString(R.string.open_id);
		    			Spannable text = new SpannableStringBuilder(rText); 
		    			text.setSpan(new UnderlineSpan(), 0, rText.length(), 0); 
		    			text.setSpan(new ForegroundColorSpan(Color.WHITE), 0, rText.length(), 0);
		    			// The whole label is underlined and white. After that, the first Я only,
		    			// one character wide, also gets a red span.
		    			text.setSpan(new ForegroundColorSpan(Color.RED), rText.indexOf("Я"), rText.indexOf("Я")+1, 0); 
		    			openId.setText(text);
		    			
		    			/** Инициализация кнопок верхней панели */
		    	        topBindings = new TopBindings(Settings.this);
		    	        // The top bar views exist only after setContentView, so the bindings are
		    	        // made here rather than in onCreate.
		    	        topBindings.init();
		    	        
	    			}
		    		break;
		    	}
		    	default: {}
	    	}
	    	
	    }
	};
	
	/** Обработчик нажатий */
	View.OnClickListener settingsOnClickListener = new View.OnClickListener() {
		
         @Override
        public void onClick(View v) {
        	// One listener serves all four views on the form and picks the action by view id.
        	switch (v.getId()) {
                /** Кнопка зарегистрироваться */
                case R.id.buttonReg: {
                	register();
                	break;
                }
                /** Обработчик авторизации */
                case R.id.buttonSave: {
                	saveAuthFields();
        			break;
        		}
                /** Если забыли пароль */
                case R.id.lostPass: {
                	Intent showWeb = new Intent(Settings.this, Web.class);
        			// The forgotten-password and OpenID pages open in Web without the session
        			// extra, so no login is attempted there.
        			showWeb.putExtra("url", Main.LOST_PASS_URL);
        			startActivity(showWeb);
                	break;
                }
                /** Инициализируем openId */
                case R.id.openId: {
                	Intent showWeb = new Intent(Settings.this, Web.class);
                	showWeb.putExtra("url", Main.OPENID_URL);
                	startActivity(showWeb);
                	break;
                }
                default: {}
            }
        }
        
    };
        
	/** Создание и инициализация меню */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		/** Устанавливаем меню */
		OptionsMenu.setItems(menu, mResources);
		
		// Returning true lets the menu filled by OptionsMenu be shown.
		return true;
	}
	
	/** Обработчик выбора пункта меню */
	public boolean onOptionsItemSelected(MenuItem item) {
		
		/** Зависимости от того что выбрано */
		Intent intent = OptionsMenu.handleItemSelected(item, this);
		
		// OptionsMenu chooses the target. A null intent means nothing is started here, and
		// returning false passes the item on to default handling.
		if (intent != null) {
			startActivity(intent);
			return true;
		}
		
		return false;
	}
	
	/** Заполнение формы логина и пароля */
	private void refreshAuthFields () {
		
		/** Логин и пароль */
        ((EditText)findViewById(R.id.login)).setText(mSharedPreferences.getString("login", ""));
        ((EditText)findViewById(R.id.pass)).setText(mSharedPreferences.getString("pass", ""));
		
	}
	
	/** Сохраняем данные аутентификации */
	private void saveAuthFields () {
	
		/** Получаем введенные значения */
		String login = ((EditText)findViewById(R.id.login)).getText().toString().trim();
		// The login is trimmed but the password is kept exactly as typed, so spaces count as part
		// of it.
		String pass = ((EditText)findViewById(R.id.pass)).getText().toString();
		
		/** Если поля не пустые */
		if (login.length() > 0 && pass.length() > 0) {
			
			/** Логин и пароль */
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString("login", login);
			editor.putString("pass", pass);
			// commit writes the values synchronously, so they are stored before init runs.
			editor.commit();
			
			/** Заносим */
			mLogin = login;
			// These fields must match the new preferences before init reads them. fromOptionsMenu
			// is then reset, so a successful login redirects to the panel even if this screen was
			// opened from the menu.
			mPass = pass;
			
			/** Очищаем сессию */
			SessionManager.getInstance().clear();
			
			/** Удаляем все куки */
			CookieManager cookieManager = CookieManager.getInstance();
			// Removing every WebView cookie, after clearing the session, drops what the previous
			// account left behind before init authenticates with the new pair.
			cookieManager.removeAllCookie();
			
			/** Нажатие меню */
			fromOptionsMenu = false;
			
			/** Вызываем функцию */
			init();
			
		}
		/** Если поля пустые */
		else {
			// Reached when either field is empty once the login is trimmed; for example, a login
			// made only of spaces ends here.
			showToast(mResources.getString(R.string.account_error));
		}
		
	}
	
	/** Регистрация */
	private void register () {
		
		/** Получаем введенные значения */
		String login = ((EditText)findViewById(R.id.reg_login)).getText().toString();
		// The registration fields are read untrimmed. The checks below stop at the first failure:
		// any empty field, then a password shorter than four characters ("abc" fails, "abcd"
		// passes), then a repeated password that differs.
		String pass = ((EditText)findViewById(R.id.reg_pass)).getText().toString();
		String passRep = ((EditText)findViewById(R.id.reg_pass_rep)).getText().toString();
		
		/** Проверка */
		if (login.length() == 0 || pass.length() == 0 || passRep.length() == 0) {
			
			/** Выдаем */
			showToast(mResources.getString(R.string.account_error));
			
		}
		else if (pass.length() < 4) {
			
			/** Выдаем */
			showToast(mResources.getString(R.string.reg_short_pass));
			
		}
		else if (!pass.equals(passRep)) {
			
			/** Выдаем */
			showToast(mResources.getString(R.string.reg_wrong_pass_rep));
			
		}
		else {
			
			// The new pair is saved as the account and copied into the login form by
			// refreshAuthFields, so the user can sign in with it after registering.
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString("login", login);
			editor.putString("pass", pass);
			editor.commit();
			
			refreshAuthFields();
			
			/** Очищаем сессию */
			SessionManager.getInstance().clear();
			
			/** Удаляем все куки */
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			
			/** Перенаправляем на mobile версию сайта */
			Intent showWeb = new Intent(Settings.this, Web.class);
			// Each value is percent-encoded with Uri.encode, so characters such as & or spaces
			// stay inside their own query parameter. The repeated password is sent as well.
			showWeb.putExtra("url", Main.REG_URL+"?new_login="+Uri.encode(login)+"&new_password="+Uri.encode(pass)+"&new_password2="+Uri.encode(passRep));
			// This screen is not finished, so Back from the registration page returns to the form.
			startActivity(showWeb);
			
		}

	}
	
	/** Функция вывода тост */
	private void showToast (String text) {
		
		/** Выводим сообщение об ошибке */
		Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
    	toast.show();
		
	}

}
