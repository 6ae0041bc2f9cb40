package com.belmevia.lib.android.friendcaller.ControlFoundation.customslider.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.belmevia.app.android.friendcaller.R;

/**
 * Sliding panel: a handle at one edge of its parent and a content view that slides out from that
 * edge. A click on the handle toggles it; setOpen opens or closes it with or without animation.
 * The attributes are those of the Panel styleable: position (top, bottom, left, right), handle and
 * content (ids of two children), animationDuration, openedHandle and closedHandle (handle
 * backgrounds for the two states).
 */
public class Panel extends LinearLayout {

	/**
	 * Told when the panel has finished opening or closing.
	 */
	public static interface OnPanelListener {
		public void onPanelClosed(Panel panel);
		public void onPanelOpened(Panel panel);
	}

	// Values of the position attribute, in the order of its enum
	public static final int TOP = 0;
	public static final int BOTTOM = 1;
	public static final int LEFT = 2;
	public static final int RIGHT = 3;

	private final int _position;
	private final int _duration;
	private final int _handleId;
	private final int _contentId;
	private final Drawable _openedHandle;
	private final Drawable _closedHandle;

	private View _handle;
	private View _content;
	private Interpolator _interpolator;
	private OnPanelListener _listener;
	private boolean _isOpen = false;
	/**
	 * Set while an opening waits for the first layout of the content, whose size the slide needs.
	 */
	private boolean _slideInPending = false;

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Panel, 0, 0);
		_duration = a.getInteger(R.styleable.Panel_animationDuration, 750);
		_position = a.getInteger(R.styleable.Panel_position, BOTTOM);
		_handleId = a.getResourceId(R.styleable.Panel_handle, 0);
		_contentId = a.getResourceId(R.styleable.Panel_content, 0);
		_openedHandle = a.getDrawable(R.styleable.Panel_openedHandle);
		_closedHandle = a.getDrawable(R.styleable.Panel_closedHandle);
		a.recycle();

		setOrientation(_position == TOP || _position == BOTTOM ? VERTICAL : HORIZONTAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		_handle = findViewById(_handleId);
		_content = findViewById(_contentId);
		if (_handle == null || _content == null) {
			throw new IllegalArgumentException("Panel needs the attributes handle and content, naming two of its children");
		}

		// The handle stays on the inner side, the content slides out from the parent's edge.
		removeView(_handle);
		removeView(_content);
		if (_position == TOP || _position == LEFT) {
			addView(_content);
			addView(_handle);
		} else {
			addView(_handle);
			addView(_content);
		}

		_content.setVisibility(GONE);
		updateHandle();

		_handle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setOpen(!_isOpen, true);
			}
		});
	}

	public void setOnPanelListener(OnPanelListener listener) {
		_listener = listener;
	}

	public void setInterpolator(Interpolator interpolator) {
		_interpolator = interpolator;
	}

	public boolean isOpen() {
		return _isOpen;
	}

	/**
	 * Opens or closes the panel; does nothing when it is already in that state.
	 */
	public void setOpen(boolean open, boolean animate) {
		if (open == _isOpen) {
			return;
		}
		_isOpen = open;
		clearAnimation();
		_slideInPending = false;

		if (open) {
			_content.setVisibility(VISIBLE);
			updateHandle();
			if (animate) {
				_slideInPending = true;
				requestLayout();
			} else {
				notifyListener();
			}
		} else if (animate && _content.getVisibility() == VISIBLE) {
			startSlide(false);
		} else {
			_content.setVisibility(GONE);
			updateHandle();
			notifyListener();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (_slideInPending) {
			_slideInPending = false;
			startSlide(true);
		}
	}

	/**
	 * Slides the whole panel by the size of its content: in from the edge when opening, out to
	 * the edge when closing.
	 */
	private void startSlide(final boolean open) {
		boolean vertical = _position == TOP || _position == BOTTOM;
		int size = vertical ? _content.getHeight() : _content.getWidth();
		// Towards the edge: up or left for TOP and LEFT, down or right for BOTTOM and RIGHT
		float outside = (_position == TOP || _position == LEFT) ? -size : size;
		float from = open ? outside : 0;
		float to = open ? 0 : outside;

		Animation animation = vertical ? new TranslateAnimation(0, 0, from, to) : new TranslateAnimation(from, to, 0, 0);
		animation.setDuration(_duration);
		if (_interpolator != null) {
			animation.setInterpolator(_interpolator);
		}
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// A later setOpen has cancelled this slide
				if (_isOpen != open) {
					return;
				}
				if (!open) {
					_content.setVisibility(GONE);
					updateHandle();
				}
				notifyListener();
			}
		});
		startAnimation(animation);
	}

	private void updateHandle() {
		Drawable background = _isOpen ? _openedHandle : _closedHandle;
		if (background != null) {
			_handle.setBackgroundDrawable(background);
		}
	}

	private void notifyListener() {
		if (_listener == null) {
			return;
		}
		if (_isOpen) {
			_listener.onPanelOpened(this);
		} else {
			_listener.onPanelClosed(this);
		}
	}
}
