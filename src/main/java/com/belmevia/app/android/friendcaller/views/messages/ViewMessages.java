/*
 * Messages screen frame. BaseView gets its body from createContent, which inflates
 * ViewContentMessages and keeps a reference so adapters can be forwarded to it. The header's right
 * button shows a new-message image and starts the same contact selection as the content's new-chat
 * button.
 */
package com.belmevia.app.android.friendcaller.views.messages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.support.v4.widget.CursorAdapter;
import android.util.AttributeSet;
import android.view.View;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.SelectContactActivity;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.app.android.friendcaller.views.core.BaseView;

public class ViewMessages extends BaseView {

	private ViewContentMessages _content;
	
	public ViewMessages(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Needs createContent to have run, since _content is set only there; a null adapter is dropped
	 * here.
	 */
	public void setCursorListAdapter(CursorAdapter adapter){
		if(adapter != null)
			_content.setCursorListAdapter(adapter);
	}
	
	
	@Override
	protected BaseContent createContent(Context context) {
		_content = (ViewContentMessages)View.inflate(context, R.layout.view_content_messages, null);
		return _content;
	}

	@Override
	protected void initRightButtonText(TypedArray styledAttrs){
		getHeader().getButtonRight().setImageResource(R.drawable.std_header_btn_new_msg);
	}
	
	@Override
	protected void onButtonRightClick(View v){
		Intent intent = new Intent(getContext(), SelectContactActivity.class);
		intent.putExtra("com.belmevia.app.android.friendcaller.SelectContactActivity.typeNewChat", true);
		((Activity)getContext()).startActivityForResult(intent, 3);		
	}
}
