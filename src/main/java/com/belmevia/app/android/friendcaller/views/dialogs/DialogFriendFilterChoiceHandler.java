/*
 * Shows a filter-choice dialog over a friend list and turns the picked result into a change of the
 * MetaCursorWrapper filter chain. startNewDialog builds and shows the dialog, and all real work
 * happens later in its dismiss listener. That listener reads the result, clears the chain for a
 * real choice, and calls one handle method that adds a single filter or, for All, leaves the chain
 * empty. Last, it passes the dialog and result to the optional listener.
 */
package com.belmevia.app.android.friendcaller.views.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListView;

import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.cursorwrapper.MetaCursorWrapper;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.filter.FriendFilterFavorites;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.filter.FriendFilterGroups;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.filter.FriendFilterOnline;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.filter.FriendFilterRecent;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.Flurry;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.FlurryEventType;
import com.belmevia.lib.androidlog.Ln;

public class DialogFriendFilterChoiceHandler {

	/**
	 * Called after the handle method has already changed the filter chain, so the receiver sees
	 * the new chain state.
	 */
	public interface IResultListener{
		public void onResult(DialogInterface dlgInterface, DialogFriendFilterChoice.Result result);
	}

	/**
	 * Same as the full overload but with no listener, so only the filter chain is changed on
	 * dismiss.
	 */
	public static void startNewDialog(final Activity activity, final MetaCursorWrapper cursorWrapper, final ListView list){
		startNewDialog(activity, null, cursorWrapper, list);
	}
	public static void startNewDialog(final Activity activity, final IResultListener listener, final MetaCursorWrapper cursorWrapper, final ListView list){
		Ln.d("fc_tmp", "DialogFriendFilterChoiceHandler.startNewDialog: %s / %s / %s", activity, list, cursorWrapper);
		// If any required argument is null, it returns silently: no analytics event is logged and
		// no dialog is shown.
		if(activity == null || list == null || cursorWrapper == null)
			return;

		Flurry.onEvent(FlurryEventType.RichMessageDialogOpened);

		DialogFriendFilterChoice dlg = new DialogFriendFilterChoice(activity);

		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The cast holds because this listener is only set on the DialogFriendFilterChoice
				// built above. The result is read at dismiss time, not when the item is tapped.
				DialogFriendFilterChoice.Result result = ((DialogFriendFilterChoice) dialog).getResult();
				// The chain is cleared before any handler runs, so each choice replaces the
				// previous filter instead of stacking on top of it. A cancel or no choice keeps it.
				if(result != DialogFriendFilterChoice.Result.Cancel && result != DialogFriendFilterChoice.Result.None)
					cursorWrapper.clear();
				switch (result) {
				case All:
					handleAll(activity, cursorWrapper, list);
					break;
				case Favorites:
					handleFavorites(activity, cursorWrapper, list);
					break;
				case Groups:
					handleGroups(activity, cursorWrapper, list);
					break;
				case Online:
					handleOnline(activity, cursorWrapper, list);
					break;
				case Recent:
					handleRecent(activity, cursorWrapper, list);
					break;
				// Any other result leaves the chain as it was.
				default:
					break;
				}
				// The listener gets every result, Cancel and None included, and runs after the
				// chain has been updated.
				if(listener != null)
					listener.onResult(dialog, result);
			}
		});
		
		// show returns at once; the filter change happens only when the dialog is later dismissed.
		dlg.show();		
	}

	/**
	 * Clearing leaves the chain with no filters. For example, picking Favorites and later All ends
	 * with an empty chain.
	 */
	private static void handleAll(Activity activity, MetaCursorWrapper filterChain,
			final ListView list) {
		filterChain.clear();
	}

	/**
	 * Each handler adds exactly one filter. Because the chain was cleared first, picking Groups
	 * after Online leaves only FriendFilterGroups in it.
	 */
	protected static void handleGroups(Activity activity, MetaCursorWrapper filterChain,
			final ListView list) {
		filterChain.addFilter(new FriendFilterGroups());
	}

	protected static void handleOnline(Activity activity, MetaCursorWrapper filterChain,
			final ListView list) {
		filterChain.addFilter(new FriendFilterOnline());		
	}

	protected static void handleRecent(Activity activity, MetaCursorWrapper filterChain,
			final ListView list) {
		filterChain.addFilter(new FriendFilterRecent());		
	}

	protected static void handleFavorites(Activity activity, MetaCursorWrapper filterChain,
			final ListView list) {	
		filterChain.addFilter(new FriendFilterFavorites());		
	}

}
