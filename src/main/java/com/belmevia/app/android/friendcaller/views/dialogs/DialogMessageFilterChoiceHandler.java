/*
 * Opens the message filter dialog for a ViewBoard and, when the dialog is dismissed, turns the
 * chosen Result into a filter change on that board, then forwards the result to an optional
 * listener. startNewDialog rejects any null argument, records an analytics event, attaches the
 * dismiss listener and shows the dialog. Every handleX method except handleAll sets one
 * ChatContentProvider flag through setFilterMask. handleAll clears the text query and sets mask 0.
 */
package com.belmevia.app.android.friendcaller.views.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListView;

import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.ChatContentProvider;
import com.belmevia.app.android.friendcaller.views.board.ViewBoard;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.Flurry;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.FlurryEventType;
import com.belmevia.lib.androidlog.Ln;

public class DialogMessageFilterChoiceHandler {
	
	 /**
	  * The callback fires after the board filter has been changed and receives every result,
	  * including None and Cancel.
	  */
	 public interface IResultListener {
		 public void onResult(DialogInterface dlg, DialogMessageFilterChoice.Result result);
	 };
	 
	 /**
	  * Same as the four-argument form, with no listener.
	  */
	 public static void startNewDialog(final Activity context, final ViewBoard view, final ListView list) {
		 startNewDialog(context, null, view, list);
	 }

	 
	 public static void startNewDialog(final Activity activity, final IResultListener listener, final ViewBoard view, final ListView list) {
		 
		 // Logging happens before the null checks, so calls that are rejected below are logged
		 // too.
		 Ln.d("fc_tmp", "DialogMessagFilterChoiceHandler.startNewDialog: %s / %s / %s", activity, list, view);
		 
		 // A null activity, list or view returns silently, with no analytics event and no dialog.
		 if(activity == null)
			 return;
		 
		 if(list == null)
			 return;
		 
		 if(view == null)
			 return;
		 
		 Flurry.onEvent(FlurryEventType.RichMessageDialogOpened);
		 
		 DialogMessageFilterChoice dlg = new DialogMessageFilterChoice(activity);
		 // The choice is applied on dismiss rather than on item click, so the result is read from
		 // the dialog after it closes.
		 dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			 @Override
			 public void onDismiss(DialogInterface dialog) {
				 // The cast holds because this listener is only attached to a
				 // DialogMessageFilterChoice.
				 DialogMessageFilterChoice.Result result = ((DialogMessageFilterChoice) dialog).getResult();
				 
				 // None and Cancel have no case, so they leave the board filter unchanged. The
				 // listener below is still called for them.
				 switch(result) {
				 case All:
					 handleAll(activity, view, list);
					 break;
					 
				 case Images:
					 handleImages(activity, view, list);
					break;
					
				 case Videos:
					 handleVideos(activity, view, list);
					break;
					
				 case Locations:
					 handleLocations(activity, view, list);
					break;
					
				 case Audio:
					 handleAudio(activity, view, list);
					break;
					
				 case Calls:
					 handleCalls(activity, view, list);
					break;
					
				 case Missed:
					 handleMissed(activity, view, list);
					break;
				}
				 
				 // Runs after the switch, so a listener sees the board with the new filter already
				 // applied.
				 if(listener != null)
					 listener.onResult(dialog, result);
			 }
		 });
		
		 dlg.show();
	 }

	 private static void handleImages(final Activity activity, final ViewBoard ctrl, final ListView list) {
		 ctrl.setFilterMask(ChatContentProvider.FLAG_FILTER_IMAGES, true);
	 }

	 private static void handleVideos(final Activity activity, final ViewBoard ctrl, final ListView list) {
		 ctrl.setFilterMask(ChatContentProvider.FLAG_FILTER_VIDEOS, true);
	 }
	 
	 private static void handleAudio(final Activity activity, final ViewBoard ctrl, final ListView list) {
		 ctrl.setFilterMask(ChatContentProvider.FLAG_FILTER_AUDIO, true);
	 }
	 
	 private static void handleLocations(final Activity activity, final ViewBoard ctrl, final ListView list) {
		 ctrl.setFilterMask(ChatContentProvider.FLAG_FILTER_LOCATIONS, true);
	 }
	 
	 /**
	  * The text query is cleared first, then the mask is set to 0 so no type flag bit stays set.
	  */
	 private static void handleAll(final Activity activity, final ViewBoard ctrl, final ListView list) {
		 ctrl.clearFilterQuery(false);
		 ctrl.setFilterMask(0, true);
	 }
	 
	 private static void handleCalls(final Activity activity, final ViewBoard ctrl, final ListView list) {
		 ctrl.setFilterMask(ChatContentProvider.FLAG_FILTER_CALLS, true);
	 }
	 
	 private static void handleMissed(final Activity activity, final ViewBoard ctrl, final ListView list) {
		 ctrl.setFilterMask(ChatContentProvider.FLAG_FILTER_MISSED, true);
	 }

}
