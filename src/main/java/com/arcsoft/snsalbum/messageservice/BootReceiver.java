/*
 * Broadcast receiver that starts InitFilesService when the init-files-finished action arrives and
 * InitFilesService reports that its theme sync is not running.
 */
package com.arcsoft.snsalbum.messageservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.arcsoft.snsalbum.localengine.InitFilesService;

public class BootReceiver extends BroadcastReceiver {
	private static String TAG = "BootReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")
				|| intent.getAction().equalsIgnoreCase("android.intent.action.MEDIA_SCANNER_FINISHED")) {

		} else if (intent.getAction().equalsIgnoreCase("com.arcsoft.snsalbum.intent.INIT_FILES_FINISH")) {
			// Starting is skipped while isSyncThemeRunning still reports an active sync.
			if (!InitFilesService.isSyncThemeRunning()) {
				Intent intentThemesService = new Intent(context, InitFilesService.class);
				context.startService(intentThemesService);
			}
		}
	}
}
