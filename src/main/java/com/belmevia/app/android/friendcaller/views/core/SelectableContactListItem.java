/*
 * Abstract list row showing a contact's name, picture and a selection checkbox. Subclasses supply
 * the picture decorator and may override the click, long-click and selection-changed hooks. Child
 * views are found in onFinishInflate, so setData and the checkbox methods work only after
 * inflation. The selection state lives in the data item; every checkbox change writes it back,
 * refreshes the decoration and notifies.
 */
package com.belmevia.app.android.friendcaller.views.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.core.BasePictureDecorator;
import com.belmevia.lib.android.friendcaller.common.IPicturedFriend;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

public abstract class SelectableContactListItem <T extends IPicturedFriend , D extends BasePictureDecorator >extends RelativeLayout {

	private TextView _labelName;
	private ImageView _picture;
	private CheckBox _cbSelected;
	private T _data;
	/**
	 * createDecorator runs during this class's field setup, before any subclass fields are set, so
	 * an override cannot rely on its own fields.
	 */
	private D _decorator = createDecorator(); 
	
	public SelectableContactListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean refreshDecoration() {
		return _decorator.refresh();
	}

	public T getData(){
		return _data;
	}
	
	public ImageView getPictureView(){
		return _picture;
	}

	/**
	 * Refreshes the decoration by default; use the two-argument form to skip that.
	 */
	public void setData(T data) {
		setData(data, true);
	}
	
	public void setData(T data, boolean refresh) {
		
		_data = data;
		
		update(refresh);
	}
	
	
	private void update(boolean refreshDecoration) {
		
		syncTitle();
		
		if(refreshDecoration){
			refreshDecoration();
		}
	}
	
	protected abstract D createDecorator();


	private void syncTitle() {

		
		// With null data only the assert runs, and the label keeps its old text.
		if(_data == null){
			assert false;
		}
		else{
			String name = _data.getName();
			_labelName.setText(StringExtra.toNiceString(name));
		}
	}
	
	public void setSelected(boolean selected){
		_cbSelected.setChecked(selected);
	}
	
	public void setCheckboxVisible(boolean visible){
		_cbSelected.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	

	private void initChildren() {
		_picture = (ImageView) findViewById(R.id.view_selectable_contact_listitem_picture);
		_labelName = (TextView) findViewById(R.id.view_selectable_contact_listitem_label_name);
		_cbSelected = (CheckBox) findViewById(R.id.view_selectable_contact_listitem_checkbox_selected);
		
		initActionListeners();
	}
	
	private void initActionListeners(){
		setOnClickListener(new OnThisClickListener());
		setOnLongClickListener(new OnThisLongClickListener());
		_cbSelected.setOnCheckedChangeListener(new OnCheckChangedListener());
	}
	
	@Override
	protected void onFinishInflate() {
		
		initChildren();
		
		super.onFinishInflate();
	}


	/**
	 * Flips the item's state and keeps the checkbox in step with it.
	 */
	protected void toggleSelecetion() {
		boolean selected = !_data.isSelected();
		// If the checkbox differs, setChecked fires OnCheckChangedListener, which writes the data,
		// refreshes the decoration and notifies; returning avoids doing all that twice. The direct
		// path below runs only when the checkbox already shows the new state.
		if(_cbSelected.isChecked() != selected){
			_cbSelected.setChecked(selected);
			return;
		}
		_data.setSelected(selected);
		refreshDecoration();
		notiySelectionChanged();
	}


	
	private class OnThisClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			onThisClicked();
		}
		
	}

	protected void onThisClicked(){
		toggleSelecetion();
	}
	
	private class OnThisLongClickListener implements View.OnLongClickListener{

		@Override
		public boolean onLongClick(View v) {
			return onThisLongClicked();
		}
		
	}

	/**
	 * Returning true consumes every long click by default.
	 */
	protected boolean onThisLongClicked(){
		return true;
	}

	private class OnCheckChangedListener implements CompoundButton.OnCheckedChangeListener
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			
			// Also fires for programmatic changes, including setSelected and toggleSelecetion.
			_data.setSelected(isChecked);
			refreshDecoration();
			notiySelectionChanged();
		}

	}

	/**
	 * Empty hook, called after each selection change.
	 */
	protected void notiySelectionChanged() {
	}
}
