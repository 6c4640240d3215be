/*
 * Drives a book-style album: it tracks the open spread in pageNo and picks a page-turn widget for
 * each forward or backward turn. That widget is the front cover, the back cover or the first page
 * template. It binds page textures from an OnSleekUIListener to the elements that show them.
 * Touches, nextPage/previousPage and auto-play all start a turn through getTurnPageObject and
 * onStartPage, then let mHandler message 1 step the animation every millisecond while the page
 * widget reports auto play. onTurnPageEnd and onTurnPageCancel close a turn by clearing the shared
 * pageWidget and turnDirection and offering loaded textures back to the listener; only
 * onTurnPageEnd moves pageNo. setPageNo needs the cover, side and shadow widgets that onInit looks
 * up.
 */
package com.arcsoft.sleekui;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.arcsoft.sleekui.page.BackCoverWidget;
import com.arcsoft.sleekui.page.FrontCoverWidget;
import com.arcsoft.sleekui.page.PageTemplate;
import com.arcsoft.sleekui.page.PageWidget;
import com.arcsoft.sleekui.res.AlbumWidgetRes;
import com.arcsoft.sleekui.util.GeneralControl;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import evmetia.sleekui.MAnimation;
import evmetia.sleekui.MAnimationBase;
import evmetia.sleekui.MElement;
import evmetia.sleekui.MTexture;
import evmetia.sleekui.MWidget;
import evmetia.sleekui.utils.MFloatRect;

public class AlbumWidget extends MWidget implements MWidget.OnAnimationListener
{
	/**
	 * Index of the open spread, where -1 means closed on the front cover. setPageNo rounds even
	 * indexes up to odd, and each completed turn moves it by 2, so with totalPage 8 it steps -1,
	 * 1, 3, 5, 7.
	 */
	private int pageNo               = -1;					//已知的PageNo
	/**
	 * Used to detect the last spread (pageNo + 1 == totalPage) and the second-to-last one (pageNo
	 * + 3 == totalPage).
	 */
	private int totalPage            = 4;					//总页数
	private int startX               = 0;					//触摸点起始位置X
	private int startY               = 0;					//触摸点起始位置Y
	private List<PageTemplate> templates = new ArrayList<PageTemplate>();	//所有的PageTemplate 源
	private MWidget rightWidget   = null;                   //用于放置下一页的对象
	private MWidget leftWidget    = null;					//用于放置上一页对象
	private FrontCoverWidget frontWidget = null;
	private BackCoverWidget backWidget   = null;
	private MWidget leftShadow   = null;					//左侧阴影
	private MWidget rightShadow  = null;					//右侧阴影
	private PageWidget pageWidget      = null;				//当前正在使用的翻页动画
	/**
	 * 0 means no turn in progress; getTurnPageObject returns null for 0.
	 */
	private int turnDirection  = 0;							//翻页方向  -1 下一页  -2 上一页
	/**
	 * Textures from getNewTexture or setTexture; unloadTexture offers each to the listener for
	 * release.
	 */
	private List<MTexture> textures = new ArrayList<MTexture>();			//所有的加载的纹理
	private OnSleekUIListener mOnSleekUIListener = null;
	private float maxRotate    = 0.4F;					//翻页最大旋转角度
	private int pageSpeed      = 5;						//每次执行翻页动画的时间
	/**
	 * Milliseconds passed to sendEmptyMessageDelayed before an automatic turn starts, once data is
	 * ready.
	 */
	private int autoSpeed      = 5;						//两次翻页的间隔时间
    /**
     * Read from the Timer threads in autoPlay and onTurnPageEnd; clearing it makes a pending poll
     * task cancel itself.
     */
    private volatile boolean isAuto     = false;					//是否已经自动翻页
	private MAnimation alphaAnim = null;
	/**
	 * Last flag given to startAlpha, passed to onAlphaEnd when the fade ends.
	 */
	private int sleekuiStatus = 0; //出现消失动画播放的状态值
	
	/**
	 * Message 1 keeps stepping the active turn animation; message 2 starts an automatic turn in
	 * turnDirection.
	 */
	Handler mHandler = new Handler() 
	{
	    public void handleMessage(Message msg) 
	    {
	        super.handleMessage(msg);
	        switch (msg.what)
	        {
	        // Re-posts itself with a 1 ms delay while the page widget reports auto play, so one
	        // sendEmptyMessage(1) drives a whole turn.
	        case 1:
	        	if(pageWidget != null && pageWidget.isAutoPlay())
	        	{
	        		pageWidget.playAutoPage();
	        		sendEmptyMessageDelayed(1,1L);
	        	}
	        	else
	        		removeMessages(1);
	        	break;
	        // With no page object for the direction, e.g. at the last spread, auto-play stops and
	        // the state goes idle.
	        case 2:
	        	pageWidget = getTurnPageObject(turnDirection);
	        	if(pageWidget != null)
	        	{
	        	    pageWidget.onStartPage(turnDirection);
	        	    pageWidget.onAutoPaging(0, 0);
	        	    sendEmptyMessage(1);
	        	}
	        	else
	        	{
	        		isAuto = false;
	        		turnDirection = 0;
	        		removeMessages(2);
	        	}
	        	break;
	        }
	    }
	};
	/**
	 * When set, autoPlay posts message 2 without the autoSpeed delay and setPageNo leaves the
	 * shadow widgets untouched.
	 */
	private boolean mbCrosstemplate = false;				//是否使用交叉模板
    
	/**
	 * Hides the side pages and shadows found by resource id, hooks the fade animation, and sorts
	 * children into templates and the two covers; the front cover gets listener texture 0 at once.
	 * onInit and onInitComplete bracket the lookup for the host.
	 */
	@Override
	protected void onInit()
	{
		super.onInit();
		
		if( mOnSleekUIListener!= null)
		{
			mOnSleekUIListener.onInit(this);
		}
		//id为37的widget
		ArrayList<MWidget> rightWidgetList = getSubWidget(AlbumWidgetRes.COVER_00);
		if(rightWidgetList != null && rightWidgetList.size()>0)
		{
			rightWidget = rightWidgetList.get(0);
			if( rightWidget != null)
				rightWidget.setVisible(false);
		}
		//id为47的widget
		ArrayList<MWidget> leftWidgetList = getSubWidget(AlbumWidgetRes.COVER_000);
		if(leftWidgetList != null && leftWidgetList.size()>0)
		{
			leftWidget = leftWidgetList.get(0);
			if( leftWidget != null)
				leftWidget.setVisible(false);
		}
		//id为49的widget
		ArrayList<MWidget> leftShadowList = getSubWidget(AlbumWidgetRes.SHADOW_01);
		if(leftShadowList != null && leftShadowList.size()>0)
		{
			leftShadow = leftShadowList.get(0);
			if(leftShadow != null)
				leftShadow.setVisible(false);
		}
		//id为51的widget
		ArrayList<MWidget> rightShadowList = getSubWidget(AlbumWidgetRes.SHADOW_02);
		if(rightShadowList != null && rightShadowList.size()>0)
		{
			rightShadow = rightShadowList.get(0);
			if(rightShadow != null)
				rightShadow.setVisible(false);
		}
		alphaAnim = (MAnimation)this.getAnimation(AlbumWidgetRes.ALPHA_ANIM);
		this.setOnAnimationListener(this);
		
		//获取当各个PageTemplate，至于UI上是如何添加的，程序并不关心
		List<MWidget> childs = getSubWidgetList();
		for(int i = 0;i < childs.size();i++)
		{
			MWidget widget = childs.get(i);
			if(widget instanceof PageTemplate)
			{
				templates.add((PageTemplate)widget);
			}
			else if(widget instanceof FrontCoverWidget)
			{
				frontWidget = (FrontCoverWidget)widget;
				MTexture texture = getNewTexture(0);
				frontWidget.updateCoverTexture(texture);
			}
			else if(widget instanceof BackCoverWidget)
				backWidget = (BackCoverWidget)widget;
		}
		if( mOnSleekUIListener != null)
		{
			mOnSleekUIListener.onInitComplete(this);
		}
	}
	
	/**
	 * Stops auto mode and drops queued messages before release, so no message 1 or 2 reaches the
	 * page widgets afterwards; a running poll timer sees isAuto false and cancels itself.
	 */
	public void onDestory()
	{
		isAuto = false;
		mHandler.removeMessages(1);
		mHandler.removeMessages(2);
		release();
	}
	/**
	 * 触摸开始
	 */
	public void onTouchStart(float x,float y)
	{
		startX    = (int)x;
		startY    = (int)y;
		// Outside auto mode a new touch abandons any turn still animating and removes its stepping
		// loop; in auto mode the turn runs on until onTouchMove cancels auto-play.
		if(!isAuto)
		{
			if(pageWidget != null)
			{
				pageWidget.onEndPage();
				mHandler.removeMessages(1);
				pageWidget   = null;
			}
		}
	}
	public void onTouchMove(float x,float y)
	{
		// Any drag cancels auto-play first.
		if(isAuto)
		{
			isAuto = false;
			mHandler.removeMessages(2);
			if(pageWidget != null)
			{
				pageWidget.onEndPage();
				mHandler.removeMessages(1);
				pageWidget = null;
			}
			turnDirection = 0;
		}
		
		int direction = GeneralControl.getDirection(startX,0,(int)x,(int)y);
		// A direction equal to the current one keeps feeding the drag from startX to onMovePaging;
		// a new one stops the old turn and starts another object.
		if(direction == 0 || direction == turnDirection)//移动方向不符合要求或者移动方向未变更都不进行翻页
		{
			if(turnDirection != 0 && pageWidget != null)//对于已经开始翻页要持续更新翻页角度
				pageWidget.onMovePaging(startX,(int)x);
		}
		else//刚开始翻页或者翻页方向变更
		{
			if ( pageWidget != null)  {
				pageWidget.onStopPage(); //停止之前的翻页
			}
			pageWidget = getTurnPageObject(direction);
			turnDirection = direction;//翻页方向更新
			if(pageWidget != null)
			{
				pageWidget.onStartPage(direction);//初始化页卷
				if(mOnSleekUIListener != null)
				    mOnSleekUIListener.onTurnPageBegin(pageNo,false);
			}			
		}
		// Templates also deform with the vertical drag from startY.
		if(pageWidget != null && pageWidget instanceof PageTemplate)
		{
			((PageTemplate)pageWidget).updateDeform(startY,(int)y);
		}
	}
	public void onTouchEnd(float x,float y)
	{
		// A released drag lets the page finish on its own from the drag distance, stepped by
		// message 1.
		if(pageWidget != null)
		{
			pageWidget.onAutoPaging(startX,(int)x);
			mHandler.sendEmptyMessage(1);
		}
		else
		{
			// No active turn means a tap: inside the left page turns back (-2), inside the right
			// page turns forward (-1); where both contain the point the later right-page check
			// wins. A nonzero turnDirection here comes from a drag whose direction had no page
			// object, and is only reset.
			if(turnDirection == 0)
			{
				MFloatRect leftRect  = leftWidget.getBounds();
				MFloatRect rightRect = rightWidget.getBounds();
				if(x > leftRect.left && x < leftRect.right && y > leftRect.top && y < leftRect.bottom)
				    turnDirection = -2;
				if(x > rightRect.left && x < rightRect.right && y > rightRect.top && y < rightRect.bottom)
				    turnDirection = -1;
				if(turnDirection != 0)
            		pageWidget = getTurnPageObject(turnDirection);
				if(pageWidget != null)
				{
					pageWidget.onStartPage(turnDirection);
					if(mOnSleekUIListener != null)
				        mOnSleekUIListener.onTurnPageBegin(pageNo,false);
					pageWidget.onAutoPaging(startX,(int)x);
					mHandler.sendEmptyMessage(1);
				}
				else
					turnDirection = 0;
			}
			else
				turnDirection = 0;
		}
		// Cleared so the next gesture measures from its own start point.
		startX    = 0;
		startY    = 0;
	}
	/**
	 * 根据方向获取正确使用的翻页对象
	 * @param direction
	 * @return
	 */
	private PageWidget getTurnPageObject(int direction)
	{
		// Forward from pageNo -1 turns the front cover and forward from the second-to-last spread
		// the back cover; backward from spread 1 or the last spread turns those covers back. Other
		// turns inside the album use the first template. With totalPage 8: forward from 3 gives
		// the template, from 5 the back cover, from 7 null.
		if(direction == -1)
		{
			if(pageNo == -1)//第一页，设置为frontwidget
				return frontWidget;
			else if(pageNo+3 == totalPage)//最后一页，设置为backwidget
				return backWidget;
		}
		else if(direction == -2)
        {
        	if(pageNo == 1)//第一页，设置为frontwidget
				return frontWidget;
        	else if(pageNo+1 == totalPage)//最后一页，设置为backwidget
        		return backWidget;
        }
		if(direction != 0 && pageNo > -1 && pageNo +1 < totalPage)//中间索引页
		{
			//使用第一个模板
			return templates.get(0);
		}
		return null;
	}
	/**
	 * 卸载上层允许删除的纹理
	 */
	public void unloadTexture()
	{
		for(int i = 0;i < textures.size();i++)
		{
			MTexture texture = textures.get(i);
			
			if(mOnSleekUIListener != null && mOnSleekUIListener.onUnloadTexture(texture))
			{
				textures.remove(texture);
				// After a removal later entries shift down, so i steps back to visit the entry now
				// at i.
				i--;
			}
		}
	}
	/**
	 * 获取正反两个页面的纹理
	 */
	public MTexture[] getNewTexture(int first, int second)
	{
		// Asks the listener for first + 1 and second + 1, so getNewTexture(0, 1) requests 1 and 2;
		// the single-index overload passes its index unchanged. Both results, null without a
		// listener, are recorded in textures.
		MTexture []texts = new MTexture[2];
		if(mOnSleekUIListener != null)
		{
			texts[0] = mOnSleekUIListener.onGetTexture(first + 1);
			texts[1] = mOnSleekUIListener.onGetTexture(second + 1);
				
		}
		textures.add(texts[0]);
		textures.add(texts[1]);
		
		return texts;

	}
	/**
	 * 获取单个页面的纹理
	 */
	public MTexture getNewTexture(int index)
	{
		MTexture texture = null;
		if(mOnSleekUIListener != null)
		{
			texture =  mOnSleekUIListener.onGetTexture(index);
		}
		textures.add(texture);
		
		return texture;
	}
	/**
	 * 翻页取消
	 */
	public void onTurnPageCancel()
	{
		// Leaves pageNo unchanged, unlike onTurnPageEnd.
		unloadTexture();
		turnDirection  = 0;
		pageWidget     = null;
		if(mOnSleekUIListener != null)
			mOnSleekUIListener.onTurnPageEnd(pageNo,false);
	}
	/**
	 * 翻页结束
	 */
	public void onTurnPageEnd()
	{
		// A finished forward turn advances one spread (+2), a backward one goes back 2.
		if(turnDirection == -1)
			pageNo += 2;
		else if(turnDirection == -2)
			pageNo -= 2;
		unloadTexture();
		turnDirection  = 0;
		pageWidget = null;
		if(mOnSleekUIListener != null)
			mOnSleekUIListener.onTurnPageEnd(pageNo,false);
	    // In auto mode the next forward turn is armed: a Timer polls every 500 ms and, once the
	    // listener reports data for the new pageNo, posts message 2 after autoSpeed ms and cancels
	    // itself.
	    if(isAuto)
	    {
	    	turnDirection = -1;
			Timer mTimer = new Timer();
			TimerTask mTimerTask = new TimerTask()        
			{          
				@Override          
				public void run()        
				{
					if(isAuto)
					{	
	    		    	if(mOnSleekUIListener.isDataPrepared(pageNo))
					  	{	
					  	    mHandler.sendEmptyMessageDelayed(2,autoSpeed);
					  	    mTimer.cancel();
					   	}
					}
					else
						mTimer.cancel();
				}
	        };
	        mTimer.schedule(mTimerTask, 0, 500);
	    }
	}
	public void onBackCoverStop()
	{
		if(mOnSleekUIListener != null)
			mOnSleekUIListener.onBackCoverStop();
	}
	public int getTotalPage() {
		return totalPage;
	}
	public BackCoverWidget getBackWidget()
	{
		return backWidget;
	}
	public FrontCoverWidget getFrontWidget()
	{
		return frontWidget;
	}
	public void setOnSleekUIListener(OnSleekUIListener l)
	{
		mOnSleekUIListener = l;
	}
	public int getTurnDirection() {
		return turnDirection;
	}
	public void setTurnDirection(int turnDirection) {
		this.turnDirection = turnDirection;
	}

	public int getPageNo() {
		return pageNo;
	}
	public float getMaxRotate() {
		return maxRotate;
	}
	public int getPageSpeed() {
		return pageSpeed;
	}
	@Override
	public void OnCancel(MAnimationBase animation) 
	{
	}
	@Override
	public void OnEnd (MAnimationBase animation) 
	{
		// Only the fade animation is reported to the listener.
		if(animation.getID() == alphaAnim.getID())
		{
			if(mOnSleekUIListener != null)
			{
				mOnSleekUIListener.onAlphaEnd(sleekuiStatus);
			}
		}
		
	}
	@Override
	public void OnKeyFrame(MAnimationBase animation, int keyFrame) 
	{
		
	}
	@Override
	public void OnPause(MAnimationBase animation) 
	{
	}
	@Override
	public void OnResume (MAnimationBase animation) 
	{
	}
	@Override
	public void OnStart(MAnimationBase animation) 
	{
	}
	public void setPageSpeed(int pageSpeed) 
	{
		this.pageSpeed = pageSpeed;
	}
	public void setMaxRotate(float maxRotate) 
	{
		this.maxRotate = maxRotate;
	}
	public void setPageNo(int index)
	{
		Log.e("setPageNo:", ""+index);
	    pageNo = index;
	    // Even indexes round up, e.g. 0 becomes 1 and 2 becomes 3; -1 stays -1 because -1 % 2 is
	    // -1 in Java.
	    if(index%2 == 0)
	    	pageNo += 1;
	    if(pageNo == -1)//第一页
	    {
	    	backWidget.backWidgetClose();
	    	frontWidget.setCurrentPage();
	    }
	    else if(pageNo+1 == totalPage) //最后一页
	    {
	    	frontWidget.frontWidgetOpen();
	    	backWidget.setCurrentPage();
	    }
		else if(pageNo > -1 && pageNo +1 < totalPage)//中间页
		{
			frontWidget.frontWidgetOpen();
	    	backWidget.backWidgetClose();
	    	
	    	// On spread 1 the front cover's page gets listener index 1 and the right side index 2;
	    	// that right side is the right widget unless pageNo + 3 == totalPage (totalPage 4),
	    	// where the back cover's inner page stands in.
	    	if(pageNo == 1) //第二页，特殊处理
	    	{
	    		if(pageNo + 3 != totalPage)
	    			rightWidget.setVisible(true);
	    		leftWidget.setVisible(false);
	    		if(!mbCrosstemplate)
	    		{
	    			rightShadow.setVisible(true);
	    			leftShadow.setVisible(false);
	    		}
	    		
                MElement right = null;
                if(pageNo + 3 != totalPage)
	    			right = rightWidget.getElementList().get(0);
				else
					right = backWidget.getInPage();
				
				MTexture []textures =  getNewTexture(0, 1);
	    	    if(textures != null)
	    	    {
	    	    	frontWidget.updatePageTexture(textures[0]);
	    	    	right.bindTexture(0,textures[1]);
	    	    }
	    	}
	    	else if(pageNo+3 == totalPage)//倒数第二页，特殊处理
	    	{
	    		rightWidget.setVisible(false);
	    		leftWidget.setVisible(true);
	    		if(!mbCrosstemplate)
	    		{
	    			rightShadow.setVisible(false);
	    			leftShadow.setVisible(true);
	    		}
	    		
				MElement left =  leftWidget.getElementList().get(0);
				    
	    		// The back cover's page gets listener index pageNo + 1 and the left widget index
	    		// pageNo; pageNo 5 with totalPage 8 requests 6 and 5.
	    		MTexture []textures =  getNewTexture(pageNo,pageNo-1);
	    	    if(textures != null)
	    	    {
	    	    	backWidget.updatePageTexture(textures[0]);
	    	    	left.bindTexture(0,textures[1]);
	    	    }
	    	}
	    	else
	    	{
	    		rightWidget.setVisible(true);
	    		leftWidget.setVisible(true);
	    		if(!mbCrosstemplate)
	    		{
	    			rightShadow.setVisible(true);
	    			leftShadow.setVisible(true);
	    		}
	    		
				MElement right =  rightWidget.getElementList().get(0);
				MElement left =  leftWidget.getElementList().get(0);
				
				// Left gets listener index pageNo and right pageNo + 1; pageNo 3 requests 3 and 4.
				MTexture []textures =  getNewTexture(pageNo-1,pageNo);
	    	    if(textures != null)
	    	    {
	    	    	left.bindTexture(0,textures[0]);
	    	    	right.bindTexture(0,textures[1]);
	    	    }
	    	}
		}
	}
	public void setTotalPage(int totalPage) 
	{
		this.totalPage = totalPage;
	}
	public void setAutoSpeed(int autoSpeed) 
	{
		this.autoSpeed = autoSpeed;
	}
	public void startAlpha(int flag)
	{
		// Stored first so OnEnd reports it. Flag 1 plays the fade from 0 to its duration, flag 2
		// backward; other flags only cancel.
		sleekuiStatus = flag;
		alphaAnim.cancel();
		if(flag == 1)
		{
			//显示动画
			alphaAnim.start(0, alphaAnim.getDuration());
		}
		else if(flag == 2)
		{
			//隐藏动画
			alphaAnim.start(alphaAnim.getDuration(), 0);
		}
	}
	public boolean getIsAuto()
	{
		return isAuto;
	}
	/**
	 * Ends any manual turn, then polls from a Timer thread every 500 ms until the listener reports
	 * data for pageNo ready; with the cross template message 2 is posted at once, otherwise after
	 * autoSpeed ms.
	 */
	public void autoPlay()
	{
		if(!isAuto)
		{
			if(pageWidget != null)
			{
				pageWidget.onEndPage();
				mHandler.removeMessages(1);
				pageWidget   = null;
			}
			isAuto = true;
			turnDirection = -1;
			Timer mTimer = new Timer();
			TimerTask mTimerTask = new TimerTask()        
			{          
				@Override          
				public void run()        
				{
					if(isAuto)
					{
						if(mbCrosstemplate)
						{
						    if(mOnSleekUIListener.isDataPrepared(pageNo))
						    {
						    	mHandler.sendEmptyMessage(2);
						    	mTimer.cancel();
						    }
					    }
						else
						{
					    	if(mOnSleekUIListener.isDataPrepared(pageNo))
						    {	
						  	    mHandler.sendEmptyMessageDelayed(2,autoSpeed);
						  	    mTimer.cancel();
						   	}
						}
					}
					else
						mTimer.cancel();
				}
	        };
	        mTimer.schedule(mTimerTask, 0, 500);//每500毫秒检查一次数据是否准备好，准备好后才开始自动翻页
		}
	}
	/**
	 * Acts only in auto mode: clearing isAuto lets a pending poll cancel itself, queued starts and
	 * stepping are removed and the running turn is ended.
	 */
	public void stopAutoPlay()
	{
		if(isAuto)
		{
			isAuto = false;
			mHandler.removeMessages(2);
			if(pageWidget != null)
			{
				pageWidget.onEndPage();
				mHandler.removeMessages(1);
				pageWidget = null;
			}
			turnDirection = 0;
		}
	}
	/**
	 * Abandons any running turn and starts a backward one with zero drag, stepped by message 1;
	 * with no page object, e.g. on the closed album, the direction is reset.
	 */
	public void previousPage()
	{
		if(pageWidget != null)
		{
			pageWidget.onEndPage();
			mHandler.removeMessages(1);
			pageWidget = null;
		}
		turnDirection = -2;
		if(turnDirection != 0)
    		pageWidget = getTurnPageObject(turnDirection);
		if(pageWidget != null)
		{
			pageWidget.onStartPage(turnDirection);
			if(mOnSleekUIListener != null)
		        mOnSleekUIListener.onTurnPageBegin(pageNo,false);
			pageWidget.onAutoPaging(0, 0); //让动画偏离0点
			mHandler.sendEmptyMessage(1);
		}
		else
			turnDirection = 0;
	}
	/**
	 * Forward counterpart of previousPage; at the last spread getTurnPageObject returns null and
	 * nothing starts.
	 */
	public void nextPage()
	{
		if(pageWidget != null)
		{
			pageWidget.onEndPage();
			mHandler.removeMessages(1);
			pageWidget = null;
		}
		turnDirection = -1;
		if(turnDirection != 0)
    		pageWidget = getTurnPageObject(turnDirection);
		if(pageWidget != null)
		{
			pageWidget.onStartPage(turnDirection);
			if(mOnSleekUIListener != null)
		        mOnSleekUIListener.onTurnPageBegin(pageNo,false);
			pageWidget.onAutoPaging(0, 0); //让动画偏离0点
			mHandler.sendEmptyMessage(1);
		}
		else
			turnDirection = 0;
	}
	/**
	 * Starts a forward turn and calls onEndPage on it at once, with no message 1 stepping.
	 */
	public void seekForCross()
	{
		turnDirection = -1;
		if(turnDirection != 0)
			pageWidget = getTurnPageObject(turnDirection);
		if(pageWidget != null)
		{
			pageWidget.onStartPage(turnDirection);
			if(mOnSleekUIListener != null)
		        mOnSleekUIListener.onTurnPageBegin(pageNo,false);
			pageWidget.onEndPage();
		}
		else
			turnDirection = 0;
	}
	/**
	 * Binds a texture for page index to whichever element shows it, depending on the turn object
	 * and direction. textureUsage 2 targets a template page's inner side; other cases use slot 0.
	 * With no turn running, index == pageNo goes right and index + 1 == pageNo left: pageNo 3,
	 * totalPage 8 maps 3 to the right widget and 2 to the left. Unmatched indexes are ignored.
	 */
	public void setTexture(int index,MTexture texture)
	{
		int textureUsage = 0;// 默认设置第一个
		MElement source = null;
		if(pageWidget != null)
		{
			if(turnDirection == -1)//前进
			{
				if(pageWidget instanceof FrontCoverWidget)
				{
					if(index == pageNo)
						source = frontWidget.getOutPage();
					else if(index - 1 == pageNo)
						source = frontWidget.getInPage();
					else if(index - 2 == pageNo)
					{
                        // With totalPage 4 the back cover's inner page stands in for the right
                        // widget, as in setPageNo.
                        if(totalPage != 4)
        					source =  rightWidget.getElementList().get(0);
        				else
        					source = backWidget.getInPage(); 		
        			}
				}
				else if(pageWidget instanceof BackCoverWidget)
				{
					if(index + 1 == pageNo)
					{
						if(totalPage != 4)
        					source =  leftWidget.getElementList().get(0);
        			    else
        					source = frontWidget.getInPage();		
        			}
					else if(index == pageNo)
						source = backWidget.getInPage();
					else if(index - 1 == pageNo)
						source = backWidget.getOutPage();
				}
				else
				{
    				if(index == 0 && pageNo == 1)//第二页的内侧纹理
    				    source = frontWidget.getInPage();
    				else if(pageNo +5 == totalPage && index == pageNo + 2)//倒数第三页的内侧纹理
    					source = backWidget.getInPage();
    				else if(index == pageNo)//当前专辑的外侧纹理
        				source = ((PageTemplate)pageWidget).getPageElement();
        			else if(index - 1 == pageNo)//当前专辑的内侧纹理
        			{
        				source =  ((PageTemplate)pageWidget).getPageElement();
        				textureUsage = 2;
        			}
        			else if(index - 2 == pageNo)//下一页的纹理
        			{
        				source = rightWidget.getElementList().get(0);
        			}
        			else if(index + 1 == pageNo)
        			{
        				source = leftWidget.getElementList().get(0);
        			}
				}

			}
			else if(turnDirection == -2)//后退
			{
				if(pageWidget instanceof FrontCoverWidget)
				{
					if(index == pageNo)//右侧纹理
					{
    			        if(totalPage != 4)
        					source =  rightWidget.getElementList().get(0);
        				else
        					source = backWidget.getInPage(); 	
					}
					else if(index + 1 == pageNo)//当前页纹理
         				source = frontWidget.getInPage();
         			else if(index + 2 == pageNo)//左侧纹理
         				source = frontWidget.getOutPage();
				}
				else if(pageWidget instanceof BackCoverWidget)
				{
					if(index + 1 == pageNo)//右侧纹理
					{
        				source = backWidget.getOutPage();
         			}
         			else if(index + 2 == pageNo)//当前页纹理
         			{
         				source = backWidget.getInPage();
         			}
         			else if(index + 3 == pageNo)//左侧纹理
         			{
            			if(totalPage != 4)
        	    			source =  leftWidget.getElementList().get(0);
            			else
        					source = frontWidget.getInPage(); 	
         			}
				}
				else
				{
     				if(index == 0 && pageNo == 3)//第四页的外侧纹理
     				    source = frontWidget.getInPage();
     				else if(pageNo +3 == totalPage && index == pageNo )//倒数第二页的外侧纹理
     					source = backWidget.getInPage();
     				else if(index == pageNo)//下一个页面的外侧纹理
         			{
         				source = rightWidget.getElementList().get(0);
         			}
         			else if(index + 1 == pageNo)//当前专辑的内侧纹理
         			{
         				source =  ((PageTemplate)pageWidget).getPageElement();
         				textureUsage = 2;
         			}
         			else if(index + 2 == pageNo)//当前专辑的外侧纹理
         			{
         				source =  ((PageTemplate)pageWidget).getPageElement();
         			}
         			else if(index + 3 == pageNo)
         			{
         				source = leftWidget.getElementList().get(0);
         			}
				}
			}
		}
		else
		{
			if(index == pageNo)//当前页
			{
    			if(index == -1)
    				source = frontWidget.getOutPage();
    			else if(index + 3 == totalPage)
    				source = backWidget.getInPage();
    			else
    				source =  rightWidget.getElementList().get(0);
			}
			else if(index + 1 == pageNo)
			{
				if(index == 0)
    				source = frontWidget.getInPage();
    			else if(index + 2 == totalPage)
    				source = backWidget.getOutPage();
    			else
    				source = leftWidget.getElementList().get(0);
			}
		}
		// Bound textures join textures so unloadTexture can later offer them for release.
		if(source != null)
		{
			source.bindTexture(textureUsage, texture);
			textures.add(texture);
		}
	}
	public void setCrosstemplate(boolean bCross)
	{
		mbCrosstemplate = bCross;
	}
	public boolean getCrosstemplate()
	{
		return mbCrosstemplate;
	}
	public void setRatio()
	{
		// Factor is the background height over the cover height, times 0.97, applied to every
		// child but the background. Heights 10 and 5 give 1.94: first scale argument 1.455, second
		// 1, third 1.94.
		MWidget bg = getSubWidget(AlbumWidgetRes.BG).get(0);
		MFloatRect eRect = bg.getBounds();
		float height1 = eRect.top - eRect.bottom;
		
		MWidget cover = getSubWidget(AlbumWidgetRes.COVER_01).get(0);
		MFloatRect eRect2 = cover.getBounds();
		float height2 = eRect2.top - eRect2.bottom;
		
		float mScale = height1/height2*0.97f;
		
		List<MWidget> childs = getSubWidgetList();
		for(int i = 0;i < childs.size();i++)
		{
			MWidget widget = childs.get(i);
			if(widget.getID() != AlbumWidgetRes.BG)
			{
				widget.scale(0.75f*mScale, 1.0f, 1.0f*mScale);
			}
			
		}
	}
	/**
	 * Cover height as bottom minus top, the reverse order of setRatio; 0 when no cover is found.
	 */
	public float getUIHeight()
	{
		float fUIHeight = 0;
		
		if(getSubWidget(AlbumWidgetRes.COVER_01).size() > 0)
		{
    		MWidget cover = getSubWidget(AlbumWidgetRes.COVER_01).get(0);
    		MFloatRect eRect2 = cover.getBounds();
    		fUIHeight = eRect2.bottom  - eRect2.top ;
		}
		
		return fUIHeight;
	} 
}
