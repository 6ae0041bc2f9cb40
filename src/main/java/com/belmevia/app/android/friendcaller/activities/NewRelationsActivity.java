/*
 * Hosts the new-relations screen in a portrait-only window without a title bar. Its select-all,
 * unselect-all and invert commands are passed on to the view's ViewContentNewRelations content,
 * and onSelectionChanged relays selection changes to the view itself.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.app.android.friendcaller.views.newrelations.ViewContentNewRelations;
import com.belmevia.app.android.friendcaller.views.newrelations.ViewNewRelations;

public class NewRelationsActivity extends OnlineSensitiveBaseActivity{

	private ViewNewRelations _view; 
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // forces portrait
		// The layout root must be a ViewNewRelations, because the selection methods below depend
		// on its content type.
		_view = (ViewNewRelations)LayoutInflater.from(this).inflate(R.layout.view_newrelations, null);
		
		
		setContentView(_view);
	}
	
	/**
	 * All three selection commands assume onCreate has already set _view and that its content is a
	 * ViewContentNewRelations. Unlike onSelectionChanged, they do not check _view for null.
	 */
	public void selectAll(){
		((ViewContentNewRelations)_view.getContent()).selectAll();
	}
	public void unselectAll(){
		((ViewContentNewRelations)_view.getContent()).unselectAll();
	}
	public void invertSelection(){
		((ViewContentNewRelations)_view.getContent()).invertSelection();
	}
	
	/**
	 * Does nothing when called before onCreate has set _view.
	 */
	public void onSelectionChanged(){
		if(_view != null){
			_view.onSelectionChanged();
		}
	}

	@Override
	public BaseView getView() {
		return _view;
	}
}
