/*
 * Invites friends by sending a web-page link into a WeChat chat session through the Tencent WeChat
 * SDK. The SDK handle is registered in onCreate and unregistered in onDestroy. Each button press
 * checks for a network connection and an installed WeChat app, then builds a message whose
 * description includes the current user's first name.
 */
package com.arcsoft.snsalbum;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.utils.NetworkUtils;
import com.arcsoft.snsalbum.utils.TipUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public class AddFriendsWeixin extends BaseActivity
{
	private Button mWeixinBtn;
	private AddFriendsActivity mAddFriendParent = null;
	private IWXAPI wxApi = null;  
	private boolean mbWXInstalled = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_friends_weixin);
		Activity act = getParent();
		if (act instanceof AddFriendsActivity)
		{
			mAddFriendParent = (AddFriendsActivity) act;
			mAddFriendParent.setTabActivity(this);
		}

		
		mWeixinBtn = (Button) findViewById(R.id.weixin_btn);
		mWeixinBtn.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v) 
			{
				onWeixinShare();
			}
        });
		// The handle is created once here and reused by every share until onDestroy unregisters
		// it.
		if (wxApi == null)
		{
			wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID"); 
			wxApi.registerApp("YOUR_WEIXIN_APP_ID");  
		}
	}

	public void onDestroy()
	{
		super.onDestroy();
		if(wxApi!=null)
		    wxApi.unregisterApp();
	}

	public void onResume()
	{
		super.onResume();
	}

	public void onPause()
	{
		super.onPause();
	}

	private void onWeixinShare()
	{
		if (!NetworkUtils.isNetworkConnect(this))
		{
			TipUtils.showErrorInfo(this, this.getString(R.string.submit_failure_internet_error));
		}
		else
		{
			// Rechecked on each press, so installing WeChat after the tab opens is picked up.
			mbWXInstalled = wxApi.isWXAppInstalled();
			if(mbWXInstalled == false)
			{
				TipUtils.showErrorInfo(this, this.getString(R.string.weixin_install));
			}
			else
			{
				SNSAlbumContext context = getAlbumContext();
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = this.getString(R.string.weixin_link);
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = this.getString(R.string.weixin_title);
				msg.description = this.getString(R.string.weixin_description) + " "
						+ this.getString(R.string.weixin_name, context.getUserInfo().mFirstName);   
		
				SendMessageToWX.Req resq = new SendMessageToWX.Req();
				resq.transaction = buildTransaction("webpage");
				resq.message = msg;  
				// WXSceneSession sends the link to a chat conversation rather than to the
				// timeline.
				resq.scene = SendMessageToWX.Req.WXSceneSession;
				wxApi.sendReq(resq); 
			}
		}
	}
	
	private String buildTransaction(final String type)  
	{  
		// The transaction id is the type followed by the millisecond clock, such as "webpage" plus
		// the current time in milliseconds; a null type yields just the time.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();  
	}  

}
