/*
 * One row of the local invite list, showing a contact's name and email next to a checkbox image.
 * Selection is kept in the shared SelectionManager under the "localinvite" key and is indexed by
 * email address, not stored in the row. A click toggles that entry and redraws the checkbox and
 * background. A long click asks the hosting LocalInviteActivity to invert the whole selection.
 * setData stores the row's data and passes the visual binding to an optional decorator.
 */
package com.belmevia.app.android.friendcaller.views.localinvite;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.LocalInviteActivity;
import com.belmevia.app.android.friendcaller.dataprocessing.core.IDecorator;
import com.belmevia.lib.android.friendcaller.common.LocalInviteData;
import com.belmevia.lib.android.friendcaller.util.SelectionManager;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

public class LocalInviteListItem extends RelativeLayout {
	private LocalInviteData _data;
	private TextView _labelName;
	private TextView _labelEmail;
	private ImageView _imageSelected;

	public LocalInviteListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public LocalInviteData getData(){
		return _data;
	}
	
	/**
	 * The decorator does the visual binding; with a null decorator only the data is stored and the
	 * labels keep their previous text.
	 */
	public void setData(LocalInviteData data, IDecorator<LocalInviteListItem, LocalInviteData> decorator){
		_data = data;
		if (decorator != null)
			decorator.decorate(this, data);
	}
	
	
	private void syncTitle() {
		// Data must be set first; with none it asserts and leaves the labels unchanged.
		if (_data == null){
			assert (false);
		}
		else{
			String name = _data.getName();
			String email = _data.getEmail();
			// Name and email pass through toNiceString before display.
			_labelName.setText(StringExtra.toNiceString(name));
			_labelEmail.setText(StringExtra.toNiceString(email));
		}
	}

	public TextView getLabelName() {
		return _labelName;
	}

	public TextView getLabelEmail() {
		return _labelEmail;
	}
	
	/**
	 * Returns the same TextView as getLabelEmail.
	 */
	public TextView getEmailView(){
		return _labelEmail;
	}
	
	public void setCheckboxVisible(boolean visible){
		// GONE rather than INVISIBLE, so a hidden checkbox takes no layout space.
		_imageSelected.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	

	private void initChildren() {
		_labelName = (TextView) findViewById(R.id.view_content_localinvite_list_item_label_name);
		_labelEmail = (TextView) findViewById(R.id.view_content_localinvite_list_item_label_email);
		_imageSelected = (ImageView) findViewById(R.id.view_content_localinvite_list_item_checkbox_selected);
		initActionListeners();
	}

	private void initActionListeners() {
		// The whole row is the click target, so child views need no listeners of their own.
		setOnClickListener(new OnThisClickListener());
		setOnLongClickListener(new OnThisLongClickListener());
	}

	@Override
	protected void onFinishInflate() {
		initChildren();
		super.onFinishInflate();
	}

	private void toggleSelection() {
		// Selection is keyed by email, so rows with the same address would share one state;
		// ViewContentLocalInvite keeps each address only once.
		SelectionManager.instance().toogleSelection("localinvite", _data.getEmail());
		decorateSelection(_data);
	}
	
	public void decorateSelection(LocalInviteData data){
		// Example: a selected row gets the checkbox-on image and the normal list-item background;
		// an unselected row gets checkbox-off and the disabled background.
		boolean isSelected = SelectionManager.instance().isSelected("localinvite", data.getEmail()); 
		int drawable = isSelected ? R.drawable.std_checkbox_on_background_src
					: R.drawable.std_checkbox_off_background_src;		
		_imageSelected.setImageResource(drawable);
		drawable = isSelected ? R.drawable.std_listitem_background 
							  : R.drawable.std_listitem_background_disabled_src;		
		setBackgroundDrawable (getContext().getResources().getDrawable(drawable));
		
	}

	private void onThisClicked() {
		toggleSelection();
	}

	private void onThisLongClicked(){
		((LocalInviteActivity)getContext()).invertSelection();
	}
	
	private void showAlreadyFriendMessage(){
		 Toast.makeText(getContext(),
				 getContext().getString(R.string.LocalInviteAlreayFriendMessage),  Toast.LENGTH_SHORT).show();
	}

	private void showInvalidEmailMessage(){
		 Toast.makeText(getContext(),
				 getContext().getString(R.string.LocalInviteInvaidEmailMessage),  Toast.LENGTH_SHORT).show();
	}


	private class OnThisClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			onThisClicked();
		}
	}

	private class OnThisLongClickListener implements OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			onThisLongClicked();
			// Returning true consumes the long press, so no ordinary click is delivered after it.
			return true;
		}
	}


}
