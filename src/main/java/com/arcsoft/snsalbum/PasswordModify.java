/*
 * Shows a screen where the user changes their password by entering the old password, a new one and
 * a confirmation. The fields are checked locally in a fixed order, and then an update request goes
 * through the SNSAlbumContext while a waiting dialog stays up. The result comes back later as a
 * message to onMessage, which either shows success and closes the screen or shows an error.
 * Message reception is registered in onCreate and removed in onDestroy, and a Flurry analytics
 * session runs between onStart and onStop.
 */
package com.arcsoft.snsalbum;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.engine.data.UserInfo;
import com.arcsoft.snsalbum.engine.param.UpdateUserProfileParam;
import com.arcsoft.snsalbum.utils.CommonUtils;
import com.arcsoft.snsalbum.utils.StringUtils;
import com.arcsoft.snsalbum.utils.TipUtils;
import com.flurry.android.FlurryAgent;

public class PasswordModify extends BaseActivity implements SNSAlbumContext.OnMessageListener {

    /**
     * Dialog id passed to showDialog and dismissDialog; onCreateDialog builds the dialog for it.
     */
    private static final int DLG_WAITING = 256;

    private EditText mOldView;
    private EditText mNewView;
    private EditText mConfirmView;
    String mOldPass;
    String mNewPass;
    String mConfirm;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Common.setLanguage(this);
        setContentView(R.layout.password);
        SNSAlbumContext context = getAlbumContext();
        // Registers this activity to receive onMessage; unregistering in onDestroy must balance
        // this.
        context.registerReceiver(this, this);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onModify();
            }
        });

        mOldView = (EditText) findViewById(R.id.oldpassword);
        mNewView = (EditText) findViewById(R.id.newpassword);
        mConfirmView = (EditText) findViewById(R.id.confirmpassword);
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        SNSAlbumContext context = getAlbumContext();
        context.unregisterReceiver(this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
          // Creates an indeterminate progress dialog, which the platform caches and reshows for
          // later showDialog calls.
          case DLG_WAITING:
              ProgressDialog dlg = new ProgressDialog(this);
              dialog = dlg;
              dlg.setMessage(getString(R.string.waiting));
              dlg.setIndeterminate(true);
              break;
          default:
              dialog = super.onCreateDialog(id);
              break;
        }

        return dialog;
    }


    @Override
    public void onStart() {
        super.onStart();

        FlurryAgent.onStartSession(this, getFlurryAppKey(this));
    }

    @Override
    public void onStop() {
        super.onStop();

        FlurryAgent.onEndSession(this);
    }
    
    @Override
    public void onMessage(Message msg) {
        // Both handled message codes are treated the same way: arg1 equal to 1 means success, and
        // any other value is passed to showError as an error code.
        switch (msg.what) {
        case 5:
            hideWaitDialog();
            if (msg.arg1 == 1) {
                TipUtils.showTipInfoLong(PasswordModify.this, getString(R.string.success_reset_password));
                finish();
            } else {
                TipUtils.showError(PasswordModify.this, msg.arg1);
            }
            break;
        case 10:
            hideWaitDialog();
            if (msg.arg1 == 1) {
                TipUtils.showTipInfoLong(PasswordModify.this, getString(R.string.success_reset_password));
                finish();
            } else {
                TipUtils.showError(PasswordModify.this, msg.arg1);
            }
            break;
         default:
            break;
        }
    }
    
    /**
     * Results are stored in fields because onUpdateUserProfile reads mOldPass and mNewPass after
     * these checks pass.
     */
    private void onModify() {
    	Common.setLanguage(this);
        mOldPass = mOldView.getText().toString();
        mNewPass = mNewView.getText().toString();
        mConfirm = mConfirmView.getText().toString();
        // Checks stop at the first failure; for example, old "abc" with new "abc" gives the
        // same-password message before the confirmation is looked at.
        if (mOldPass.length() <= 0) {
        	TipUtils.showErrorInfo(PasswordModify.this, getString(R.string.old_password_empty));
        } else if (mOldPass.length() > 0 && mNewPass.length() <= 0) {
        	TipUtils.showErrorInfo(PasswordModify.this, getString(R.string.new_password_empty));
        } else if (mOldPass.equals(mNewPass)) {
        	TipUtils.showErrorInfo(PasswordModify.this, getString(R.string.input_same_password));
        } else if (!mConfirm.equals(mNewPass)) {
        	// A confirmation that differs from the new password is reported through the shared
        	// error-code table.
        	TipUtils.showError(PasswordModify.this, 304);
        } else {
        	String password = mNewPass;
        	// Only codes 1, 2 and 3 block the request, as invalid, too short and too long; any
        	// other value sends it.
        	int retValue = StringUtils.isValidPassword(password);
            switch (retValue) {
               case 1:
                Toast.makeText(PasswordModify.this, R.string.err_invalid_password, Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(PasswordModify.this, R.string.err_short_password, Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(PasswordModify.this, R.string.err_long_password, Toast.LENGTH_SHORT).show();
                break;
            default:
                // The request is sent before the dialog is shown, and hideWaitDialog in onMessage
                // closes the dialog when the reply arrives.
                onUpdateUserProfile();
                showWaitDialog();
                // Hides the soft keyboard from each of the three fields, and any exception from
                // this is caught and printed.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    try {
                        if (mConfirmView != null)
                            imm.hideSoftInputFromWindow(mConfirmView.getWindowToken(), 0);
                        if (mNewView != null)
                            imm.hideSoftInputFromWindow(mNewView.getWindowToken(), 0);
                        if (mOldView != null)
                            imm.hideSoftInputFromWindow(mOldView.getWindowToken(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
            }
        }
    }
    
    /**
     * dismissDialog throws if the dialog was never shown, so the exception is swallowed to allow a
     * reply to arrive in any state.
     */
    void hideWaitDialog() {
        try {
            dismissDialog(DLG_WAITING);
        } catch (Exception e) {
        }
    }
    
    void showWaitDialog() {
        showDialog(DLG_WAITING);
    }
        
    //onUpdateUserProfile
    protected void onUpdateUserProfile() {
        // Builds the request from the user id held by the context plus the old and new passwords
        // gathered in onModify.
        SNSAlbumContext context = getAlbumContext();
        
        UserInfo userinfo = context.getUserInfo();
        
        UpdateUserProfileParam param = new UpdateUserProfileParam();        
        param.setUserid(userinfo.mUserID);

        param.setOldpwd(mOldPass);
        param.setNewpwd(mNewPass);
        
        // Sends the app's version name and the configured GMID with the request; the reply arrives
        // asynchronously through onMessage.
        context.updateUserPassword(param, CommonUtils.getVersionName(this), Config.Instance().getGMID());
    }

}
