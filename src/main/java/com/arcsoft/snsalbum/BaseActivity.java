/*
 * Base screen for the album app: it keeps static lists of live activities so they can be finished
 * together, runs an analytics session from each onStart to onStop, and routes home navigation.
 * onCreate and onDestroy keep sAllActivity current, and closeAll finishes everything in it. onHome
 * clears the photo selection hook and the saved album state, finishes the registered start chain,
 * then relaunches MainActivity. showToHomeSubmitDialog asks the user before doing that and reports
 * the answer through DialogListener.
 */
package com.arcsoft.snsalbum;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.arcsoft.snsalbum.creator.bar.TitleBar;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class BaseActivity extends Activity implements TitleBar.OnHomeListener {
    /**
     * Destination codes passed as the first argument of onHome and forwarded to MainActivity under
     * the "toHome" extra; only HOME is used in this class.
     */
    public static final int HOME = 0;
    public static final int HOT = 1;
    public static final int ACTIVITY = 2;
    public static final int MINE = 3;
    /**
     * Called once per dialog from showToHomeSubmitDialog: true after the yes button has started
     * home navigation, false on the no button or when the dialog is cancelled.
     */
    public interface DialogListener {
        public void onDialogComplete(boolean isSubmit);
    }
    private DialogListener mDialogListener = null;
    public void setDialogListener(DialogListener dialogListener){
        mDialogListener = dialogListener;
    }
    /**
     * Static, so it spans every instance: each activity that has run onCreate here and not yet
     * onDestroy, plus any registered through add; closeAll finishes this list.
     */
    private static ArrayList<Activity> sAllActivity = new ArrayList<Activity>();
    /**
     * For activities outside this class; a BaseActivity already adds itself in onCreate, and
     * ArrayList.remove drops only the first matching entry, so adding one again leaves an entry
     * behind.
     */
    public static void add(Activity act) {
        sAllActivity.add(act);
    }
    public static void remove(Activity act) {
        sAllActivity.remove(act);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sAllActivity.add(this);
    }
    @Override
    public void onDestroy() {
        sAllActivity.remove(this);
        // Dropping the activity from both lists keeps closeAll and finishStartActivitys from
        // finishing a destroyed activity; remove does nothing when the activity was never added.
        sStartActivity.remove(this);
        super.onDestroy();
    }
    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, getFlurryAppKey(this));
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Returning false tells the platform not to start a search, so the search key does nothing on
     * these screens.
     */
    @Override
    public boolean onSearchRequested() {
        return false;
    }

    /**
     * finish only schedules destruction, so the onDestroy removals run after the loop, by which
     * time clear has already emptied the list.
     */
    public static void closeAll() {
        for (int i = 0; i < sAllActivity.size(); i++) {
            Activity activity = sAllActivity.get(i);
            activity.finish();
        }
        sAllActivity.clear();
    }

    public void saveAlbumCreateState() {
        SNSAlbumApplication app = (SNSAlbumApplication) this.getApplication();
        app.saveAlbumState();
    }

    public void clearAlbumCreateState() {
        SNSAlbumApplication app = (SNSAlbumApplication) this.getApplication();
        app.clearAlbumState();
    }

    /**
     * Empty hook called first by onHome; subclasses that hold a photo selection can override it.
     */
    public void clearSelectedPhotos() {
    }
    public static String getFlurryAppKey(Activity act) {
        SNSAlbumApplication app = (SNSAlbumApplication) act.getApplication();
        return app.getFlurryAppKey();
    }

    public String getFlurryAppKey() {
        SNSAlbumApplication app = (SNSAlbumApplication) this.getApplication();
        return app.getFlurryAppKey();
    }

    public SNSAlbumContext getAlbumContext() {
        SNSAlbumApplication app = (SNSAlbumApplication) this.getApplication();
        return app.getAlbumContext();
    }

    /**
     * Kept apart from sAllActivity so onHome can finish only this chain and leave other activities
     * alone.
     */
    private static ArrayList<Activity> sStartActivity = new ArrayList<Activity>();
    public static void addToStartActivitys(Activity act) {
        sStartActivity.add(act);
    }

    public static void finishStartActivitys() {
        // Finishes from the newest entry back to the oldest, then clears, so a second call
        // finishes nothing.
        for (int i = sStartActivity.size() - 1; i >= 0; i--) {
            Activity activity = sStartActivity.get(i);
            activity.finish();
        }
        sStartActivity.clear();
    }

    /**
     * The to argument is not read; the yes button always calls onHome(HOME, false).
     */
    protected void showToHomeSubmitDialog(final int to) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.msg_to_home_submit);
        builder.setCancelable(true);
        // Cancelling, for example with the back key, is reported to the listener as a no answer.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if(mDialogListener!=null){
                    mDialogListener.onDialogComplete(false);
                }
            }
        });
        builder.setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                onHome(HOME, false);
                if(mDialogListener!=null){
                    mDialogListener.onDialogComplete(true);
                }
            }
        });
        builder.setNegativeButton(R.string.alert_dialog_no, new DialogInterface.OnClickListener() {// 取消按钮点击的回调
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if(mDialogListener!=null){
                    mDialogListener.onDialogComplete(false);
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    @Override
    public void onHome(View v) {
        onHome(HOME, false);
    }
    /**
     * Order matters: the selection and saved state are cleared and the start chain finished before
     * MainActivity starts; FLAG_ACTIVITY_CLEAR_TOP then finishes any activities above an existing
     * MainActivity in the task. For example, onHome(HOME, false) sends toHome=0 and toShare=false.
     */
    public void onHome(int home, boolean bShare) {
        this.clearSelectedPhotos();
        this.clearAlbumCreateState();
        finishStartActivitys();
        Intent intentMain = new Intent(this, com.arcsoft.snsalbum.MainActivity.class);
        intentMain.putExtra("toHome", home);
        intentMain.putExtra("toShare", bShare);
        intentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intentMain);
    }
}
