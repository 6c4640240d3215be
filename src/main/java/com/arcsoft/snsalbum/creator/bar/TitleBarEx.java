/*
 * Variant of the title bar that reuses the base listeners, tool codes and show/hide animation but
 * wires its own layout. It looks up only the title, the middle group and an ok image, and forwards
 * the OK tap to the base's OK listener. It does not call the base onFinishInflate, so the left
 * section, back and home handlers are never set up. The subtitle setters do nothing.
 */
package com.arcsoft.snsalbum.creator.bar;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.snsalbum.R;
import com.arcsoft.snsalbum.engine.utils.LogUtils;

public class TitleBarEx extends TitleBar {
    private static final String LOG_TAG = TitleBarEx.class.getSimpleName();
    public TitleBarEx(Context context) {
        super(context);
    }

    public TitleBarEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleBarEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        try {

            // These fields are protected in TitleBar so this class can fill them. The left and
            // right groups stay unassigned here.
            mTextTitle = (TextView) findViewById(R.id.title);
            mGroupMiddle = (ViewGroup) findViewById(R.id.title_bar_middle);
            ImageView ok = (ImageView)this.findViewById(R.id.ok);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnOKListener != null){
                        // Unlike the base class, the listener receives the tapped ok view, not the
                        // bar.
                        mOnOKListener.onOK(v);
                    }
                }
            });

        } catch (Resources.NotFoundException ex) {
            LogUtils.e(LOG_TAG,
                    "Can't find necessary layout elements for TitleBarEx");
        }
    }

    @Override
    public void setSubTitle(int resId) {
    }

    @Override
    public void setSubTitle(String title) {
    }
}
