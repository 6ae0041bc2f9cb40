/*
 * A list row for one friend who can be picked for an invite. After inflation it binds its three
 * child views and makes the whole row clickable. A tap toggles the contact's user id in the shared
 * "facebook_invite" selection, then repaints the row background and checkbox from that selection.
 * The selected state is never stored in the view; it is read from SelectionManager each time, so a
 * change made elsewhere shows only after updateSelectedState is called. The picture comes from a
 * resource id or from a remote bitmap, and _pictureUrl remembers which url is shown so a repeat
 * callback for it is skipped.
 */
package com.belmevia.app.android.friendcaller.views.facebookinvite;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.lib.android.friendcaller.common.ContactData;
import com.belmevia.lib.android.friendcaller.util.SelectionManager;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.storage.BitmapManager;
import com.belmevia.lib.androidlog.Ln;

public class FacebookInviteListItem extends RelativeLayout implements BitmapManager.IBitmapListener{
    /**
     * Created with the view, so picture updates posted from onRemoteBitmapLoaded run on the thread
     * that built this view.
     */
    private final Handler _handler = new Handler();

    private TextView _labelName;
    private ImageView _picture;
    private ImageView _imageSelected;
    private ContactData _data;
    /**
     * Url of the remote bitmap now shown; setPicture resets it to null.
     */
    private String _pictureUrl;


    public FacebookInviteListItem(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onFinishInflate() {
    	super.onFinishInflate();
    	// Children exist only once inflation has finished, so they are looked up here rather than
    	// in the constructor.
    	initChildren();
    }
    
	private void initChildren() {
		_picture = (ImageView) findViewById(R.id.view_facebook_invite_listitem_picture);
		_labelName = (TextView) findViewById(R.id.view_facebook_invite_listitem_label_name);
		_imageSelected = (ImageView) findViewById(R.id.view_facebook_invite_listitem_checkbox_selected);
		
		initActionListeners();
	}

	private void initActionListeners(){
		setOnClickListener(new OnClickListener() {
    		public void onClick(View v){
    			onThisClicked();
    		}
    	});
	}
	
	/**
	 * Only stores the contact; the caller must call updateSelectedState to repaint the row for it.
	 */
	public void setData(ContactData data){
		this._data = data;
	}

	public TextView getNameView(){
		return _labelName;
	}
	
	public ImageView getPictureView(){
		return _picture;
	}
	
	public ImageView getCheckboxView(){
		return _imageSelected;
	}
	
	protected void onThisClicked(){
		if(_data!=null){
			// Toggles first and repaints after, so the drawables match the new state; with no data
			// bound, a click does nothing.
			SelectionManager.instance().toogleSelection("facebook_invite", _data.userid);
			updateSelectedState();
		}
	}
	
	public void updateSelectedState(){
		final boolean isSelected = isSelected();		
		// Selected rows get the normal background and unselected rows get the disabled one.
		final int mainBackground = isSelected	
									? R.drawable.std_listitem_background_normal_src 
									: R.drawable.std_listitem_background_disabled_src;

		final int checkboxBackground = isSelected
				? R.drawable.std_checkbox_on_background_src
				: R.drawable.std_checkbox_off_background_src;

		setBackgroundResource(mainBackground);
		_imageSelected.setImageResource(checkboxBackground);
	}

	@Override
	public boolean isSelected(){
		// Overrides View.isSelected so the answer comes from the shared selection and not from the
		// view's own flag; no data means not selected.
		return _data==null 	
				? false
				: SelectionManager.instance().isSelected("facebook_invite", _data.userid);
	}

	public void setPicture(final int picId) {
    	// An id of 0 clears the image instead of loading a resource.
    	if(picId==0)
    		getPictureView().setImageDrawable(null);
    	else
    		getPictureView().setImageResource(picId);
    	
    	// Clearing the url means a later remote bitmap is applied even if its url matches the one
    	// shown before.
    	this._pictureUrl = null;
    }

	@Override
	public void onRemoteBitmapLoaded(final Bitmap bitmap, final String url) {
		// If the same url arrives twice in a row, the second call only logs and leaves the image
		// alone.
		if(StringExtra.isEqual(_pictureUrl, url)){
			Ln.d("fc_tmp"," --- no need to update picture - ", url);
		}
		else{
			_handler.post(new Runnable() {
				
				@Override
				public void run() {
					getPictureView().setImageBitmap(bitmap);
					// The url is recorded only when the posted runnable runs, so two callbacks for
					// one url before that point both post an update.
					_pictureUrl = url;
					
				}
			});
		}
	}
}
