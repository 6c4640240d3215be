/*
 * Gathers static UI helpers: toasts for tips and errors, the mapping from numeric error codes to
 * localized strings, a template lookup by GUID, simple dialogs, and access to the album and
 * selected friends held by SNSAlbumApplication. Every toast helper stores its toast in the shared
 * mToast, which holds the last one shown until hideInfo clears it. Only showTipInfo cancels the
 * previous toast first. Error display runs from showError through getErrorInfoById to
 * showErrorInfo. The dialog builders create their dialogs but do not show them.
 */
package com.arcsoft.snsalbum.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.arcsoft.snsalbum.AlbumDataHelper;
import com.arcsoft.snsalbum.R;
import com.arcsoft.snsalbum.SNSAlbumApplication;
import com.arcsoft.snsalbum.creator.base.Util;
import com.arcsoft.snsalbum.data.TemplateInfo;
import com.arcsoft.snsalbum.database.TemplateDBAdapter;
import com.arcsoft.snsalbum.engine.data.FriendsInfo;
import com.arcsoft.snsalbum.engine.utils.LogUtils;
import com.arcsoft.snsalbum.localengine.Album;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class TipUtils {
    public static final String EXTRA_AUTHOR = "com.arcsoft.album.Author";
    public static final String EXTRA_ALBUM_NAME = "com.arcsoft.album.AlbumName";
    public static final String EXTRA_CONTACT_INFO = "com.arcsoft.album.ContactInfo";
    public static final String EXTRA_FAST_CREATE = "com.arcsoft.album.Fast";
    public static final String EXTRA_EDIT_SELECTED_PHOTO = "com.arcsoft.album.ESP";
	private static final String LOG_TAG = TipUtils.class.getSimpleName();
    /**
     * Holds the most recently shown toast so a later call can cancel it; because it is static,
     * every caller shares it.
     */
    private static Toast mToast = null;

    /**
     * Casts the activity's application to SNSAlbumApplication; any other application class would
     * throw ClassCastException.
     */
    public static Album getAlbum(Activity act) {
        SNSAlbumApplication app = (SNSAlbumApplication) act.getApplication();
        return app.getAlbum();
    }

    public static LinkedHashMap<Uri, Util.MediaImageInfo> getSelectedPhotos(Activity act) {
        return null;
    }

    /**
     * Cancels any toast still on screen before showing the new one, so rapid tips replace each
     * other instead of queueing.
     */
    public static void showTipInfo(Context cxt,String text){
    	if(mToast!=null){
    		mToast.cancel();
    	}
    	mToast = Toast.makeText(cxt, text, Toast.LENGTH_SHORT);
        mToast.show();
    }
    
    /**
     * Unlike showTipInfo, the long variants do not cancel an earlier toast before showing.
     */
    public static void showTipInfoLong(Context cxt, String text) {
        showMessage(cxt, text);
    }

	/**
	 * Duration is passed straight to Toast.makeText, so it must be Toast.LENGTH_SHORT or
	 * Toast.LENGTH_LONG.
	 */
	public static void showTipInfoLong(Context cxt, String text, int Duration) {
		mToast = Toast.makeText(cxt, text, Duration);
		mToast.show();
	}

    private static void showMessage(Context act, String msg) {
        mToast = Toast.makeText(act, msg, Toast.LENGTH_LONG);
        mToast.show();
    }

    /**
     * Shows the text exactly as given, without cancelling any earlier toast, and records it in
     * mToast for hideInfo.
     */
    public static void showErrorInfo(Context cxt, String text,int duration){
    	mToast = Toast.makeText(cxt, text, duration);
        mToast.show();
    }
    
    public static void showErrorInfo(Context cxt, String info) {
    	mToast = Toast.makeText(cxt, info, Toast.LENGTH_SHORT);
        mToast.show();
	}
    
    /**
     * Does nothing when no toast is tracked; once it runs, showTipInfo has nothing left to cancel.
     */
    public static void hideInfo(){
    	if(mToast != null){
    		mToast.cancel();
    		mToast = null;
    	}
    }

    public static void showErrorLong(Context cxt ,int id) {
    	showError(cxt, id, Toast.LENGTH_LONG);
	}
    
	public static void showError(Context cxt ,int id) {
		showError(cxt, id, Toast.LENGTH_SHORT);
    }
	
	/**
	 * An id of 0 shows nothing. Any other id is turned into text by getErrorInfoById, which falls
	 * back to a generic text for unknown codes.
	 */
	public static void showError(Context cxt ,int id,int duration) {
		if (id != 0) {
            String errorInfo = getErrorInfoById(cxt,id);
            showErrorInfo(cxt, errorInfo,duration);
        }
    }
	
	/**
	 * Same as showError with a short duration; an id of 0 is ignored.
	 */
	public static void showMyWhipsError(Context cxt ,int id){
		if (id != 0) {
            String errorInfo = getErrorInfoById(cxt,id);
            showErrorInfo(cxt, errorInfo);
        }
	}

    // Negative codes come from the server, positive ones from the client side.
    public static String getErrorInfoById(Context cxt, int id) {
        // Fallback for codes that have no case: for example, id 999 yields the text "error id
        // =999". A matching case replaces it with a localized string.
        String errorInfo = "error id =" + id;

        switch (id) {
        	case -403:
        		errorInfo = cxt.getString(R.string.err_invalid_facebook_token);
        		break;
        	case -402:
        		errorInfo = cxt.getString(R.string.err_facebook_no_response);
        		break;
            case -401:
                errorInfo = cxt.getString(R.string.err_obtain_facebook_profile_failed);
                break;
            case -400:
                errorInfo = cxt.getString(R.string.err_login_facebook_failed);
                break;

            case -304:
            	errorInfo = cxt.getString(R.string.err_file_status_update_failed);
            	break;
            case -303:
            	errorInfo = cxt.getString(R.string.err_file_not_exsit);
            	break;
            case -302:
            	errorInfo = cxt.getString(R.string.err_package_content_empty);
            	break;
            case -301:
            	errorInfo = cxt.getString(R.string.err_file_upload_failed);
            	break;
            case -300:
            	errorInfo = cxt.getString(R.string.err_package_content_md5_not_match);
            	break;

            case -231:
            	errorInfo = cxt.getString(R.string.user_name_sensitive);
            	break;
            case -230:
            	errorInfo = cxt.getString(R.string.user_name_exist);
            	break;
            case -216:
            	errorInfo = cxt.getString(R.string.err_request_failed);
            	break;
            case -215:
            	errorInfo = cxt.getString(R.string.err_old_password_not_correct);
            	break;
            case -214:
            	errorInfo = cxt.getString(R.string.err_email_address_not_verify);
            	break;
            case -213:
            	errorInfo = cxt.getString(R.string.err_user_not_exsit);
            	break;
            case -212:
            	errorInfo = cxt.getString(R.string.err_content_duplicate);
            	break;
            case -211:
            	errorInfo = cxt.getString(R.string.err_record_not_exist);
            	break;
            case -210:
            	errorInfo = cxt.getString(R.string.err_invalid_parameters);
            	break;
            case -208:
            	errorInfo = cxt.getString(R.string.err_mail_address_does_not_exist);
            	break;
            case -207:
            	errorInfo = cxt.getString(R.string.err_invalid_appkey);
            	break;
            case -206:
            	errorInfo = cxt.getString(R.string.err_invalid_signature);
            	break;
            case -205:
            	errorInfo = cxt.getString(R.string.err_password_empty);
            	break;
            case -204:
            	errorInfo = cxt.getString(R.string.err_mail_address_has_registerd);
            	break;
            case -203:
            	errorInfo = cxt.getString(R.string.err_invalid_mail_address);
            	break;
            case -202:
            	errorInfo = cxt.getString(R.string.err_interface_internal_error);
            	break;
            case -201:
            	errorInfo = cxt.getString(R.string.err_invalid_json_format);
            	break;

            case 100:
                errorInfo = cxt.getString(R.string.err_unknown);
                break;

            case 200:
                errorInfo = cxt.getString(R.string.err_network_connect);
                break;

            case 201:
                errorInfo = cxt.getString(R.string.err_connection_timeout);
                break;

            case 202:
                errorInfo = cxt.getString(R.string.err_server_exception);
                break;

            case 301:
            	errorInfo = cxt.getString(R.string.err_invalid_user_name);
            	break;
            case 303:
            	errorInfo = cxt.getString(R.string.err_invalid_password);
            	break;
            case 304:
            	errorInfo = cxt.getString(R.string.err_password_confirm);
            	break;
            case 305:
            	errorInfo = cxt.getString(R.string.err_invalid_email);
            	break;
            default:
            	break;
        }

        return errorInfo;
    }

    /**
     * Returns null when context or guid is null, when no row matches, or when reading the row
     * throws. Only the first matching row is converted.
     */
    public static TemplateInfo getSelectedTemplate(Context context, String guid) {
        TemplateInfo info = null;
        if (context == null || guid == null) {
            return info;
        }
        Cursor cursor = AlbumDataHelper.fetchTemplateByGuid(context.getContentResolver(), guid);
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    info = TemplateDBAdapter.formatTemplateInfo(cursor);
                }
            } catch (Exception e) {
            	// Any exception while formatting is logged and swallowed, leaving info null.
            	LogUtils.e(LOG_TAG, e.getMessage());
            } finally {
                // Once a cursor has been obtained, it is closed on every path.
                cursor.close();
            }
        }

        return info;
    }

    /**
     * Builds the dialog but does not show it; the caller must call show(). A null title leaves the
     * dialog without a title, and OK only dismisses it.
     */
    public static AlertDialog showPromptDialog(String title, String message, final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        
        AlertDialog dialog = builder.create();
        return dialog;
    }

    /**
     * Builds a sign-out confirmation: OK dismisses the dialog and then finishes the given
     * activity, while Cancel only dismisses. The context supplies the builder and the button
     * strings; the activity is the one that gets finished.
     */
    public static AlertDialog showPromptDialog(Context context, final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.msg_submit_sign_out);
        builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            	activity.finish();
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        AlertDialog dialog = builder.create();
        return dialog;
    }

    /**
     * Reads the selected friends from SNSAlbumApplication, using the same cast as getAlbum.
     */
    public static ArrayList<FriendsInfo> getSelectedFriends(Activity act) {
        SNSAlbumApplication app = (SNSAlbumApplication) act.getApplication();
        return app.getSelectedFriends();
    }
}
