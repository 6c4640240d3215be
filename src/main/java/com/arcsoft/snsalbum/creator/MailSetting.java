/*
 * Collects SMTP account details and checks them by logging in on a background thread. Known
 * providers get a fixed host, security mode and port, and "other" uses the values typed into the
 * form. The login thread reads the static fields that onOK fills, then reports through the
 * handler, which dismisses the waiting dialog and shows any error tip. On success the settings are
 * saved in the email_config preferences and MailAddress is opened for a result. onActivityResult
 * then passes MailAddress's address list back to this activity's caller and finishes.
 */
package com.arcsoft.snsalbum.creator;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.arcsoft.snsalbum.BaseActivity;
import com.arcsoft.snsalbum.R;
import com.arcsoft.snsalbum.creator.bar.TitleBar;
import com.arcsoft.snsalbum.utils.TipUtils;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Properties;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;

public class MailSetting extends Activity implements TitleBar.OnOKListener {
	private TitleBar mMailBar;
	private EditText mUsername;
	private EditText mPassword;
	private Spinner mSecurity;
	private EditText mPort;
	private EditText mServer;
	private ProgressDialog mWaitingDialog;
	
	private static final int REQUEST_ADDRESS_SETTING = 1;
	/**
	 * Used as mail.smtp.connectiontimeout in every security mode, which JavaMail reads as
	 * milliseconds.
	 */
	private static final String TIME_OUT = "10000";
	private static final String EMAIL_CONFIG = "email_config";
	private static final String USERNAME = "username";
	private static final String PASSWORD = "password";
	private static final String SERVER = "server";
	private static final String SECURITY = "security";
	private static final String PORT = "port";
	
	//for show error message
	private final int ERR_AUTHENTICATION = 1;
	private final int ERR_MESSAGING = 2;
	private final int SUC_AUTHENTICATION = 3;
	
	/**
	 * Static so the login thread started in onOK reads the values onOK set just before starting
	 * it; every OK press overwrites them.
	 */
	private static String username = "";
	private static String password = "";
	private static String server = "";
	private static String security = "";
	private static String port = "";
	
	/**
	 * Set from the launching intent's "provider" extra in onCreate; onOK branches on it.
	 */
	private static String provider = "" ;
	
	/**
	 * Built along with the activity, so its messages are handled on the thread that created it,
	 * where the dialog and tips may be touched. Every message dismisses the dialog;
	 * SUC_AUTHENTICATION and the 0 sent for unexpected exceptions show no tip.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mWaitingDialog != null) 
				mWaitingDialog.dismiss();
			switch(msg.what) {
				case ERR_AUTHENTICATION:
					TipUtils.showTipInfoLong(MailSetting.this, getString(R.string.mail_err_authentication));
					break;
				case ERR_MESSAGING:
					TipUtils.showTipInfoLong(MailSetting.this, getString(R.string.mail_err_server));
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mail_setting);

		// A missing extras bundle or provider string makes this line throw. Only "other" keeps the
		// server, security and port fields visible, because known providers use fixed values in
		// onOK.
		provider = this.getIntent().getExtras().getString("provider");
		if ( !provider.equals("other") ){
			LinearLayout temp = (LinearLayout)this.findViewById(R.id.mail_setting_detail);
			temp.setVisibility(View.GONE);
		}
		this.mWaitingDialog = new ProgressDialog(this);
		this.mWaitingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.mWaitingDialog.setMessage(getString(R.string.mail_pro_check));
		// Neither outside touches nor the back key close the dialog; only the handler dismisses it
		// once the login thread reports.
		this.mWaitingDialog.setCanceledOnTouchOutside(false);
		this.mWaitingDialog.setCancelable(false);
		
		this.mMailBar = (TitleBar) this.findViewById(R.id.mail_title_bar);
		this.mMailBar.setTitle(R.string.mail_title);
		this.mMailBar.setOnOKListener(this);
		this.mMailBar.addTool(TitleBar.TOOL_OK);


		this.mUsername = (EditText) this.findViewById(R.id.mail_setting_username);
		this.mPassword = (EditText) this.findViewById(R.id.mail_setting_password);
		
		this.mServer = (EditText) this.findViewById(R.id.mail_setting_server);
		this.mSecurity = (Spinner) this.findViewById(R.id.mail_setting_security);
		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mAdapter.add(this.getString(R.string.mail_security_none));
		mAdapter.add(this.getString(R.string.mail_security_ssl));
		mAdapter.add(this.getString(R.string.mail_security_tls));
		this.mSecurity.setAdapter(mAdapter);
		// Picking a security mode fills in its usual port: none gives 25, SSL 465, TLS 587. The
		// user can still edit the port afterwards.
		this.mSecurity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Spinner spinner = (Spinner) parent;
				if (spinner.getSelectedItem().toString().equals(getString(R.string.mail_security_none)))
				{
					mPort.setText("25");
				}
				
				if (spinner.getSelectedItem().toString().equals(getString(R.string.mail_security_ssl)))
				{
					mPort.setText("465");
				}
				
				if (spinner.getSelectedItem().toString().equals(getString(R.string.mail_security_tls)))
				{
					mPort.setText("587");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
			
		});
		this.mPort = (EditText) this.findViewById(R.id.mail_setting_port);
	}

	protected void onResume() {
		super.onResume();
	}
	

	@Override
	public void onStop() {
		super.onStop();
		
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Paired with onEndSession in onStop, so a session spans the visible lifetime.
		FlurryAgent.onStartSession(this, BaseActivity.getFlurryAppKey(this));
	}
	
	@Override
	public void onOK(View v) {
		username = this.mUsername.getText().toString(); 
		password = this.mPassword.getText().toString();
		// isEmail below requires exactly two parts, so temp[1] is the domain by the time the
		// provider checks read it.
		String[] temp = username.split("@");
		if (!isEmail(username)  || (password==null) || password.equals("")){
			TipUtils.showTipInfoLong(this, getString(R.string.mail_err_incorrect));
			return;
		}
		if (provider.equals("gmail")){
			if (!temp[1].contains("gmail")){
				TipUtils.showTipInfoLong(this, getString(R.string.mail_err_incorrect));
				return;
			}
			server = "smtp.gmail.com";
			security = getString(R.string.mail_security_ssl);
			port = "465";
				
		} else if (provider.equals("hotmail")){
			if (!temp[1].contains("hotmail")){
				TipUtils.showTipInfoLong(this, getString(R.string.mail_err_incorrect));
				return;
			}
			server = "smtp.live.com";
			security = getString(R.string.mail_security_tls);
			port = "587";
		} else if (provider.equals("yahoomail")){
			if (!temp[1].contains("yahoo")){
				TipUtils.showTipInfoLong(this, getString(R.string.mail_err_incorrect));
				return;
			}
			server = "smtp.mail.yahoo.com";
			security = getString(R.string.mail_security_ssl);
			port = "465";
		}else
		{
			// Any provider other than the three named, "other" included, takes host, security and
			// port from the form.
			server = this.mServer.getText().toString();
			security = this.mSecurity.getSelectedItem().toString();
			port = this.mPort.getText().toString();
		}

		// An empty port falls back to that mode's default. Every mode turns on SMTP AUTH. SSL
		// opens an SSL socket on the given port from the start, with no plain fallback, while TLS
		// connects plain and then upgrades with STARTTLS.
		final Properties props = new Properties();
		if (security.equals(getString(R.string.mail_security_none)))
		{
			if (port.equals("")){
				port="25";
			}
			props.setProperty("mail.smtp.host", server);
			props.setProperty("mail.smtp.auth", "true");
			props.setProperty("mail.smtp.port", port);
			props.setProperty("mail.smtp.connectiontimeout", TIME_OUT);
		} else if (security.equals(getString(R.string.mail_security_ssl)))
		{
			if (port.equals("")){
				port = "465";
			}
			props.setProperty("mail.smtp.host", server);
			props.setProperty("mail.smtp.auth", "true");
			props.setProperty("mail.smtp.ssl.enable", "true");
			props.setProperty("mail.smtp.socketFactory.class",
					"javax.net.ssl.SSLSocketFactory");
			props.setProperty("mail.smtp.socketFactory.fallback", "false");
			props.setProperty("mail.smtp.port", port);
			props.setProperty("mail.smtp.socketFactory.port", port);
			props.setProperty("mail.smtp.connectiontimeout", TIME_OUT);
		} else if (security.equals(getString(R.string.mail_security_tls)))
		{
			if (port.equals("")){
				port = "587";
			}
			props.setProperty("mail.smtp.host", server);
			props.setProperty("mail.smtp.auth", "true");
			props.setProperty("mail.smtp.starttls.enable", "true");
			props.setProperty("mail.smtp.port", port);
			props.setProperty("mail.smtp.connectiontimeout", TIME_OUT);
		}

		final Session session = Session.getInstance(props);
		// debug output would include the SMTP AUTH credentials
		session.setDebug(false);

		
		// Stays up until the handler receives the thread's result.
		mWaitingDialog.show();
		Thread mThread = new Thread()
		{
			@Override
			public void run() {
				try {
					Transport transport = session.getTransport("smtp");
					// connect authenticates with the given credentials; closing right away makes
					// this only a login check, and nothing is sent.
					transport.connect(server, username, password);
					transport.close();
					
					// The password is saved Base64-encoded; the other fields are saved as entered.
					String passEncrypt = new String(Base64.encode(password.getBytes(), Base64.DEFAULT));
					
					SharedPreferences mPreferences = getSharedPreferences(EMAIL_CONFIG, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = mPreferences.edit();
					editor.putString(USERNAME, username);
					editor.putString(PASSWORD, passEncrypt);
					editor.putString(SERVER, server);
					editor.putString(SECURITY, security);
					editor.putString(PORT, port);
					// commit writes synchronously, here on the background thread.
					editor.commit();

					Intent intent = new Intent(MailSetting.this, MailAddress.class);
		        	// Started only after a successful login and save; its result comes back in
		        	// onActivityResult.
		        	MailSetting.this.startActivityForResult(intent, REQUEST_ADDRESS_SETTING);
					Message msg = new Message();
					msg.what = SUC_AUTHENTICATION;
					handler.sendMessage(msg);
				} catch (AuthenticationFailedException e) {
					Log.e("-mail-AuthenticationFailedException", e.toString());
					Message msg = new Message();
					msg.what = ERR_AUTHENTICATION;
					handler.sendMessage(msg);
				} catch (MessagingException mes) {
					Log.e("-mail-MessagingException", mes.toString());
					// Any nested cause is printed to the log; the user sees only the generic
					// server tip.
					Exception ex = mes.getNextException();
					if (ex != null) {
						ex.printStackTrace();
					}
					Message msg = new Message();
					msg.what = ERR_MESSAGING;
					handler.sendMessage(msg);
				} catch(Exception e) {
					e.printStackTrace();
					// what 0 matches no case, so the handler only dismisses the dialog.
					handler.sendEmptyMessage(0);
				} 
			}
		};
		mThread.start();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, such as the user backing out of MailAddress, leaves this screen open.
		if (requestCode == REQUEST_ADDRESS_SETTING) {
			if (resultCode == Activity.RESULT_OK) {

				// The list is passed on unchanged under the same key, so this activity's caller
				// receives MailAddress's result directly.
				ArrayList<String> addressList = (ArrayList<String>)data.getSerializableExtra("GET_EMAIL_ADDRESS");
				Intent result = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("GET_EMAIL_ADDRESS", addressList);
				result.putExtras(bundle);
				MailSetting.this.setResult(RESULT_OK, result);

				this.finish();
			}
		}
	}
	
	static public boolean isEmail(String strEmail) { 
		String[] temp = strEmail.split("@");
		if ( (temp == null ) || temp.length!=2  ){
			return false;
		}
		if ( !(temp[1].contains(".")) ){
			return false;
		}
		
		return true;
		 
	}

}
