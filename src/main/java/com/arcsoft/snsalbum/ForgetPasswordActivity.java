/*
 * Collects an email address and submits a forgot-password request through the album context. The
 * address is prefilled from the launching intent's "email" extra, or from the last login email
 * when there are no extras. The submit listener checks the address, sends the request, shows a
 * cancelable waiting dialog and hides the keyboard. onMessage handles the 504 reply: it closes the
 * dialog, cancels the request id and shows a prompt or error. Cancelling the dialog also cancels
 * the request.
 */
package com.arcsoft.snsalbum;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.utils.CommonUtils;
import com.arcsoft.snsalbum.utils.StringUtils;
import com.arcsoft.snsalbum.utils.TipUtils;
import com.flurry.android.FlurryAgent;

public class ForgetPasswordActivity extends BaseActivity implements
		SNSAlbumContext.OnMessageListener {
	
	private EditText 		 	mEmail;
	private Button 				mSubmit;
	/**
	 * Id of the managed waiting dialog created in onCreateDialog.
	 */
	private static final int    DLG_WAITING         = 0x0100;
	private String           	mStrEmail;
	/**
	 * Set to -1 by cancel once the request has been cancelled.
	 */
	private int              	mRequestID;
	private boolean				mIsExit = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Common.setLanguage(this);
		this.setContentView(R.layout.forgetpassword);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// If extras exist but have no "email", mStrEmail is null and the field is left empty.
		if (bundle != null) {
			mStrEmail = bundle.getString("email");
		} else {
			mStrEmail = Config.Instance().getLastLoginEmail();
		}
		
		View backBtn = findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ForgetPasswordActivity.this.finish();
			}
		});
	
		mEmail = (EditText)findViewById(R.id.email);
		if( mStrEmail != null ) {
			mEmail.setText(mStrEmail);
            // Puts the cursor after the prefilled text.
            mEmail.setSelection(mStrEmail.length());
		}
		mSubmit = (Button)findViewById(R.id.forgetpassword_submit);
		mSubmit.setOnClickListener(new SubmitClickListener());
		
		SNSAlbumContext albumContext = getAlbumContext();
		// Registered so that the 504 reply to the submit request reaches onMessage.
		albumContext.registerReceiver(this,this);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
        switch(id) {
        case DLG_WAITING : {
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.waiting));
            progressDialog.setIndeterminate(true); 
            // Back cancels the dialog, and the cancel listener then hides it and cancels the
            // pending request.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					hideWaitDialog();
					cancel();
				}
            });
            break ;

        }
        
        default : {
        	 dialog = super.onCreateDialog(id);
        }
        }
        return dialog ;
    }
	
	@Override
	public void onMessage(Message msg) {
		switch(msg.what) {
		 case 504:
			 AlertDialog dialog = null;
			 // For arg1 values 1, 200 and -208, a prompt dialog is shown with the success,
			 // internet-error or email-error text. Any other value goes to TipUtils.showError with
			 // no prompt. Every branch hides the waiting dialog and cancels the request.
			 if( msg.arg1 == 1 ) {
				 mIsExit = true;
				 dialog = TipUtils.showPromptDialog(null, getString(R.string.submit_success_message), this);
				 hideWaitDialog();
				 cancel();
			 } else if( msg.arg1 == 200 ) {
				 mIsExit = false;
				 dialog = TipUtils.showPromptDialog(null, getString(R.string.submit_failure_internet_error), this);
				 hideWaitDialog();
				 cancel();
			 } else if( msg.arg1 == -208) {
				 mIsExit = false;
				 dialog = TipUtils.showPromptDialog(null, getString(R.string.submit_failure_email_error), this);
				 hideWaitDialog();
				 cancel();
			 } else {
				 TipUtils.showError(this, msg.arg1);
				 hideWaitDialog();
				 cancel();
			 }
			 if( dialog != null )
			 dialog.show();
			 break;
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Removes the managed dialog so the activity does not keep it after it is destroyed.
		removeDialog(DLG_WAITING);
		SNSAlbumContext albumContext = getAlbumContext();
		albumContext.unregisterReceiver(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Common.setLanguage(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
    public void onStart() {
		super.onStart();
		
	    FlurryAgent.onStartSession(this, getFlurryAppKey());
	}
	
	@Override
    public void onStop() {
		super.onStop();

	    FlurryAgent.onEndSession(this);
	}
	
	private class SubmitClickListener implements View.OnClickListener {

				public void onClick(View v) {
					String strEmail;
					strEmail = mEmail.getText().toString();
					strEmail = strEmail.trim();
					
					// The check runs after trimming, so an input of "   " is treated as empty.
					if ( strEmail.equals(""))	{
						TipUtils.showErrorInfo(ForgetPasswordActivity.this, getString(R.string.err_input_email));
					} else if ( !StringUtils.isValidEmail(strEmail) ){
						TipUtils.showErrorInfo(ForgetPasswordActivity.this, getString(R.string.mail_err_address));
					} else	{ 
						SNSAlbumContext albumContext = getAlbumContext();
						mRequestID = albumContext.requestForgetPassword(strEmail, CommonUtils.getVersionName(ForgetPasswordActivity.this),Config.Instance().getGMID());
						showWaitDialog();		
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						 // Hiding the keyboard is wrapped in try so that a failure only prints its
						 // stack trace.
						 if (imm != null && mEmail!=null) {
							 try{
								 imm.hideSoftInputFromWindow(mEmail.getWindowToken(), 0);
							 }catch(Exception e){
								 e.printStackTrace();
							 }
						 } 
					}
				}
			}
	

	
	
	private void showWaitDialog() {
        this.showDialog(DLG_WAITING);
    }
    
    private void hideWaitDialog() {
       this.dismissDialog(DLG_WAITING);
    }
    
    /**
     * Cancels the current request id and sets it to -1.
     */
    private void cancel() {
        SNSAlbumContext albumContext = getAlbumContext();
        albumContext.cancelRequest(mRequestID);
        mRequestID = -1;
    }

	
}
