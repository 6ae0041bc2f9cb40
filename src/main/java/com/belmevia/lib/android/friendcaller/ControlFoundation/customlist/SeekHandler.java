/*
 * Keeps a draggable fast-scroll thumb beside an ExpandableListView in step with the list, in both
 * directions. List scroll events move the thumb proportionally, while drags on the thumb go
 * through a GestureDetector that moves the thumb and selects the matching list position.
 * _isScrollingCycleActive breaks the loop between these two paths, and _scrollFlag tells a pending
 * timer whether the thumb is still in use. When activity stops, a timer delays a fade-out
 * animation, after which the thumb and the group-name indexer are hidden.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation.customlist;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class SeekHandler implements AbsListView.OnScrollListener, GestureDetector.OnGestureListener {
	//
	// Constants
	//
	private static final int __fadeOutDuration = 1500;
	/**
	 * A list must span at least this many pages, as counted by getPageCount, before the thumb is
	 * shown.
	 */
	private static final int __minPages = 4;

	//
	// Constructor
	//
	/**
	 * Create a new SeekHandler
	 * @param listView ListView the SeekHandler is working for.
	 * @param seekThumb The slider button.
	 * @param indexer An optional TextView showing the current group name in the ListView.
	 * @throws IllegalArgumentException if <b>listView</b> or <b>seekThumb</b> is null.
	 */
	public SeekHandler(ExpandableListView listView, View seekThumb, TextView indexer) throws IllegalArgumentException {
		//Entity check
		if(listView == null || seekThumb == null) {
			throw new IllegalArgumentException("Arguments must not be null!");
		}
		_listView = listView;
		_thumbView = seekThumb;
		_indexerView = indexer;
		_animFadeOut = AnimationUtils.loadAnimation(_thumbView.getContext(), android.R.anim.fade_out);
		_animFadeOut.setAnimationListener(new FadeAnimationListener());

		_listView.setOnScrollListener(this);
		initActionListener();
		
		//Just in case it is already visible
		if(_thumbView.getVisibility() == View.VISIBLE)
			seekThumbFadeOut();
	}
		
	//
	// Private
	//
	private enum ScrollState {
		None, Idle, Scrolling
	};
	
	private ExpandableListView _listView;
	private View _thumbView;
	private TextView _indexerView;

	/**
	 * Drag distance not yet applied to the thumb, and the value of it at the last applied scroll.
	 */
	private double _curScrollPosition = 0.0;
	private double _lastScrolledPosition = 0.0;
	private boolean _isScrollingCycleActive = false;
	
	private GestureDetector _gestureDetector = new GestureDetector(this);
	private int _seekThumbPosition = 0;
	/**
	 * Created during construction, so it posts to that thread's looper; timer callbacks use it to
	 * reach the views from the Timer thread.
	 */
	private Handler _handler = new Handler();
	private Animation _animFadeOut;
	private Timer _thumbTimer = null;
	private boolean _scrollFlag = false;
	
	
	private void initActionListener() {
		_thumbView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Releasing the thumb starts the fade-out delay, and the event still goes on to
				// the gesture detector.
				if(event.getAction() == MotionEvent.ACTION_UP) {
					seekThumbFadeOut();
				}
				return _gestureDetector.onTouchEvent(event);
			}
		});
	}
	
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		//Simple check to avoid NullPointerExceptions
		if(_thumbView != null && _listView != null) {
			// Maps the first visible item onto the thumb's free travel: a 1000 px list, a 100 px
			// thumb, 100 items with 10 visible and item 20 first gives 900 * 20 / 90 = 200.
			int nSeekThumbPosition = (int)((float)(_listView.getHeight() - _thumbView.getHeight()) * firstVisibleItem / (totalItemCount - visibleItemCount));
			// A scroll caused by a thumb drag leaves the thumb where the drag put it; the flag is
			// then cleared so later list scrolls move it again.
			if(_isScrollingCycleActive == false) {
				setSeekThumbPosition(nSeekThumbPosition);
			}
			_isScrollingCycleActive = false;
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any state other than idle counts as activity: the thumb shows and the indexer hides.
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
			seekThumbFadeOut();
		else {
			_scrollFlag = true;
			showThumbIfNecessary();
			if(_indexerView != null)
				_indexerView.setVisibility(View.GONE);
		}
	}
	
	private void showThumbIfNecessary() {
		if(getPageCount() >= __minPages)
			_thumbView.setVisibility(View.VISIBLE);
		
	}

	private int getPageCount() {
		//Pagecount
		if(_listView == null) {
			return -1;
		}
		
		// Example: 100 items with positions 5 to 15 visible gives 10 here and 10 pages; a list
		// that fits on screen, or shows nothing, counts as one page.
		int visible = _listView.getLastVisiblePosition() - _listView.getFirstVisiblePosition();
		int items = _listView.getCount();
		
		if(visible == items || visible == 0) {
			return 1;
		}
		
		float fPageCount = (float) items / visible;
		return (int)fPageCount;
	}
	
	private String getGroupNameOfPosition(int position) {
		long packedPosition = _listView.getExpandableListPosition(position);
		int nIndex = ExpandableListView.getPackedPositionGroup(packedPosition);
		IFastAccessListGroup<?> group = null;
		if(_listView.getExpandableListAdapter() != null) {
			// The adapter's groups must be IFastAccessListGroup instances, or this cast throws
			// ClassCastException.
			group = (IFastAccessListGroup<?>)_listView.getExpandableListAdapter().getGroup(nIndex);
			if(group != null) {
				return group.getName();
			}
		}
		return null;
	}

	
	private void setIndex(int position) {
		String szGroupName = getGroupNameOfPosition(position);
		if(szGroupName != null) {
			setIndex(szGroupName);
		}
	}

	private void setIndex(String index) {
		if(_indexerView != null) {
			_indexerView.setText(index);
		}
	}
	
	private void seekThumbFadeOut() {
		_scrollFlag = false;
		
		if(_thumbTimer != null) {
			//Cancel previous timer (e.g. user has triggered event to soon or the list is very long)
			_thumbTimer.cancel();
		}
		
		_thumbTimer = new Timer();
		_thumbTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// This check runs on the Timer thread, so the animation is posted through _handler
				// rather than started here.
				if(!_scrollFlag) {
					//If the thumb hasn't been touched again....
					_handler.post(new Runnable() {
						public void run() {
							_animFadeOut.reset();
							_thumbView.startAnimation(_animFadeOut);
						}
					});
				}
			}
		}, __fadeOutDuration);
	}

	private void clampScrollPosition() {
		// The drag target is the thumb top minus the pending distance, kept between 0 and list
		// height minus thumb height. Example: top 50 with 80 pending targets -30, so the pending
		// value becomes 50 and the target 0.
		if((int)(_thumbView.getTop() - _curScrollPosition) < 0) {
			_curScrollPosition = _thumbView.getTop();
		}
		else if((int)(_thumbView.getTop() - _curScrollPosition) > _listView.getHeight() - _thumbView.getHeight()) {
			 _curScrollPosition = _thumbView.getTop() + _thumbView.getHeight()  - _listView.getHeight();
		}		
	}
	

	private void showIndexer(boolean bShow) {
		if(_indexerView != null) {
			int nVisibility = bShow == true ? View.VISIBLE : View.GONE;
			_indexerView.setVisibility(nVisibility);
		}
	}
	
	private void scroll() {
		
		showIndexer(true);
		setIndex(_listView.getFirstVisiblePosition());

		// Marks the coming list scroll as caused by this drag, so the list's onScroll does not
		// move the thumb back.
		_isScrollingCycleActive = true;
		
		_scrollFlag = true;
		clampScrollPosition(); 

		int nMoved = (int)(_thumbView.getTop() - _curScrollPosition);
		int visible = _listView.getLastVisiblePosition() - _listView.getFirstVisiblePosition();
		// Inverse of the onScroll mapping, nMoved * (count - visible) / free travel: a thumb top
		// of 200 with 100 items, 10 visible and 900 px of travel selects item 20.
		float nIndex = ((float)(nMoved * visible - _listView.getCount() * nMoved) / (float)(_listView.getHeight() - _thumbView.getHeight())) * -1;
		// Subtracts the distance actually applied, leaving only the fraction lost when nMoved was
		// truncated to int.
		_curScrollPosition -= _thumbView.getTop() - nMoved;
		
		setSeekThumbPosition(nMoved);
		
		_lastScrolledPosition = _curScrollPosition;		
		// With no change in position the list sends no scroll event to clear the cycle flag, so it
		// is cleared here; otherwise every later drag would stay blocked.
		if(nIndex != _listView.getFirstVisiblePosition()) {
			_listView.setSelection((int)nIndex);
		}
		else {
			_isScrollingCycleActive = false;
		}
	}
	
	private void setSeekThumbPosition(int thumbPosition) {
		if(thumbPosition != _thumbView.getTop()) {
			_thumbView.layout(_thumbView.getLeft(), thumbPosition, _thumbView.getRight(), thumbPosition + _thumbView.getHeight());
			_seekThumbPosition =  thumbPosition;
		}
	}
	
	public int getSeekThumbPosition() {
		return _seekThumbPosition;
	}
		
	public void layoutSeekThumb() {
		_thumbView.layout(_thumbView.getLeft(), _seekThumbPosition, _thumbView.getRight(), _seekThumbPosition + _thumbView.getHeight());
	}
	
	//
	// Interface
	//
	public boolean onDown(MotionEvent e) {
		return false;
	}

	
	
	private class FadeAnimationListener implements Animation.AnimationListener {

		public void onAnimationStart(Animation animation) {
			if(_handler == null)
				return;
		}

		public void onAnimationEnd(Animation animation) {
			if(_handler == null)
				return;

			if(animation == _animFadeOut) {
				_handler.post(new Runnable() {
					public void run() {
						_thumbView.setVisibility(View.GONE);
						showIndexer(false);
					}
				});
			}
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	public void onLongPress(MotionEvent e) {
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		showThumbIfNecessary();
		// distanceY is the finger's movement since the last call, positive upward, so dragging
		// down lowers the pending value and moves the target top down.
		_curScrollPosition += distanceY;
		// Drags within 2 px of the last applied position only accumulate, and none apply while a
		// list scroll from the previous drag is still pending.
		boolean bDoScroll = !_isScrollingCycleActive && !(Math.abs(_curScrollPosition - _lastScrolledPosition) < 2);
		if(bDoScroll) {
			scroll();
		}
		
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
