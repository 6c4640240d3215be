/*
 * Lets the user type feedback and submit it through the shared album engine, along with the app
 * version name and an id from Config. The screen registers with SNSAlbumContext in onCreate and
 * unregisters in onDestroy, and replies arrive in onMessage. Sending stores the request id, shows
 * a cancellable progress dialog and hides the keyboard. Cancelling the dialog cancels the request
 * and sets mIsCancel; a success reply closes the screen unless the user cancelled.
 */
package com.arcsoft.snsalbum;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.utils.TipUtils;
import com.flurry.android.FlurryAgent;

public class FeedBack extends BaseActivity implements SNSAlbumContext.OnMessageListener {
    private static final int DLG_WAITING = 0x0100;
    private EditText mContent;
    /**
     * Id returned by requestFeedBack on each send; cancel resets it to -1.
     */
    private int     mRequestID    = -1;
    /**
     * Set by cancel and cleared on each send; a success reply that arrives after a cancel still
     * shows its tip but does not finish the screen.
     */
    private boolean mIsCancel     = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Common.setLanguage(this);
        setContentView(R.layout.feedback);
        Button feedbackBtn = (Button) findViewById(R.id.feedback_send);
        feedbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSend();
            }
        });
        View v = findViewById(R.id.btn_back);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mContent = (EditText) findViewById(R.id.feedback_content);
        SNSAlbumContext context  = getAlbumContext();
        // Needed before any send, or onMessage never receives the reply.
        context.registerReceiver(this, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeDialog(DLG_WAITING);
        SNSAlbumContext context  = getAlbumContext();
        context.unregisterReceiver(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, BaseActivity.getFlurryAppKey(this));
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result;
        switch (id) {
        case DLG_WAITING:
            ProgressDialog progressDialog = new ProgressDialog(this);
            result = progressDialog;
            progressDialog.setMessage(getString(R.string.waiting));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            // The back key cancels the wait dialog; the handler both hides it and drops the
            // outstanding request.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    hideWaitDialog();
                    cancel();
                }
            });
            break;
        default:
            result = super.onCreateDialog(id);
            break;
        }
        return result;
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
        // Only message 205 is handled. arg1 == 1 shows the success tip; any other value goes to
        // TipUtils.showError and the screen stays open so the user can send again.
        case 205:
            if (msg.arg1 == 1) {
                TipUtils.showTipInfoLong(this, getString(R.string.feedback_success));
                if (!mIsCancel) {
                    finish();
                }
            } else {
                hideWaitDialog();
                TipUtils.showError(this, msg.arg1);
            }
            break;
        }
    }

    private void onSend() {
        String content = mContent.getText().toString();
        content = content.trim();
        // Whitespace-only input counts as empty, e.g. "   " trims to "", so only the error tip
        // appears and no request is made.
        if (content.equals("")) {
            TipUtils.showErrorInfo(this, getString(R.string.err_input_feedback));
        }
        else {
            // Sent as the version when the package lookup throws.
            String version = "0.0.0";
            PackageManager pm = getPackageManager();
            PackageInfo pi;
            try {
                pi = pm.getPackageInfo(getPackageName(), 0);
                version = pi.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            mIsCancel = false;
            SNSAlbumContext context  = getAlbumContext();
            mRequestID = context.requestFeedBack("", version, "", content, Config.Instance().getGMID());
            showWaitDialog();
            // Hides the soft keyboard after the request starts; any exception is printed and
            // ignored.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm!=null &&mContent!=null){
                try {
                    imm.hideSoftInputFromWindow(mContent.getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * dismissDialog throws when the dialog was never shown, so the exception is swallowed and the
     * call has no effect in that case.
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

    /**
     * Asks the engine to drop the current request, marks no request as outstanding, and records
     * the cancel for onMessage.
     */
    void cancel(){
        SNSAlbumContext context  = getAlbumContext();
        context.cancelRequest(mRequestID);
        mRequestID      	= -1;
        mIsCancel = true;
    }
}
