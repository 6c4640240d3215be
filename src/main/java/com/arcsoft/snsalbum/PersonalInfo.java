/*
 * Activity that shows one user's profile (avatar, name, sex and signature) and lets the signed-in
 * user edit and save their own. Values come from the intent extras, from the album context's
 * cached UserInfo, or from a get-user-info request whose reply arrives in onMessage. Saving is
 * chained: OK sends a word check on the name, and its reply starts an avatar upload and/or a
 * profile update. Each reply clears its own request ID, and the activity finishes with RESULT_OK
 * only once neither request is pending. The request-ID fields, the change flags and the two
 * progress dialogs are the state these callbacks share.
 */
package com.arcsoft.snsalbum;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.engine.PageLoader;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.engine.data.UserInfo;
import com.arcsoft.snsalbum.engine.param.UpdateUserProfileParam;
import com.arcsoft.snsalbum.engine.res.GetUserInfoRes;
import com.arcsoft.snsalbum.utils.BitmapUtils;
import com.arcsoft.snsalbum.utils.CommonUtils;
import com.arcsoft.snsalbum.utils.TipUtils;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Registered with the album context in onCreate and unregistered in onDestroy, so onMessage gets
 * server replies only while the activity exists.
 */
public class PersonalInfo extends BaseActivity implements SNSAlbumContext.OnMessageListener {

	// 个人信息的头像拍照上传的照片保存名
	public static final String TEMP_AVATAR_FILE = new File(Common.CACHE_DIR, "avavar.jpg").getAbsolutePath();

	/**
	 * Request code passed to startActivityForResult for the image picker and matched again in
	 * onActivityResult.
	 */
	protected static final int PHOTO_FROM_LOCAL = 0;

	/**
	 * Created with the activity on the main thread, so avatar-loader callbacks that post through
	 * it touch views on that thread.
	 */
	private final Handler mHandler = new Handler();

	private ImageView mAvatar;
	private EditText mName;
	private EditText mSignature;
	private View mBackBtn;
	private ImageView mOK;

	private ImageView mRightLine;
	private ImageView mInputDelete;
	
	/**
	 * Dialog IDs for showDialog and onCreateDialog. DLG_WAITING covers profile loading and the
	 * name check, and DLG_MODIFYING covers the upload and the profile update.
	 */
	private static final int DLG_MODIFYING = 256;
	private static final int DLG_WAITING = 257;

	/**
	 * Profile being shown. Editing controls are enabled only when it equals the signed-in user's
	 * ID.
	 */
	private int mUserID;
	/**
	 * True between onPause and onResume. While it is set, error replies show no tip.
	 */
	private boolean mPause = false;

	// 头像是否修改
	private boolean mAvatarChanged = false;
	// 信息和签名是否已修改
	private boolean mInfoChanged = false;
	/**
	 * Set by cancel(). Success replies that still arrive afterwards then neither clear the change
	 * flags nor finish.
	 */
	private boolean mIsCancel = false;
	/**
	 * Set when the user cancels the waiting dialog during the info load. isInfoChanged then always
	 * reports false, so Back finishes without a prompt.
	 */
	private boolean mIsCancelWait = false;
	/**
	 * Sent back in the result intent under "DefaultAvatar".
	 */
	private boolean mbDefaultAvatar = false;
	/**
	 * The avatar load and the info load each dismiss DLG_WAITING only if the other has already
	 * finished, so the dialog closes when the second one completes.
	 */
	private boolean mbAvatarLoaded = false;
	private boolean mbGetUserInfo = false;

	// 修改信息和签名的请求ID
	private int mRequestID = -1;
	// 修改头像的请求ID
	private int mRequestUploadID = -1;
	// 修改昵称前检查敏感词的请求ID
	private int mRequestCheckWordID = -1;
	// 获得好友信息请求ID
	private int mRequestInfoID = 0;
	// 修改前的名字，签名
	private String mInitialName;
	private String mInitialSign;
	/**
	 * Holds the sex currently selected, not only the loaded one: the radio listener rewrites it,
	 * and it is the value that is saved and returned.
	 */
	private String mInitialSex;
	/**
	 * Marks an info request cancelled by onPause, so onResume sends it again.
	 */
	private boolean mCancelRequest = false;
	
	SNSAlbumContext mSNSAlbumContext;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Common.setLanguage(this);
		setContentView(R.layout.personal_info);
			
		SNSAlbumApplication app = (SNSAlbumApplication)getApplication();
    	mSNSAlbumContext = app.getAlbumContext();
    	mSNSAlbumContext.registerReceiver(this, this);
    	
		mAvatar = (ImageView) findViewById(R.id.avatar);
		mName = (EditText) findViewById(R.id.info_name);
		mSignature = (EditText) findViewById(R.id.signature);
		mBackBtn = findViewById(R.id.btn_back);
		mOK = (ImageView) findViewById(R.id.ok);
		mRightLine = (ImageView)findViewById(R.id.ver_line);

		// With no extras the signed-in user's own profile is shown from the cached UserInfo.
		Bundle bundle = getIntent().getExtras();
		if (bundle == null)
		{
			getUserProfile();
		}
		else
		{
			mUserID = bundle.getInt("UserId");
			if (mUserID == mSNSAlbumContext.getUserId())
			{
				// "LoadedFlag" means the caller already has the avatar bitmap, so getUserProfile
				// skips downloading it.
				mbAvatarLoaded = bundle.getBoolean("LoadedFlag");
				if (mbAvatarLoaded)
				{
					mbDefaultAvatar = bundle.getBoolean("DefaultAvatar");
					Bitmap avatar = bundle.getParcelable("Avatar");
					mAvatar.setImageBitmap(avatar);
				}
				getUserProfile();
			}
			else
			{
				// For another user the caller may pass every field. If it does not, the profile is
				// fetched and the waiting dialog stays up until case 6 of onMessage.
				if (bundle.getBoolean("LoadedFlag"))
				{
					mbGetUserInfo = true;
					mbDefaultAvatar = bundle.getBoolean("DefaultAvatar");
					Bitmap avatar = bundle.getParcelable("Avatar");
					mAvatar.setImageBitmap(avatar);

					mInitialName = bundle.getString("Name");
					if (mInitialName == null)
					{
						mInitialName = "";
					}
					else
					{
						mInitialName = mInitialName.trim();
					}
					mName.setText(mInitialName);
					
					mInitialSex = bundle.getString("Sex");
					SetSexInfo();
					
					mInitialSign = bundle.getString("Signature");
					if (mInitialSign == null)
					{
						mInitialSign = "";
					}
					else
					{
						mInitialSign = mInitialSign.trim();
					}
					mSignature.setText(mInitialSign);
				}
				else
				{
					mbGetUserInfo = false;
					mRequestInfoID = mSNSAlbumContext.requestGetUserInfo(mUserID, false, CommonUtils.getVersionName(this),Config.Instance().getGMID());
					showDialog(DLG_WAITING);
				}
			}
		}
		// The 140-character limit and the editing controls below apply only to the signed-in
		// user's own profile.
		if (mUserID == mSNSAlbumContext.getUserId())
		{
			// 设置签名最大字符数
			mSignature.addTextChangedListener(new TextWatcher() {
				private CharSequence temp;
				private int selectionStart;
				private int selectionEnd;

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					temp = s;
				}

				@Override
				public void afterTextChanged(Editable s) {
					selectionStart = mSignature.getSelectionStart();
					selectionEnd = mSignature.getSelectionEnd();
					// Once the text exceeds 140 characters, the span from one before the selection
					// start to the selection end is deleted. For example, typing a 141st character
					// at the cursor removes it again. Exceptions from the edit or the selection
					// reset are caught and printed.
					if (temp.length() > 140) {
						try {
							s.delete(selectionStart - 1, selectionEnd);
							int tempSelection = selectionEnd;
							mSignature.setText(s);
							mSignature.setSelection(tempSelection);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}

		mBackBtn.setOnClickListener(mClickListener);
		if (mUserID == mSNSAlbumContext.getUserId())
		{
			mOK.setVisibility(View.VISIBLE);
			mRightLine.setVisibility(View.VISIBLE);
			setClickListener(mClickListener);

			mInputDelete = (ImageView)findViewById(R.id.delete_btn);
			mInputDelete.setVisibility(View.VISIBLE);
			mInputDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mName.setText("");
				}
			});
			// Puts the cursor after the last character of the name.
			mName.setSelection(mName.getText().toString().length());
		}
		else
		{
			// Someone else's profile is read-only: both fields are disabled and the sex buttons
			// are switched off.
			mName.setEnabled(false);
			mName.setFocusable(false);
			mName.setBackgroundDrawable(null);
			mName.setPadding(0, mName.getPaddingTop(), mName.getPaddingRight(), mName.getPaddingBottom());
			
			mSignature.setEnabled(false);
			mSignature.setFocusable(false);
			mSignature.setHint("");
			disableClickRespond();
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();

		// A pending info request is cancelled here and flagged, so onResume can send it again and
		// show the waiting dialog once more.
		mPause = true;
		if (mRequestInfoID != 0)
		{
			mSNSAlbumContext.cancelRequest(mRequestInfoID);
			mRequestInfoID = 0;
			mCancelRequest = true;
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		if (mPause && mCancelRequest)
		{
			mRequestInfoID = mSNSAlbumContext.requestGetUserInfo(mUserID, false, CommonUtils.getVersionName(this),Config.Instance().getGMID());
			showDialog(DLG_WAITING);
			mCancelRequest = false;
		}

		mPause = false;
	}
	
	/**
	 * 从相册信息获取
	 */
	private void getUserProfile()
	{
		// Fills the views from the cached UserInfo of the signed-in user and overwrites mUserID
		// with that user's ID.
		UserInfo userInfo = mSNSAlbumContext.getUserInfo();
		String myImage = userInfo.mMyImage;
		mUserID = userInfo.mUserID;
		
		mInitialSex = userInfo.mSex;
		
		if (userInfo.mFirstName != null)
		{
			mInitialName = userInfo.mFirstName.trim();
			if (mInitialName != null)
			{
				mName.setText(mInitialName);
				mName.setSelection(mName.getText().toString().length());
			}
		}
		// If the caller already supplied the avatar, it is not downloaded again. With no image
		// URL, a built-in avatar is chosen by sex, and only "F" selects the female one.
		if (!mbAvatarLoaded)
		{
			if(myImage != null && !"".equals(myImage))
			{
				SetAvatarImage(mUserID, myImage);
			}
			else
			{
				mbDefaultAvatar = true;
				if (mInitialSex != null && "F".equals(mInitialSex))
				{
					mAvatar.setImageResource(R.drawable.avatar_female);
				}
				else
				{
					mAvatar.setImageResource(R.drawable.avatar_male);
				}	
			}
		}
		SetSexInfo();
		
		if (userInfo.mSignature != null)
		{
			mInitialSign = userInfo.mSignature.trim();
			if (mInitialSign != null)
			{
				if (mInitialSign.length() >= 140)
				{
					mInitialSign = mInitialSign.substring(0, 139);
				}
				mSignature.setText(mInitialSign);
			}
		}
		else
		{
			mInitialSign = "";
			mSignature.setText(mInitialSign);
		}

		// If the name, signature, sex or image URL is missing from the cache, the full profile is
		// requested from the server. The signature is never null at this point, because the else
		// branch above sets it to "".
		if (mInitialName != null && mInitialSign != null && mInitialSex != null && myImage != null)
		{
			mbGetUserInfo = true;
		}
		else
		{
			mbGetUserInfo = false;
			mRequestInfoID = mSNSAlbumContext.requestGetUserInfo(mUserID, false, CommonUtils.getVersionName(this),Config.Instance().getGMID());
			showDialog(DLG_WAITING);
		}
	}
	
	private void SetSexInfo()
	{
		// The sex checked is the one sent with the profile; checking the other one is an edit.
		RadioGroup sex = (RadioGroup) findViewById(R.id.radio_group);
		// The listener is removed before the programmatic check, so loading a profile doesn't set
		// mInfoChanged. "F" in any case checks female; null or any other value checks male.
		sex.setOnCheckedChangeListener(null);
		sex.check("F".equalsIgnoreCase(mInitialSex) ? R.id.female_btn : R.id.male_btn);
		sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				mInitialSex = checkedId == R.id.female_btn ? "F" : "M";
				mInfoChanged = true;
			}
		});
	}
	
	private void disableClickRespond()
	{
		findViewById(R.id.male_btn).setEnabled(false);
		findViewById(R.id.female_btn).setEnabled(false);
	}

	/**
	 * Removes both managed dialogs and stops message delivery, so replies that arrive later don't
	 * reach a destroyed activity.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		removeDialog(DLG_WAITING);
		removeDialog(DLG_MODIFYING);
		mSNSAlbumContext.unregisterReceiver(this);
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
		switch (id)
		{
			case DLG_WAITING:
				{
					ProgressDialog waitDlg = new ProgressDialog(this);
					waitDlg.setMessage(getString(R.string.waiting));
					waitDlg.setIndeterminate(true);
					waitDlg.setCancelable(true);
					waitDlg.setCanceledOnTouchOutside(false);
					waitDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							try {
								dismissDialog(DLG_WAITING);
							}
							catch (Exception e)
							{
							}
							// Cancelling while the info load is pending also sets mIsCancelWait.
							// Otherwise a pending name check is cancelled, and the save never
							// starts.
							if (mRequestInfoID > 0)
							{
								mSNSAlbumContext.cancelRequest(mRequestInfoID);
								mRequestInfoID = 0;
								mIsCancelWait = true;
							}
							else if (mRequestCheckWordID > 0)
							{
								mSNSAlbumContext.cancelRequest(mRequestCheckWordID);
								mRequestCheckWordID = -1;
							}
						}
					});
					return waitDlg;
				}
			case DLG_MODIFYING:
				{
					ProgressDialog modifyDlg = new ProgressDialog(this);
					modifyDlg.setMessage(getString(R.string.modify));
					modifyDlg.setIndeterminate(true);
					modifyDlg.setCancelable(true);
					modifyDlg.setCanceledOnTouchOutside(false);
					modifyDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							try {
								dismissDialog(DLG_MODIFYING);
							}
							catch (Exception e)
							{
							}
							// Cancelling the save dialog cancels every pending request through
							// cancel().
							cancel();
						}
					});
					return modifyDlg;
				}
		}
		return super.onCreateDialog(id);
	}
	
	@Override
	public void onBackPressed() {
		// Unsaved edits raise the save prompt instead of closing the screen.
		if (isInfoChanged() || mAvatarChanged) {
			showPromptDialog();
		} 
		else
		{
			finish();
		}
	}

	/**
	 * Each ID above zero is cancelled and reset. mIsCancel then stops any late success reply from
	 * finishing the activity.
	 */
	protected void cancel() {
		if (mRequestID > 0) {
			mSNSAlbumContext.cancelRequest(mRequestID);
			mRequestID = -1;
		}
		if (mRequestUploadID > 0) {
			mSNSAlbumContext.cancelRequest(mRequestUploadID);
			mRequestUploadID = -1;
		}
		if (mRequestInfoID > 0) {
			mSNSAlbumContext.cancelRequest(mRequestInfoID);
			mRequestInfoID = -1;
		}
		mIsCancel = true;
	}
	
	public void setClickListener(View.OnClickListener listener) {
		mAvatar.setOnClickListener(listener);
		mOK.setOnClickListener(mClickListener);
	}
	
	/**
	 * Compares the trimmed field texts with the loaded values and only ever sets the flag, never
	 * clears it. The flag is cleared only by a successful update reply, and changing the sex sets
	 * it directly. A field whose initial value is null isn't compared.
	 */
	protected boolean isInfoChanged() {
		if (mIsCancelWait) {
			return false;
		} else if (!mInfoChanged) {
			String name = mName.getText().toString();
			if (mInitialName != null) {
				if (!name.trim().equals(mInitialName.trim())) {
					mInfoChanged = true;
				}
			}
			String sign = mSignature.getText().toString();
			if (mInitialSign != null) {
				if (!sign.trim().equals(mInitialSign.trim())) {
					mInfoChanged = true;
				}
			}
		}

		return mInfoChanged;
	}
	
	private void onUploadPic()
	{
		// A negative ID means the upload didn't start. If there is also no profile change, no
		// reply will come to close the modifying dialog, so it is closed here.
		mRequestUploadID = mSNSAlbumContext.requestUploadAvatar(TEMP_AVATAR_FILE, CommonUtils.getVersionName(this),Config.Instance().getGMID());
		if (mRequestUploadID < 0 && !isInfoChanged()) {
			try {
				dismissDialog(DLG_MODIFYING);
			} catch (Exception e) {
			}
		}
	}
	
	protected void onUpdateUserProfile(String name)
	{
		UpdateUserProfileParam param = new UpdateUserProfileParam();
		param.setUserid(mUserID);
		param.setFullname(name.trim());
		param.setTitle(mSignature.getText().toString().trim());
		// Any sex other than "F" (case-insensitive) is saved as "M".
		if (mInitialSex != null && "F".equalsIgnoreCase(mInitialSex))
		{
			param.setSex("F");
		}
		else
		{
			param.setSex("M");
		}
		
		mRequestID = mSNSAlbumContext.updateUserProfile(param, CommonUtils.getVersionName(this),Config.Instance().getGMID());
	}


	/**
	 * Saving from this prompt skips the name word check that the OK button uses. The trimmed name
	 * must be 1 to 64 characters; otherwise error 301 is shown and nothing is sent. The negative
	 * button drops the edits and finishes.
	 */
	protected void showPromptDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.msg_save_info);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mIsCancel = false;
				String name = null;
				if (mName != null) {
					name = mName.getText().toString().trim();
				}
				if (name == null || name.length() < 1 || name.length() > 64) {
					TipUtils.showError(PersonalInfo.this, 301);
				} else {
					if (mAvatarChanged) {
						onUploadPic();
					}
					if (isInfoChanged()) {
						onUpdateUserProfile(name);
					}
					showDialog(DLG_MODIFYING);
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (dialog != null) {
					dialog.dismiss();
				}
				finish();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Constructs an intent for image cropping. 调用图片剪辑程序
	 */
	protected Intent getPhotoPickIntent() {
		// The extras ask the picker for a square crop scaled to 180x180, returned as a bitmap in
		// the "data" extra that onActivityResult reads.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true"); // 才能出剪辑的小方框，不然没有剪辑功能，只能选取图片
		intent.putExtra("aspectX", 1); // 剪辑框比例1:1
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 180);
		intent.putExtra("outputY", 180);
		intent.putExtra("return-data", true);
		return intent;
	}

	/**
	 * Uses the same keys that onCreate reads, so the caller can pass this result straight back in.
	 * The cast expects the avatar to be a BitmapDrawable.
	 */
	protected Intent getPersonalInfoIntent() {
		Bitmap img = null;
		if (mAvatar != null) {
			BitmapDrawable bd = (BitmapDrawable) (mAvatar.getDrawable());
            if (bd != null) {
                img = bd.getBitmap();
            }
		}

		Bundle bundle = new Bundle();
		bundle.putBoolean("DefaultAvatar", mbDefaultAvatar);
		bundle.putParcelable("Avatar", img);
		bundle.putString("Name", mName.getText().toString().trim());
		if (mInitialSex != null && "F".equalsIgnoreCase(mInitialSex))
		{
			bundle.putString("Sex", "F");
		}
		else
		{
			bundle.putString("Sex", "M");
		}
		bundle.putString("Signature", mSignature.getText().toString().trim());
		Intent intent = new Intent();
		intent.putExtras(bundle);

		return intent;
	}

	/**
	 * Replaces TEMP_AVATAR_FILE with a JPEG of quality 95 of the image, which is the file
	 * onUploadPic uploads. A failure to open the file is passed to the outer catch and only
	 * printed.
	 */
	private void saveAvatar(Bitmap image) {
		FileNotFoundException exception = null;
		try {
			if (image != null) {
				File fo = new File(TEMP_AVATAR_FILE);
				if (fo.exists()) {
					fo.delete();
				}
				// 尝试创建新文件
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(fo);
					image.compress(Bitmap.CompressFormat.JPEG, 95, fos);
				} catch (FileNotFoundException e) {
					exception = e;
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				if (exception != null) {
					throw exception;
				}
			}

		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		}
	}

	private void SetAvatarImage(final int targetid, final String url)
	{
		// Does nothing when the target ID is 0 or the URL is null. onMessage checks the same
		// condition to decide whether it must close the waiting dialog itself.
		if (targetid != 0 &&  url != null)
		{
			final boolean isSnsAvatar = url.contains("qlogo") || url.contains("sinaimg");
			final String  name = isSnsAvatar ? Common.getSnsAvatarFilename(url) : Common.getAvatarFilename(url);
			PageLoader pl = mSNSAlbumContext.getPageLoader();
			PageLoader.OnLoadedListener onLoadedListener = new PageLoader.OnLoadedListener() {
				public void onLoad(int result, final Bitmap image, final String filename, boolean newUrl)
				{
					// The file name is registered as downloading before getBitmap and removed here
					// when the load reports back.
					if (name != null)
					{
						Common.removeDownloadingFileName(name);
						if(newUrl)
						{
							Common.checkFileCache(name, newUrl, false);
						}
					}
					
					mHandler.post(new Runnable()	{
						public void run()
						{
							mbAvatarLoaded = true;
							// Closes the waiting dialog only if the user info has already arrived.
							// Otherwise case 6 of onMessage closes it once it sees mbAvatarLoaded.
							if (mbGetUserInfo)
							{
								try
								{
									dismissDialog(DLG_WAITING);
								}
								catch (Exception e)
								{
								}

							}

							// A failed load shows the built-in avatar for the current sex and
							// marks the avatar as default.
							if(image != null)
							{
								mbDefaultAvatar = false;
								mAvatar.setImageBitmap(image);	
							}
							else
							{
								mbDefaultAvatar = true;
								mAvatar.setImageBitmap(null);
								if (mInitialSex != null && "F".equals(mInitialSex))
								{
									mAvatar.setImageResource(R.drawable.avatar_female);
								}
								else
								{
									mAvatar.setImageResource(R.drawable.avatar_male);
								}	
							}
						}
					});
				}
			};
			
			Common.addDownloadingFileName(name);
			pl.getBitmap(name, url, onLoadedListener);
		}
	}

	/**
	 * 拍照或选择图片后返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful picker result is handled. mAvatarChanged is set before the bitmap is
		// checked.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case PHOTO_FROM_LOCAL: {
				mAvatarChanged = true;
				mbDefaultAvatar = false;
				Bitmap bitmap = data.getParcelableExtra("data");
				if (bitmap != null) {
					Bitmap localImage = bitmap;
					// A bitmap wider or taller than 180 pixels is passed to getResizeBitmap with
					// 180x180 and RGB_565. For example, a 400x300 result is resized, but a 180x120
					// one is used as is.
					if (bitmap.getWidth() > 180 || bitmap.getHeight() > 180) {
						localImage = BitmapUtils.getResizeBitmap(bitmap, 180, 180, Bitmap.Config.RGB_565);
					}
					mAvatar.setImageBitmap(localImage);
					saveAvatar(localImage);
					break;
				}
				break;
			}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shared by the back button, the avatar and the OK button. The avatar and OK buttons are wired
	 * only for the signed-in user.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			switch (id) {
			case R.id.btn_back:
				if (isInfoChanged() || mAvatarChanged) {
					showPromptDialog();
				} else {
					finish();
				}
				break;
			case R.id.avatar: {
				Intent intent = getPhotoPickIntent();
				try {
					startActivityForResult(intent, PHOTO_FROM_LOCAL);
				} catch (ActivityNotFoundException e) {
					TipUtils.showErrorInfo(PersonalInfo.this, getString(R.string.application_not_available));
				}

			}
				break;
			// OK checks the trimmed name against the same 1 to 64 character rule. If the text
			// changed, the name is sent for a word check and case 511 continues the save. A change
			// to the avatar alone uploads at once. With nothing changed the activity finishes
			// without setting a result.
			case R.id.ok:
				mIsCancel = false;
				
				String name = mName.getText().toString().trim();
				if (name == null || name.length() < 1 || name.length() > 64) {
					TipUtils.showError(PersonalInfo.this, 301);
				} else {
					if (isInfoChanged()) {
						SNSAlbumContext snsAlbumContext = getAlbumContext();
						mRequestCheckWordID 
						= snsAlbumContext.requestCheckWord(name, CommonUtils.getVersionName(PersonalInfo.this),"baidu-huishenghuise(android)-0102-20130628-retail-004");
						showDialog(DLG_WAITING);
					} 
					else
					{
						if (mAvatarChanged) {
							onUploadPic();
							showDialog(DLG_MODIFYING);
						} else {
							finish();
						}
					}
				}
				break;
			}
		}
	};
	
	@Override
	public void onMessage(Message msg) {
		switch (msg.what) {
		case 6:
			if (msg.arg1 == 1) {
				// The ID in the reply, which defaults to 1 when absent, must match the pending
				// request, so replies to cancelled or older requests are ignored.
				if (mRequestInfoID == msg.getData().getInt("id", 1)) {
					mRequestInfoID = 0;
					GetUserInfoRes res = (GetUserInfoRes) msg.obj;
					if (mUserID == res.getIntTargetid()) {
						mbGetUserInfo = true;
						if (mbAvatarLoaded)
						{
							try
							{
								dismissDialog(DLG_WAITING);
							}
							catch (Exception e)
							{
							}
						}
						Config.Instance().setUserInfo(mSNSAlbumContext.getUserInfo());
						// If the avatar hasn't been loaded yet, it is fetched from the reply's
						// icon URL. When SetAvatarImage can't start because the ID is 0 or the URL
						// is null, no load callback will come, so the dialog is closed here.
						if (mAvatar != null && !mbAvatarLoaded)
						{
							SetAvatarImage(res.getIntTargetid(), res.getIconurl());
							if (res.getIntTargetid() == 0 || res.getIconurl() == null)
							{
								try
								{
									dismissDialog(DLG_WAITING);
								}
								catch (Exception e)
								{
								}
							}
						}
						mInitialName = res.getUsername();
						// mInitialName takes the reply's value even when it is null or empty, but
						// the field is left unchanged in that case.
						if (mName != null && mInitialName != null && !"".equals(mInitialName)) {
							mName.setText(mInitialName);
							if (mUserID == mSNSAlbumContext.getUserId()) {
								mName.setSelection(mName.getText().toString().length());
							}
						}
						mInitialSex = res.getSex();
						SetSexInfo();
						
						mInitialSign = res.getTitle();
						if (mInitialSign != null) {
							mInitialSign = mInitialSign.trim();
						} else {
							mInitialSign = "";
						}
						if (mSignature != null) {
							mSignature.setText(mInitialSign);
						}
					}
				}
			} else if (!mPause) {
				int id = msg.getData().getInt("id", 1);
				if (mRequestInfoID == id)
				{
					try {
						dismissDialog(DLG_WAITING);
					} catch (Exception e) {
					}
				}
				TipUtils.showError(PersonalInfo.this, msg.arg1);
			}
			break;
		case 7:
			// The modifying dialog is closed here only if no profile update is still pending.
			if (mRequestID < 0 && mRequestUploadID > 0) {
				try {
					dismissDialog(DLG_MODIFYING);
				} catch (Exception e) {
				}
			}
			mRequestUploadID = -1;
			if (msg.arg1 == 1) {
				if (!mIsCancel) {
					mAvatarChanged = false;
					// Finishes only when the profile update is done too. For example, if both were
					// sent and the upload replies first, mRequestID is still above zero. The case
					// 5 reply then sees mRequestUploadID as -1 and finishes.
					if (mRequestID < 0) {
						UserInfo userInfo = mSNSAlbumContext.getUserInfo();
						Config.Instance().setUserInfo(userInfo);
						Intent intent = getPersonalInfoIntent();
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			} else if (!mPause) {
				TipUtils.showError(PersonalInfo.this, msg.arg1);
			}
			break;
		case 5:
			// Mirrors case 7: the activity finishes once neither request is pending, and a
			// successful reply also clears mInfoChanged.
			if (mRequestUploadID < 0 && mRequestID > 0) {
				try {
					dismissDialog(DLG_MODIFYING);
				} catch (Exception e) {
				}
			}
			mRequestID = -1;
			if (msg.arg1 == 1) {
				if (!mIsCancel) {
					mInfoChanged = false;
					if (mRequestUploadID < 0) {
						UserInfo userInfo = mSNSAlbumContext.getUserInfo();
						Config.Instance().setUserInfo(userInfo);
						Intent intent = getPersonalInfoIntent();
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			} else if (!mPause) {
				TipUtils.showError(PersonalInfo.this, msg.arg1);
			}
			break;
		// A passed name check starts the saves that were deferred. A rejected one removes the
		// waiting dialog, focuses the name field and shows a long error.
		case 511:
			mRequestCheckWordID = -1;
			if (msg.arg1 == 1) {
				try {
					dismissDialog(DLG_WAITING);
				} catch (Exception e) {
				}
				if (mAvatarChanged) {
					onUploadPic();
				}
				String name = mName.getText().toString().trim();
				if (isInfoChanged()) {
					onUpdateUserProfile(name);
				}
				// mInfoChanged is still set here, because only the update reply clears it, so the
				// modifying dialog stays up until that reply arrives.
				if (isInfoChanged() || mAvatarChanged) {
					showDialog(DLG_MODIFYING);
				} else {
					finish();
				}
			} else {
				removeDialog(DLG_WAITING);
				mName.requestFocus();
				TipUtils.showErrorLong(PersonalInfo.this, msg.arg1);
			}
			break;
		}
	}
}
