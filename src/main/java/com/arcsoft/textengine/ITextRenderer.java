package com.arcsoft.textengine;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;

public interface ITextRenderer {
	/*
	 * set a typeface Name
	 */
	public boolean setFontFamilyName(String strName);
	public String getFontFamilyName();
	public boolean setText(String Text);
	public String getText();
	/*
	 * set Matrix
	 */
	public boolean setMatrix(Matrix matrix);
	public Matrix getMatrix();

	/**
	 * The shadow is drawn with every glyph. A radius of 0 leaves the text without a shadow.
	 */
	public boolean setShadow(float radius, float dx, float dy, int color);
	public float getShaodwRadius();
	public float getShadowOffsetX();
	public float getShadowOffsetY();
	public int getShadowColor();

	public boolean setShader(Shader shader);

	/*
	 * set font face
	 */
	public boolean setBold(boolean bSet);

	public boolean getBold();

	public boolean setItalic(boolean bSet);

	public boolean getItalic();

	public boolean setUnderline(boolean bSet);
	public boolean getUnderline();

	/**
	 * Align takes a TextAlignment constant. The text wraps to the width of rtDraw, and rtBmp gives
	 * the area that the bitmap's pixel (0,0) stands for.
	 */
	public boolean drawText(Bitmap bmp, Rect rtBmp, Rect rtDraw, int Align);
	/**
	 * ptDraw is the top-left of the first line, not its baseline. The text breaks only at "\n" and
	 * is never wrapped.
	 */
	public boolean drawText(Bitmap bmp, Rect rtBmp, Point ptDraw);
	
	/*
	 * set the size of text
	 */
	public boolean setTextSize(int textsize);
	public int getTextSize();

	public boolean setTextColor(int textcolor);
	public int getTextColor();

	/*
	 * method to get the extent of the text, one line per "\n"
	 */
	public PointF getTextExtent();

	/*
	 * method to get the extent of the text wrapped to the given width,
	 * cut to the lines that fit in the given height
	 */
	public PointF getTextExtent(int iWidth,int iHeight);
		
}
