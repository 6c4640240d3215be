/*
 * Keeps text style settings as mutable fields and builds a fresh Paint from them in preparePaint
 * on every measure or draw call, so a setter takes effect at the next such call. The no-argument
 * getTextExtent and the point form of drawText split the text on newlines and step one line height
 * per line, while the sized getTextExtent and the rectangle form of drawText wrap it with
 * StaticLayout. setText must be given a non-null string before any of these four calls, since each
 * one splits or lays out the stored text. Both draw methods shift the canvas by minus rtBmp's
 * origin, so their positions and the matrix are in a space where the bitmap covers rtBmp.
 */
package com.arcsoft.textengine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;

public class TextRenderer implements ITextRenderer {

	public TextRenderer() {

	}

	/*
	 * set a Text string
	 */
	private String m_strText = null;

	public boolean setText(String Text) {
		m_strText = Text;
		return true;
	}

	public String getText() {
		return m_strText;
	}

	/*
	 * a TextSize
	 */

	private int m_textSize = 12;

	public boolean setTextSize(int textsize) {
		m_textSize = textsize;
		return true;
	}

	public int getTextSize() {
		return m_textSize;
	}
	
	/*
	 * a TextColor
	 */
	
	private int m_textColor = Color.BLACK;

	public boolean setTextColor(int textcolor) {
		m_textColor = textcolor;
		return true;
	}

	public int getTextColor() {
		return m_textColor;
	}

	/*
	 * set Matrix
	 */
	private Matrix m_matrix = null;

	/**
	 * The matrix is kept by reference and concatenated after the bitmap offset in both draw
	 * methods; null means no extra transform.
	 */
	public boolean setMatrix(Matrix matrix) {
		m_matrix = matrix;
		return true;
	}

	public Matrix getMatrix() {
		return m_matrix;
	}

	/*
	 * set a typeface Name
	 */
	private String m_fontFamilyName = null;

	public boolean setFontFamilyName(String strName) {
		m_fontFamilyName = strName;
		return true;
	}

	public String getFontFamilyName() {
		return m_fontFamilyName;
	}

	/**
	 * Combined with m_bold in preparePaint to choose one of four Typeface styles.
	 */
	private boolean m_italic = false;

	public boolean setBold(boolean bSet) {
		m_bold = bSet;
		return true;
	}

	public boolean getBold() {
		return m_bold;
	}

	private boolean m_bold = false;

	public boolean setItalic(boolean bSet) {
		m_italic = bSet;
		return true;
	}

	public boolean getItalic() {
		return m_italic;
	}

	private boolean m_underline = false;

	public boolean setUnderline(boolean bSet) {
		m_underline = bSet;
		return true;
	}

	public boolean getUnderline() {
		return m_underline;
	}

	@Override
	public PointF getTextExtent() {
		Paint paint = preparePaint();
		// Width is the widest line from measureText, and height is the line count times ascent
		// plus descent plus leading; split drops trailing empty lines, so "ab\n" counts as one
		// line while "ab\ncd" counts as two.
		String[] strArray = this.m_strText.split("\n");
		float fWidth = 0;
		for (int idx = 0; idx < strArray.length; idx++) {
			float fline = paint.measureText(strArray[idx]);
			if (fWidth < fline)
				fWidth = fline;
		}
		FontMetrics fontMetrics = paint.getFontMetrics();
		float linespace = -fontMetrics.ascent + fontMetrics.descent
				+ fontMetrics.leading;
		float fHeight = strArray.length * linespace;
		return new PointF(fWidth, fHeight);
	}

	@Override
	public PointF getTextExtent(int iWidth, int iHeight) {
		Paint paint = preparePaint();
		TextPaint tp = new TextPaint(paint);
		// Wraps at iWidth with no extra spacing and with font padding included; the returned width
		// is the layout width, not the widest wrapped line.
		StaticLayout staticLayout = new StaticLayout(this.m_strText, tp,
				iWidth, Alignment.ALIGN_NORMAL, 1.0f/* spacingmult */,
				0.0f/* spacingadd */, true);
		int reWidth = staticLayout.getWidth();
		int reHeight = staticLayout.getHeight();
		int numLines = staticLayout.getLineCount();
		int last = numLines - 1;
		int line = staticLayout.getLineForVertical(iHeight);
		int totalHeight = staticLayout.getLineBottom(line);
		// drop the last line if it reaches past the given height
		if (totalHeight > iHeight && line > 0)
			line = line - 1;
		reHeight = staticLayout.getLineBottom(line);
		return new PointF(reWidth, reHeight);

	}

	@Override
	public boolean drawText(Bitmap bmpText, Rect rtBmp, Rect rtText, int Align) {
		Paint paint = preparePaint();
		Canvas canvas = new Canvas(bmpText);
		// Moves rtBmp's top-left corner onto the bitmap origin before the optional matrix is
		// applied.
		canvas.translate(-rtBmp.left, -rtBmp.top);

		if (m_matrix != null)
			canvas.concat(m_matrix);
		TextPaint tp = new TextPaint(paint);
		Alignment al = Alignment.ALIGN_NORMAL;
		// Any code other than the three TextAlignment values keeps ALIGN_NORMAL.
		switch (Align){
		case TextAlignment.near:
			al = Alignment.ALIGN_NORMAL;
			break;
		case TextAlignment.center:
			al = Alignment.ALIGN_CENTER;
			break;
		case TextAlignment.far:
			al = Alignment.ALIGN_OPPOSITE;
			break;
		}
		
		// Wraps to rtText's width, and the layout is drawn with its top-left at rtText's top-left.
		StaticLayout sl = new StaticLayout(this.m_strText, tp, rtText.right
				- rtText.left, al ,
				1.0f/* spacingmult */, 0.0f/* spacingadd */, true);
		canvas.translate(rtText.left,  rtText.top);
		int w = sl.getWidth();
		int h = sl.getHeight();
		sl.draw(canvas);
		return true;
	}

	@Override
	public boolean drawText(Bitmap bmpText, Rect rtBmp, Point ptText) {
		float x = ptText.x;
		float y = ptText.y;

		Paint paint = preparePaint();
		Canvas canvas = new Canvas(bmpText);

		canvas.translate(-rtBmp.left, -rtBmp.top);

		if (m_matrix != null)
			canvas.concat(m_matrix);
		String strEnter = "\n";
		String[] strArray = this.m_strText.split(strEnter);
		FontMetrics fontMetrics = paint.getFontMetrics();
		float linespace = -fontMetrics.ascent + fontMetrics.descent
				+ fontMetrics.leading;
		// Canvas.drawText takes a baseline, and ascent is negative, so with ascent -10 a point at
		// y 5 gives baseline 15, making ptText the top of the first line.
		y = y - fontMetrics.ascent;
		for (int idx = 0; idx < strArray.length; idx++) {
			String strLine = strArray[idx];
			canvas.drawText(strLine, x, y, paint);
			// Each baseline sits one line height lower, which matches the height from
			// getTextExtent().
			y += linespace;
		}
		return true;
	}

	/**
	 * A null family name gives the default typeface family in the chosen style.
	 */
	private Paint preparePaint() {
		Paint paint = new Paint();
		paint.setTextSize(m_textSize);
		paint.setColor(m_textColor);
		int typefaceStyle = Typeface.NORMAL;
		if (m_italic && m_bold)
			typefaceStyle = Typeface.BOLD_ITALIC;
		else if (m_italic)
			typefaceStyle = Typeface.ITALIC;
		else if (m_bold)
			typefaceStyle = Typeface.BOLD;
		Typeface tf = Typeface.create(m_fontFamilyName, typefaceStyle);
		paint.setTypeface(tf);
		paint.setUnderlineText(m_underline);
		paint.setAntiAlias(true);

		// With the default radius of 0, the paint draws no shadow.
		paint.setShadowLayer(m_sdradius, m_sdoffsetx, m_sdoffsety, m_sdcolor);
		// A null shader leaves the text filled with the plain text color.
		paint.setShader(m_shader);
		return paint;
	}

	// shadow
	private float m_sdradius = 0f;

	/**
	 * All four shadow values are set together and read back through separate getters.
	 */
	@Override
	public boolean setShadow(float radius, float dx, float dy, int color) {
		m_sdradius = radius;
		m_sdoffsetx = dx;
		m_sdoffsety = dy;
		m_sdcolor = color;
		return true;
	}

	@Override
	public float getShaodwRadius() {
		return m_sdradius;
	}

	private float m_sdoffsetx = 0f;

	@Override
	public float getShadowOffsetX() {
		return m_sdoffsetx;
	}

	private float m_sdoffsety = 0f;

	@Override
	public float getShadowOffsetY() {
		return m_sdoffsety;
	}

	private int m_sdcolor = Color.BLACK;

	@Override
	public int getShadowColor() {
		return m_sdcolor;
	}

	/**
	 * Kept by reference with no getter; preparePaint applies it to each new Paint.
	 */
	Shader m_shader = null;

	@Override
	public boolean setShader(Shader shader) {
		m_shader = shader;
		return true;
	}

}
