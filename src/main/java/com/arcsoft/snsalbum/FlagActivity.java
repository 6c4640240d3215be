/*
 * Lets the user report an album, whose id comes from the launching intent, with a typed reason.
 * The report goes through the shared album engine with the version name and the Config id. The
 * flow matches the feedback screen: the screen registers with SNSAlbumContext in onCreate, a send
 * shows a cancellable wait dialog, the reply arrives in onMessage, and the screen unregisters in
 * onDestroy. For message 206, arg1 selects between success, a repeat-report prompt, a not-exist
 * error and a generic error. The three failure branches hide the wait dialog, and all of them
 * except the repeat case also cancel the request.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.utils.CommonUtils;
import com.arcsoft.snsalbum.utils.TipUtils;
import com.flurry.android.FlurryAgent;

public class FlagActivity extends BaseActivity implements SNSAlbumContext.OnMessageListener {
    private static final int DLG_WAITING = 0x0100;
    private EditText mContent;
    /**
     * Read from the "AlbumDetailsActivity.AlbumID" extra; stays 0 when the intent carries no
     * extras.
     */
    private int mAlbumID;
    private int     mRequestID    = -1;
    private boolean mIsCancel     = false;
    /**
     * Compared with the count of characters inserted by a single edit, not with the total length
     * of the text.
     */
    private static final int NUMBERS = 150;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Common.setLanguage(this);
        setContentView(R.layout.flag);

        final Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                mAlbumID = bundle.getInt("AlbumDetailsActivity.AlbumID");
            }
        }
        View v = findViewById(R.id.btn_back);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        v = findViewById(R.id.btn_send);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSend();
            }
        });
        mContent = (EditText)findViewById(R.id.flag_content);
        mContent.addTextChangedListener(new TextWatcher(){

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
                // count is the number of characters this one change inserted, so the limit tip
                // appears when a single edit adds exactly 150 characters, such as a paste of that
                // length.
                if(count==NUMBERS){
                    TipUtils.showTipInfo(FlagActivity.this, FlagActivity.this.getResources().getString(R.string.flag_limit));
                }

            }

        });
        SNSAlbumContext context  = getAlbumContext();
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
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, getFlurryAppKey());
        // The "Flag" event is logged on every start and again in onSend for each report sent.
        FlurryAgent.logEvent("Flag");
    }

    @Override
    protected void onStop() {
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
            // Cancelling the wait dialog, for example with the back key, hides it and cancels the
            // pending report.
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
        // arg1 == 1 shows the success tip and finishes the screen unless the user has cancelled
        // the wait dialog.
        case 206:
            if (msg.arg1 == 1) {
                TipUtils.showTipInfoLong(this, getString(R.string.flag_success));
                if (!mIsCancel) {
                    finish();
                }
            } else if (msg.arg1 == -216){
                AlertDialog dialog = TipUtils.showPromptDialog(getString(R.string.flag_repeat_title), getString(R.string.flag_repeat_message), this);
                if(dialog != null) {
                    dialog.show();
                }
                hideWaitDialog();
            } else if (msg.arg1 == -211) {
                TipUtils.showErrorInfo(this, getString(R.string.err_whip_not_exist));
                hideWaitDialog();
                cancel();
            } else {
                TipUtils.showError(this, msg.arg1);
                hideWaitDialog();
                cancel();
            }
            break;
        }
    }
    private void onSend() {
        String content = mContent.getText().toString();
        content = content.trim();
        // Whitespace-only input is treated as empty: the error tip is shown and no report is sent.
        if (content.equals("")) {
            TipUtils.showErrorInfo(this, getString(R.string.err_input_flag));
        }
        else {
            mIsCancel = false;
            SNSAlbumContext context  = getAlbumContext();
            // The version comes from CommonUtils.getVersionName, while the feedback screen looks
            // it up through PackageManager.
            mRequestID = context.requestReport(mAlbumID, "", "",content, CommonUtils.getVersionName(this), Config.Instance().getGMID());
            showWaitDialog();
            FlurryAgent.logEvent("Flag");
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

    private void showWaitDialog() {
        // showDialog is skipped once the activity is finishing, for example if the screen was
        // closed just after tapping send.
        if (!isFinishing()) {
            showDialog(DLG_WAITING);
        }
    }

    private void hideWaitDialog() {
        // Swallows the exception dismissDialog throws when the dialog was never shown, so failure
        // branches can call this freely.
        try {
            dismissDialog(DLG_WAITING);
        } catch (Exception e) {
            
        }
    }

    /**
     * Asks the engine to drop the current request, sets mRequestID to -1, and flags the cancel so
     * a late success reply does not finish the screen.
     */
    void cancel(){
        SNSAlbumContext context  = getAlbumContext();
        context.cancelRequest(mRequestID);
        mRequestID      	= -1;
        mIsCancel = true;
    }
}
