/*
 * Runs the sign-in screen: it restores a stored session, skips straight to the chart screen when a
 * user is still marked logged in, and otherwise collects a username, password and company code to
 * authenticate over HTTP. Realm holds a single server URL row, the remembered users and the last
 * authentication reply; DataBank holds the same values in memory for other screens. The server URL
 * must be saved through the IP dialog before login is allowed, and it also decides which company
 * logo is shown. The user is stored as logged in only after the server returns a non-empty reply.
 */
package com.alvenix.gpsmonitormobileapp.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alvenix.gpsmonitormobileapp.AppController;
import com.alvenix.gpsmonitormobileapp.bean.ActiveSessionObject;
import com.alvenix.gpsmonitormobileapp.bean.AuthenticationResponse;
import com.alvenix.gpsmonitormobileapp.bean.ServerSetting;
import com.alvenix.gpsmonitormobileapp.bean.User;
import com.alvenix.gpsmonitormobileapp.util.DataBank;
import com.alvenix.gpsmonitormobileapp.util.ImageLoadListner;
import com.alvenix.gpsmonitormobileapp.util.LogoMapper;
import com.alvenix.gpsmonitormobileapp.util.MyImageLoader;
import com.alvenix.gpsmonitormobileapp.util.NetworkProvider;
import com.alvenix.gpsmonitormobileapp.util.Session;
import com.alvenix.gpsmonitormobileapp.util.ToastHelper;
import com.timeline.telematics.PicChart2;
import com.timeline.teletix.R;

import io.realm.Realm;

import java.util.List;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
	private Context context;

	private ImageView iv_companyLogo;

	ProgressBar pb;

	RelativeLayout rl_loadin;

	Realm realm;
	TextView tv_temp;
	private String userName;
	private String password;
	private String comp_code;
	private CheckBox checkRememberMe;

	AutoCompleteTextView et_comp_code;
	AutoCompleteTextView et_username;
	EditText et_password;
	List<User> previousUsers;
	String[] userNames;
	ArrayAdapter<String> userNamesAdapter;
	/**
	 * Stays null until refreshSettings finds a stored row; while null, loginClicked refuses to
	 * send any request.
	 */
	private ServerSetting serverSetting=null;


	/**
	 * Built on the first call to showInputDialog and reused after that, so the listeners are
	 * attached only once.
	 */
	private Dialog dialogIpSetting = null;

	EditText et_ip;
	EditText et_port;
	Button btn_save;
	Button btn_cancel;
	Button btn_default;
	private boolean isDefault =false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(R.layout.activity_login);
		serverSetting=null;


		pb = (ProgressBar) findViewById(R.id.progressbar);
		pb.setVisibility(View.GONE);
		tv_temp = (TextView) findViewById(R.id.tv_temp);
		realm = Realm.getDefaultInstance();

		// The shared-preferences flag makes the launcher shortcut request happen only on the first
		// launch.
		boolean created = getSharedPreferences(Utils.APP_PREFERENCE, MODE_PRIVATE).
				getBoolean(Utils.IS_ICON_CREATED, false);
		if (!created) {
			addShortcut();
			getSharedPreferences(Utils.APP_PREFERENCE, MODE_PRIVATE).edit()
					.putBoolean(Utils.IS_ICON_CREATED, true).apply();
		}

		// Both calls run before findViews. When checkIfAlreadyLogedIn navigates away, finish()
		// does not stop this method, so the rest of the setup still runs.
		loadSession();
		checkIfAlreadyLogedIn();

		findViews();
		refreshSettings();

		loadHistory();


		checkIPSettings();

		getSupportActionBar().setTitle(" ");
        // getIP returns an empty string when no server row exists, so a fresh install shows the
        // logo mapped to this fixed address.
        if(getIP().isEmpty()){
            showCompanyLogo("42.201.208.178");
        }
	}

	/**
	 * Puts the first stored session's group and VRN into Session. When there is no row, the null
	 * result throws and the catch swallows it, so Session is left unchanged.
	 */
	private void loadSession() {
		try {
			ActiveSessionObject activeSessionObject = realm.where(ActiveSessionObject.class).findFirst();
			Session.putData(activeSessionObject.getGroup(), activeSessionObject.getVrn());
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Fills the username dropdown from every stored User, keeping userNames in the same order as
	 * previousUsers so that populateUserInfo can match them by index.
	 */
	private void loadHistory() {
		previousUsers = realm.where(User.class).findAll();
		userNames = new String[previousUsers.size()];
		for (int i = 0; i < previousUsers.size(); i++) {
			User user = previousUsers.get(i);
			userNames[i] = user.getUserName();
		}

		userNamesAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, userNames);
		// Suggestions appear only after two characters are typed.
		et_username.setThreshold(2);

		//Set adapter to AutoCompleteTextView
		et_username.setAdapter(userNamesAdapter);
		et_username.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String val = parent.getItemAtPosition(position) + "";
				populateUserInfo(val);
			}
		});

	}

	/**
	 * Looks up the chosen name in userNames and fills in the stored password only when that user
	 * chose remember-me.
	 */
	private void populateUserInfo(String val) {
		ToastHelper.show(this, "UserName: " + val);
		// If the name is not found, the index stays -1 and previousUsers.get throws; the catch
		// swallows this and leaves the password field as it was.
		int index = -1;
		for (int i = 0; i < userNames.length; i++) {
			if (val.equals(userNames[i])) {
				index = i;
				break;
			}
		}
		try {
			User user = previousUsers.get(index);
			if (user.isRememberMe()) {
				et_password.setText(user.getPassword());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A User row with loggedIn true is written only by getUserFromResponseJson. Finding one
	 * restores that user and the saved authentication reply into DataBank, then leaves for the
	 * home screen.
	 */
	private void checkIfAlreadyLogedIn() {
		User user = realm.where(User.class)
				.equalTo("loggedIn", true)
				.findFirst();
		AuthenticationResponse response =
				realm.where(AuthenticationResponse.class).findFirst();
		if (user != null) {
			DataBank.setUser(user);
			DataBank.setAuthenticationResponse(response.getResponse());
			gotoHome();
		}
	}

	/**
	 * Reads the single ServerSetting row, which saveSettings keeps unique by clearing the table
	 * first, and publishes its URL to DataBank.
	 */
	private void refreshSettings() {
		serverSetting = realm.where(ServerSetting.class).findFirst();
		if (serverSetting != null) {
			DataBank.setServerUrl(serverSetting.getServerURL());
		}


	}

	private void findViews() {
		rl_loadin = (RelativeLayout) findViewById(R.id.rl_loading_login);
		iv_companyLogo = (ImageView) findViewById(R.id.iv_companyLogo_login);

		et_username = (AutoCompleteTextView) findViewById(R.id.et_username_login);
		et_password = (EditText) findViewById(R.id.et_password_login);
		et_comp_code = (AutoCompleteTextView) findViewById(R.id.et_cmp_code);
		checkRememberMe = (CheckBox) findViewById(R.id.cb_rememberMe_login);
	}

	private void hideActionBar() {
		try {
			getSupportActionBar().hide();
		} catch (Exception e) {
		}
	}

	/**
	 * Entry point bound from the layout. The progress bar is shown before the request is sent and
	 * hidden again in both Volley callbacks.
	 */
	public void loginClicked(View v) {

	if (serverSetting == null){
		ToastHelper.show(this,"Kindly Provie Your Server IP And Port");
		return;
	}else {
		if (validUsernameAndPassword()) {
			tv_temp.setVisibility(View.GONE);
			pb.setVisibility(View.VISIBLE);

			performLogin();
		}
	}



	}



	/**
	 * Checks the fields in order (username, password, company code) and reports only the first
	 * failure. The password needs at least three characters, so "ab" is rejected and "abc" passes.
	 */
	private boolean validUsernameAndPassword() {
		String username = et_username.getText().toString();
		String pass = et_password.getText().toString();
		String comp_code = et_comp_code.getText().toString();
		if (username.length()==0) {
			et_username.setError("Username Missing");
			Snackbar.make(LoginActivity.this.findViewById(android.R.id.content), "Username is Invalid", Snackbar.LENGTH_LONG).show();
			et_username.requestFocus();
			return false;
		} else if (pass.length() <= 2) {
			et_password.setError("Password  Missing");
			et_password.requestFocus();
			Snackbar.make(LoginActivity.this.findViewById(android.R.id.content), "Password is Invalid", Snackbar.LENGTH_LONG).show();
			return false;
		}else if (comp_code.length()==0) {
			et_comp_code.setError("Cmp Code Missing");
			et_comp_code.requestFocus();
			Snackbar.make(LoginActivity.this.findViewById(android.R.id.content), "Cmp Code is Invalid", Snackbar.LENGTH_LONG).show();
			return false;
		}
		return true;
	}


	/**
	 * The IP dialog opens only when the username or password field has text; if both are empty, a
	 * toast is shown instead.
	 */
	public void setIpServer(View v) {
		if (et_username.getText().toString().equals("") && et_password.getText().toString().equals("")) {

			ToastHelper.show(this, "Enter UserName and Password");
		} else {
			showInputDialog();
			dialogIpSetting.show();
		}


	}

	/**
	 * After the dialog exists, each call refills its fields from the saved URL.
	 */
	private void showInputDialog() {
		if (dialogIpSetting == null) {
			dialogIpSetting = new Dialog(this);
			dialogIpSetting.setContentView(R.layout.dialog_ip_settings);
			dialogIpSetting.setTitle("Enter IP/Domain Name");
			try {
				dialogIpSetting.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			} catch (Exception e) {
				e.printStackTrace();
			}
			btn_save = (Button) dialogIpSetting.findViewById(R.id.btn_save_ipdialog);
			btn_cancel = (Button) dialogIpSetting.findViewById(R.id.btn_cancel_ipdialog);
			btn_default = (Button) dialogIpSetting.findViewById(R.id.btn_default_ipdialog);
			et_ip = (EditText) dialogIpSetting.findViewById(R.id.et_ip_ipdialog);
			et_port = (EditText) dialogIpSetting.findViewById(R.id.et_port_ipdialog);
			// Marks the dialog for the default host; the Save handler turns the literal "Default"
			// into the real host name.
			btn_default.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					et_ip.setText("Default");
					et_port.setText("8081");
					isDefault = true;
				}
			});

			btn_save.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Log.e("Login", "Save clicked");
					String ipdomain = et_ip.getText().toString();
					Log.e("Login", "ipdomain: " + ipdomain);
					// The comparison ignores case, so "default" and "DEFAULT" also select the
					// built-in host.
					if (ipdomain.equalsIgnoreCase("Default")) {
						ipdomain = "web.server.example";
					}
					// validateInput also writes the IP and port into DataBank, so those values are
					// set before saveSettings runs.
					if (validateInput(ipdomain, et_port.getText().toString())) {
						saveSettings(ipdomain, et_port.getText().toString());
						dialogIpSetting.dismiss();
					}
				}
			});

			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogIpSetting.dismiss();
				}
			});
		}
		if (serverSetting != null) {
			Log.e("URL", serverSetting.getServerURL());
			String serverUrl = serverSetting.getServerURL();
			String serverRoot = serverUrl.substring(0, serverUrl.indexOf("/TeletixMobApp-webservice"));
			String hostAndPort = serverRoot.replace("http://", "");
			String ip = hostAndPort.substring(0, hostAndPort.indexOf(":"));
			// The port is the text between the last colon and the service path. This depends on
			// saveSettings always putting the port directly before that path.
			String port = serverSetting.getServerURL().substring(serverSetting.getServerURL().lastIndexOf(":") + 1, serverSetting.getServerURL().indexOf("/TeletixMobApp-webservice"));
			et_port.setText(port);
			if (ip.equalsIgnoreCase("web.server.example")) {
				et_ip.setText("Default");
			} else {
				et_ip.setText(ip);
			}
			showCompanyLogo(ip);

		}
	}

	/**
	 * Uses the same parsing as showInputDialog but returns only the host, or an empty string when
	 * no URL is saved.
	 */
	private String getIP() {
		String ip = "";
		if (serverSetting != null) {
			String serverUrl = serverSetting.getServerURL();
			String serverRoot = serverUrl.substring(0, serverUrl.indexOf("/TeletixMobApp-webservice"));
			String hostAndPort = serverRoot.replace("http://", "");
			ip = hostAndPort.substring(0, hostAndPort.indexOf(":"));
		}
		return ip;
	}

	/**
	 * Shows the logo for the saved host on startup. A URL that does not split as expected throws,
	 * and the catch ignores it.
	 */
	private void checkIPSettings() {
		try {
			if (serverSetting != null) {
				String serverUrl = serverSetting.getServerURL();
				String serverRoot = serverUrl.substring(0, serverUrl.indexOf("/TeletixMobApp-webservice"));
				String hostAndPort = serverRoot.replace("http://", "");
				String ip = hostAndPort.substring(0, hostAndPort.indexOf(":"));
				showCompanyLogo(ip);
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Also records the host in DataBank.SERVER_IP, which fetchLogoFromServer later uses to build
	 * its URL.
	 */
	private void showCompanyLogo(String ip) {
		DataBank.SERVER_IP = ip;
		try {
			// Hosts without a bundled logo fall back to the logo mapped to the fixed startup
			// address. Only an exception here triggers the download from the server.
			if (LogoMapper.isLogoEmbeded(ip)) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					iv_companyLogo.setImageDrawable(ContextCompat.getDrawable(this, LogoMapper.getLogo(ip)));
				}else {
					iv_companyLogo.setImageDrawable(ContextCompat.getDrawable(this, LogoMapper.getLogo(ip)));
				}
			} else {
				iv_companyLogo.setImageDrawable(ContextCompat.getDrawable(this, LogoMapper.getLogo("42.201.208.178")));
			}
		} catch (Exception e) {
			e.printStackTrace();
			getLogoFromServer();
		}
	}

	/**
	 * Runs the fetch on a new thread so that the network work stays off the UI thread.
	 */
	private void getLogoFromServer() {


        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchLogoFromServer();
            }
        }).start();
	}
	private void fetchLogoFromServer() {
		MyImageLoader loader = new MyImageLoader(
				"http://"+ DataBank.SERVER_IP +":"+ DataBank.SERVER_PORT +"/serverlogo/logo.png",
				new ImageLoadListner() {
					@Override
					public void onLoadCompleted(final Bitmap bmp) {

						// The bitmap arrives off the main thread, and views may only be changed on
						// the UI thread.
						LoginActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									iv_companyLogo.setImageBitmap(bmp);
								} catch (Exception e) {
									Log.e("Load Logo", e.getMessage());
								}
							}
						});
					}

					@Override
					public void onLoadError(String error) {

					}
				});
	}

	private void saveSettings(String ip, String port) {

		ServerSetting settings = new ServerSetting();

		String url = "http://" + ip + ":" + port + "/TeletixMobApp-webservice/users/";


		settings.setServerURL(url);

		// Clearing the table inside the same transaction leaves exactly one ServerSetting row for
		// findFirst to read.
		realm.beginTransaction();
		realm.clear(ServerSetting.class);
		realm.copyToRealm(settings);
		realm.commitTransaction();
		// Reloading here sets serverSetting, so loginClicked stops blocking without a restart.
		refreshSettings();
		showCompanyLogo(ip);
	}


	/**
	 * Rejects only empty values; the text is not checked for format.
	 */
	private boolean validateInput(String ip, String port) {

		if (ip.length() == 0) {
			ToastHelper.show(this, "Please Provide Valid IP Address:");
			return false;
		}
		if (port.length() == 0) {
			ToastHelper.show(this, "Please Provide Valid Port No:");
			return false;
		}
		DataBank.SERVER_IP = ip;
		DataBank.SERVER_PORT = port;

		return true;
	}






	/**
	 * Sends a GET request whose callbacks run on the main thread, which is why they can touch
	 * views directly.
	 */
	private void performLogin() {


		userName = et_username.getText().toString();
		password = et_password.getText().toString();
		comp_code = et_comp_code.getText().toString();
		// Appends the company code unless it is already there. For example, "driver" with code
		// "north" becomes "driver-north", while "driver-north" stays as it is.
		if (!userName.endsWith("-" + comp_code)) userName=userName+"-"+ comp_code;


		rl_loadin.setVisibility(View.VISIBLE);

		// credentials are passed in the path as authenticate/{username},{password}
		String url = serverSetting.getServerURL() + "authenticate/" + userName + "," + Uri.encode(password);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject responseJson) {
				pb.setVisibility(View.GONE);
				tv_temp.setVisibility(View.VISIBLE);
				// the response is already constructed as a JSONObject!
				Log.e("Response", responseJson.toString());
                // The reply counts as a success only when it is non-empty and its text does not
                // contain "Code 404:". Anything else is shown to the user with a 5002 code.
                if (responseJson.length() != 0 && !responseJson.toString().contains("Code 404:")) {
					getUserFromResponseJson(responseJson);
					rl_loadin.setVisibility(View.GONE);
					gotoHome();
				}
				else{
					rl_loadin.setVisibility(View.GONE);
					Snackbar.make(LoginActivity.this.findViewById(android.R.id.content), responseJson.toString()+ ": Code 5002", Snackbar.LENGTH_LONG).show();

				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				pb.setVisibility(View.GONE);
				tv_temp.setVisibility(View.VISIBLE);
				Log.e("ErrorResponse", error.toString());
				error.toString();
				// Volley parse failures and other errors get different messages; other errors are
				// split further by whether the device is online.
				if(error.toString().contains("com.android.volley.ParseError")){
					Snackbar.make(LoginActivity.this.findViewById(android.R.id.content), "Backend Service is not Responding. Please Contact Your Service Provider. Code 500", 5000).show();
				}else {
					if (!NetworkProvider.isOnline(LoginActivity.this)){
						Snackbar.make(LoginActivity.this.findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG).show();
					}else {
						Snackbar.make(LoginActivity.this.findViewById(android.R.id.content), "User Doesn't Exist or Your Services are Expired. Please Contact Your Service Provider. Code 5001", 5000).show();
					}
				}
				rl_loadin.setVisibility(View.GONE);
			}
		}) {
			@Override
			public Priority getPriority() {
				return Priority.IMMEDIATE;
			}


		};
		// Sets a 20000 ms timeout, one retry and Volley's default backoff multiplier.
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
				20000,
				1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		AppController.getInstance().getRequestQueue().add(jsonObjectRequest);
	}

	/**
	 * Saves the user as logged in with the remember-me choice, then replaces any earlier stored
	 * reply. checkIfAlreadyLogedIn reads both of these on the next launch.
	 */
	private void getUserFromResponseJson(JSONObject responseJson) {
		Log.e("Login", responseJson.toString());

		// The stored username is the one with the company code suffix added by performLogin.
		User user = new User(userName, password);
		realm.beginTransaction();
		user.setLoggedIn(true);
		user.setRememberMe(checkRememberMe.isChecked());
		realm.copyToRealmOrUpdate(user);
		realm.commitTransaction();
		DataBank.setUser(user);
		DataBank.setAuthenticationResponse(responseJson.toString());

		AuthenticationResponse response = new AuthenticationResponse();
		response.setResponse(responseJson.toString());

		// This is a second transaction, separate from the user write, and it clears the table so
		// that findFirst returns this reply.
		realm.beginTransaction();
		realm.clear(AuthenticationResponse.class);
		realm.copyToRealm(response);
		realm.commitTransaction();


	}

	/**
	 * finish() takes this activity off the back stack, so Back from the chart screen does not
	 * return to the login form.
	 */
	private void gotoHome() {
		Intent intent = new Intent(this, PicChart2.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Key names for the preference that records whether the launcher shortcut was already
	 * requested.
	 */
	private class Utils {
		public static final String APP_PREFERENCE = "apppref";
		public static final String IS_ICON_CREATED = "icon_created";
	}

	/**
	 * Sends the launcher's install-shortcut broadcast with a launch intent for this activity, its
	 * name and its icon.
	 */
	private void addShortcut() {

		Intent shortcutIntent = new Intent(getApplicationContext(), LoginActivity.class);

		shortcutIntent.setAction(Intent.ACTION_MAIN);

		Intent addIntent = new Intent();
		addIntent
				.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "GPSMonitor");
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(
						getApplicationContext(),
						R.drawable.android_app_logo));

		addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		addIntent.putExtra("duplicate", false);  //may it's already there so don't duplicate
		getApplicationContext().sendBroadcast(addIntent);

	}

	/**
	 * Closes the Realm instance opened in onCreate.
	 */
	@Override
	protected void onDestroy() {
		realm.close();
		super.onDestroy();
	}

	/**
	 * Set to true for two seconds after the first Back press. It is written from the countdown
	 * thread and read on the UI thread.
	 */
	private boolean exitCountDownStarted = false;

	/**
	 * Exits only when Back is pressed again while the two-second window is open; otherwise it
	 * starts the window and shows a hint.
	 */
	@Override
	public void onBackPressed() {

		if (exitCountDownStarted) {
			super.onBackPressed();
		} else {
			startCountDown();
			ToastHelper.show(this, "Tap Again To Exit");
		}

	}

	/**
	 * Clears the flag after two seconds, or straight away if the thread is interrupted.
	 */
	private void startCountDown() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					exitCountDownStarted = true;
					Thread.sleep(2000);
					exitCountDownStarted = false;
				} catch (InterruptedException e) {
					exitCountDownStarted = false;
					e.printStackTrace();
				}
			}
		}).start();
	}


}
