/*
 * Turns gestures on one contact list row into actions. A fast horizontal fling, or a tap while
 * armed, drives a two-step delete. A long press opens a context menu, and scrolling hides the host
 * activity's filter box and context slider. The delete state is shared through _deleteOnNextClick
 * and _deleteTrackTimer: the first step arms it and starts a 1.5 second timer that disarms it, and
 * a second step inside that window deletes the row. Context menu choices are acted on when the
 * dialog is dismissed.
 */
package com.belmevia.app.android.friendcaller.views.contacts;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.BaseActivity;
import com.belmevia.app.android.friendcaller.activities.ContactsActivity;
import com.belmevia.app.android.friendcaller.app.ConnectionGuard;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.ContactExtraContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.app.android.friendcaller.services.notifier.Notifier;
import com.belmevia.app.android.friendcaller.views.contacts.headerhandlers.HeaderHandlerDelete;
import com.belmevia.app.android.friendcaller.views.dialogs.DialogContactListContext;
import com.belmevia.lib.androidlog.Ln;

import java.util.EnumSet;
import java.util.Timer;
import java.util.TimerTask;

public class ContactsListItemGestureListener implements GestureDetector.OnGestureListener {
	private ColorStateList _colors;
    /**
     * Disarms a pending delete when it fires; a new Timer is created on each arming step and
     * cancelled on confirmation or reset.
     */
    private Timer _deleteTrackTimer;
    /**
     * True from the first delete step until the second step or the timeout, and while true
     * onSingleTapUp confirms the delete instead of calling onClicked.
     */
    private boolean _deleteOnNextClick = false;
    private final ContactsListItem _parent;
	public ContactsListItemGestureListener(ContactsListItem parent) {
		_parent = parent;
	}

    /**
     * Called twice within 1500 ms it deletes: the first call arms, the second cancels the timer
     * and deletes. The finally block disarms even when deleteItem throws, so the row is never left
     * armed.
     */
    public void nextDeleteStep() {
        if (_deleteOnNextClick) {
            _deleteTrackTimer.cancel();
            try {
                _parent.deleteItem();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                _parent.setDeletePreconditionSatisfied(false);
                _deleteOnNextClick = false;
            }
        } else {
            Toast toast = Toast.makeText(_parent.getContext(), _parent.getResources().getString(R.string.ContactsDeletePressAgain), Toast.LENGTH_SHORT);
            toast.show();
            Notifier.instance().vibrate(_parent.getContext(), 20);
            _deleteOnNextClick = true;
            // Kept in a final local so the task cancels its own Timer thread even if
            // _deleteTrackTimer has been replaced meanwhile.
            final Timer timer = new Timer();
            _deleteTrackTimer = timer;
            _parent.setDeletePreconditionSatisfied(true);

            _deleteTrackTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // Runs on the Timer's background thread, not the UI thread; cancel also ends
                    // that thread.
                    timer.cancel();
                    _deleteOnNextClick = false;
                    _parent.setDeletePreconditionSatisfied(false);
                }
            }, 1500);
        }
    }



	/**
	 * The null check is needed because the timer exists only after a delete step has armed it
	 * once.
	 */
	public void reset() {
		if (_deleteTrackTimer != null) {
			_deleteTrackTimer.cancel();
		}
		_parent.setDeletePreconditionSatisfied(false);
		_deleteOnNextClick = false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Math.abs makes a fling either left or right count, at over 600 pixels per second. Only
		// deletable rows qualify, and only when ConnectionGuard.handleMustBeOnline returns false.
		if(_parent.isDeleteable() && Math.abs(velocityX) > 600 && !ConnectionGuard.handleMustBeOnline(_parent.getContext())) {
            nextDeleteStep();
		}
		return false;
	}
	
	private void showContextDialog() {
		// A set FLAG_DISABLE_LONG_CLICK bit suppresses the menu entirely. Local contacts get only
		// ViewProfile and Filter, while other contacts also get ToggleFavorites and DeleteModus.
		if((_parent.getFlags() & ContactsListItem.FLAG_DISABLE_LONG_CLICK) == 0) {
			EnumSet<DialogContactListContext.Result> items = null;
			if(_parent.getData().isLocal()) {
			 items = EnumSet.of(DialogContactListContext.Result.ViewProfile, DialogContactListContext.Result.Filter);
			} else {
			 items = EnumSet.of(DialogContactListContext.Result.ViewProfile, DialogContactListContext.Result.Filter, DialogContactListContext.Result.ToggleFavorites, DialogContactListContext.Result.DeleteModus);
			}
			DialogContactListContext dialog = new DialogContactListContext(_parent.getContext(), items);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					// The choice is read only after the dialog closes and is then routed to the
					// matching handler below.
					DialogContactListContext.Result result = ((DialogContactListContext)dialog).getResult();
					switch (result) {
					case ViewProfile:
						onViewContact();
						break;
					case Filter:
						onFilter();
						break;
					case ToggleFavorites:
						onToggleFavorites();
						break;
					case DeleteModus:
						onDeleteModus();
						break;
					default:
						assert(false);
						break;
					}
				}
			});
			dialog.show();			
		}
	}
	
	private void onToggleFavorites() {
		String id = _parent.getData().getId(); 
		// The current favorite state is read first and the inverse is written, so each call flips
		// it.
		boolean curValue = Providers.getContactExtraProvider().isFavorite(id);
		ContentValues cv = ContactExtraContentProvider.toFavoriteContentValues(_parent.getData().getId(), !curValue);
		ContactExtraContentProvider.insert(_parent.getContext(), cv, true);
	}
	
	/**
	 * Casts the context to ContactsActivity, so this throws ClassCastException for any other host.
	 */
	private void onDeleteModus() {
		((ContactsActivity)_parent.getContext()).setHeaderHandler(new HeaderHandlerDelete());
	
	}

	private void onFilter() {
		((BaseActivity)_parent.getContext()).getView().showFilterBox(true);
	}

	private void onViewContact() {
		if(_parent != null) {		
			_parent.defaultAction();
		}
	}

	@Override
	public void onLongPress(MotionEvent e) {
		Ln.d("fc_tmp", "+ + + onLongPress()");
		showContextDialog();
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// Hosts that are not a BaseActivity are skipped rather than cast.
		if(_parent.getContext() instanceof BaseActivity) {
			BaseActivity parent = (BaseActivity)_parent.getContext();
			parent.showFilterBox(false);
			parent.showContextSlider(false);
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		Ln.d("fc_tmp", "+ + + onShowPress()");
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Ln.d("fc_tmp", "+ + + onSingleTapUp()");
        // While a delete is armed, a tap confirms it instead of opening the contact.
        if (_deleteOnNextClick) {
            nextDeleteStep();
        } else {
            if(_parent.getContext() instanceof BaseActivity) {
                BaseActivity parent = (BaseActivity)_parent.getContext();
                parent.showFilterBox(false);
            }

            _parent.onClicked();
        }
		return false;
	}


}
