/*
 * A horizontal progress bar that draws an indicator drawable above the filled part of the bar,
 * with text inside it showing the progress. onMeasure adds the indicator's height to the view.
 * Each onDraw then shifts the progress layers down by that height and rebuilds the fill layer's
 * width from the current progress. Finally it moves the canvas so the indicator sits over the
 * right edge of the fill. The text paint gets defaults in the constructor, and any styled
 * attributes override them afterwards.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation.progressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.belmevia.codecs.R;

public class IndicatorProgressBar extends ProgressBar {
	
	// ///////////////////////////////////////
	// Formatter Interface
	// ///////////////////////////////////////
	public interface Formatter {
		/**
		 * Receives the raw progress value, not the scaled fraction. The returned string is drawn
		 * at the indicator's horizontal middle, using the paint's alignment.
		 */
		String getText(int progress);
	}

	private Formatter _formatter;
	private Drawable _indicator;
	/**
	 * The indicator's x position is shifted left by this many pixels. handleAttributes overwrites
	 * it with the offset attribute, which defaults to 0.
	 */
	private int _offset = 5;
	/**
	 * The intrinsic width of std_progressbar_foreground. updateProgressBar compares the last fill
	 * width against it to choose which fill drawable to use.
	 */
	private int _intrinsicWidth = 0;
	/**
	 * The intrinsic height of the same drawable, used as the height of every progress layer once
	 * the layers are pushed below the indicator.
	 */
	private int _intrinsicHeight = 0;
	/**
	 * The fill width in pixels from the previous updateProgressBar call. The drawable choice
	 * therefore uses the width from the previous draw.
	 */
	private int _currentWidth = 0;
	private TextPaint _textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

	public IndicatorProgressBar(Context context) {
		this(context, null);
	}

	public IndicatorProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IndicatorProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		_textPaint.density = getResources().getDisplayMetrics().density;
		int textColor = context.getResources().getColor(R.color.gray);
		_textPaint.setColor(textColor);
		_textPaint.setTextAlign(Align.CENTER);
		// setTextSize takes raw pixels, matching getDimension in handleAttributes, which also
		// returns pixels.
		_textPaint.setTextSize(10);
		_textPaint.setFakeBoldText(true);
		
		_intrinsicWidth = context.getResources().getDrawable(R.drawable.std_progressbar_foreground).getIntrinsicWidth();
		_intrinsicHeight = context.getResources().getDrawable(R.drawable.std_progressbar_foreground).getIntrinsicHeight();
		// Runs after the defaults above, so any attribute present in the layout or style replaces
		// them.
		handleAttributes(context, attrs, defStyle);
		
	}
	
	
	private void handleAttributes(Context context, AttributeSet attrs, int defStyle) {
		// The styleable comes from the app's R class, while the drawables and colours come from
		// the library's R.
		TypedArray a = context.obtainStyledAttributes(attrs, com.belmevia.app.android.friendcaller.R.styleable.SaundProgressBar, defStyle,0 );

		if(a != null) {
			// The defaults (size 10, gray) match the constructor's defaults.
			_textPaint.setTextSize(a.getDimension(com.belmevia.app.android.friendcaller.R.styleable.SaundProgressBar_textSize, 10));
			_textPaint.setColor(a.getColor(com.belmevia.app.android.friendcaller.R.styleable.SaundProgressBar_textColor, context.getResources().getColor(R.color.gray)));
			
			// 0 maps to left, 1 to centre and 2 to right. Any other value leaves the CENTER
			// alignment set in the constructor.
			int alignIndex = a.getInt(com.belmevia.app.android.friendcaller.R.styleable.SaundProgressBar_textAlign, 1);
			if(alignIndex == 0)
				_textPaint.setTextAlign(Align.LEFT);
			else if(alignIndex == 1)
				_textPaint.setTextAlign(Align.CENTER);
			else if(alignIndex == 2)
				_textPaint.setTextAlign(Align.RIGHT);

			// 0 is plain, 1 is fake bold (the default) and 2 is italic, simulated with a -0.25
			// skew. Any other value keeps the constructor's bold setting.
			int textStyle = a.getInt(com.belmevia.app.android.friendcaller.R.styleable.SaundProgressBar_textStyle,1);
			if(textStyle == 0) {
				_textPaint.setTextSkewX(0);
				_textPaint.setFakeBoldText(false);
			} else if(textStyle == 1) {
				_textPaint.setTextSkewX(0);
				_textPaint.setFakeBoldText(true);
			} else if(textStyle == 2) {
				_textPaint.setTextSkewX(-0.25f);
				_textPaint.setFakeBoldText(false);
			}

			
			_indicator = a.getDrawable(com.belmevia.app.android.friendcaller.R.styleable.SaundProgressBar_progressIndicator);
			if(_indicator != null)
				setProgressIndicator(_indicator);
			// getDimension yields pixels as a float, and the cast truncates it, so 7.8 becomes 7.
			_offset = (int) a.getDimension(com.belmevia.app.android.friendcaller.R.styleable.SaundProgressBar_offset, 0);
			
			a.recycle();
		}
	}

	public void setProgressIndicator(Drawable drawable) {
		this._indicator = drawable;
		// The bounds are 5 pixels wider than the drawable, so a 40-pixel indicator measures 45 in
		// getIndicatorWidth and in all the centring maths.
		Rect rect = new Rect(0, 0, _indicator.getIntrinsicWidth() + 5, _indicator.getIntrinsicHeight());
		this._indicator.setBounds(rect);
	}

	public void setTextFormatter(Formatter formatter) {
		this._formatter = formatter;
	}

	public void setOffset(int offset) {
		_offset = offset;
	}
	
	public void setTextColor(int color) {
		this._textPaint.setColor(color);
	}
	
	public void setTextSize(float size) {
		this._textPaint.setTextSize(size);
	}
	
	public void setTextBold(boolean bold) {
		this._textPaint.setFakeBoldText(bold);
	}
	
	public void setTextAlign(Align align) {
		this._textPaint.setTextAlign(align);
	}
	
	
	public void setPaint(TextPaint paint) {
		this._textPaint = paint;
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if(_indicator != null) {
			int width = getMeasuredWidth();
			// The width stays as ProgressBar measured it. Only the height grows, to leave room for
			// the indicator drawn above the bar.
			int height = getMeasuredHeight() + getIndicatorHeight();
			setMeasuredDimension(width, height);
		}		
	}
	
	private int getIndicatorWidth() {
		if(_indicator == null) {
			return 0;
		} else {
			// copyBounds returns a copy, so this reads the bounds set in setProgressIndicator
			// without changing them.
			Rect r = _indicator.copyBounds();
			return r.width();
		}		
	}
	
	private int getIndicatorHeight() {
		if(_indicator == null) {
			return 0;
		} else {
			Rect r = _indicator.copyBounds();
			return r.height();
		}		
	}
	
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		
		Drawable dra = getProgressDrawable();
		
		if(_indicator != null) {
			if(dra != null && dra instanceof LayerDrawable) {
				LayerDrawable ld = (LayerDrawable) dra;
				for(int idx = 0; idx < ld.getNumberOfLayers(); ++idx) {
					// Each layer is moved below the indicator and kept at the foreground's
					// intrinsic height. For example, an indicator 20 high with an intrinsic height
					// of 12 gives top 20 and bottom 32.
					ld.getDrawable(idx).getBounds().top = getIndicatorHeight();
					ld.getDrawable(idx).getBounds().bottom = _intrinsicHeight + getIndicatorHeight();
				}
				
			} else if(dra != null){
				 dra.getBounds().top = _indicator.getIntrinsicHeight();
				 dra.getBounds().bottom = _intrinsicHeight + getIndicatorHeight();
			}			
		}
		
		// Must run before super.onDraw so that the replaced and resized fill layer is the one that
		// gets drawn.
		updateProgressBar();
	
		super.onDraw(canvas);

		if(_indicator != null) {
			
			canvas.save();
			
			int dx = 0;

			if(dra != null && dra instanceof LayerDrawable) {
				LayerDrawable ld = (LayerDrawable) dra;
				Drawable progressBar = ld.findDrawableByLayerId(R.id.progress);
				// The right edge of the fill layer marks where the filled part ends, so the
				// indicator follows the progress.
				dx = progressBar.getBounds().right;
			} else if(dra != null){
				dx = dra.getBounds().right;
			}

			// Centres the indicator on the fill's end, minus the offset and plus the left padding.
			// For example, dx 100, width 45, offset 5 and padding 8 give 100 - 22 - 5 + 8 = 81.
			canvas.translate(dx - getIndicatorWidth() / 2 - _offset + getPaddingLeft(), 0);
			
			_indicator.draw(canvas);

			// Without a formatter the text is a rounded percentage. For example, progress 37 of
			// max 200 gives 0.185, then 18.5, which rounds to "19%".
			String text = _formatter != null ? _formatter.getText(getProgress()) : Math.round(getScale(getProgress()) * 100) + "%";
			
			// Coordinates are relative to the translated indicator. The text sits at its
			// horizontal middle, with the baseline 3 pixels below its vertical middle.
			canvas.drawText(text, getIndicatorWidth() / 2, getIndicatorHeight() / 2 + 3, _textPaint);
			
			canvas.restore();
			

		}		
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// Forces a redraw so onDraw recomputes the fill width and the indicator position for the
		// new value.
		invalidate();
	}

	// ///////////////////////////////////////
	// Internals
	// ///////////////////////////////////////
		
	private float getScale(int progress) {
		// When max is 0 or less the scale is 0, which avoids dividing by zero.
		return getMax() > 0 ? (float) progress / (float) getMax() : 0;
	}

	private void updateProgressBar() {
		Drawable d = getProgressDrawable();
		
		if(d == null || !(d instanceof LayerDrawable)) 
			return;
		
		
		LayerDrawable ld = (LayerDrawable) d;
		// Update left progress bar
		Drawable leftCandidate = null;

		// Each call loads a fresh drawable. It picks the non-nine-patch variant while the previous
		// fill width was narrower than the foreground's intrinsic width.
		if(_currentWidth < _intrinsicWidth) {
			leftCandidate = getContext().getResources().getDrawable(R.drawable.std_progressbar_foreground_no_ninepatch);
		} else {
			leftCandidate = getContext().getResources().getDrawable(R.drawable.std_progressbar_foreground);
		}
		
		// Replaces the progress layer on every draw, so bounds set on the old drawable are
		// discarded and rebuilt below.
		ld.setDrawableByLayerId(R.id.progress, leftCandidate);
		
		float scale = getScale(getProgress());
		int width = ld.getBounds().right - ld.getBounds().left;
		int w = width;
		int h = ld.getBounds().bottom - ld.getBounds().top;

		if (leftCandidate != null) {
			
			Rect bounds = leftCandidate.getBounds();
			// Rounds half up. For example, a layer 300 wide at scale 0.185 gives 55.5 + 0.5, which
			// truncates to 56.
			_currentWidth = (int) (w * scale + 0.5f);
			bounds.right = bounds.left + _currentWidth;
			// The fill's height is fixed to the foreground's intrinsic height, whatever height the
			// layer has.
			bounds.bottom = bounds.top + _intrinsicHeight;
			leftCandidate.setBounds(bounds);
		}

	}

}
