package com.belmevia.app.android.friendcaller.views.core;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.belmevia.lib.android.friendcaller.ControlFoundation.LabeledInputControl;
import com.belmevia.lib.android.friendcaller.ControlFoundation.LabeledTextBox;

import java.util.Collection;
import java.util.HashSet;

/**
 * Base class for ViewParts which can be used as content for most Views.
 * 
 */
public abstract class BaseContent extends LinearLayout {
	
	/**
	 * Every control in this set must report isValid() for the content to count as valid. Because
	 * it is a set, adding the same control again keeps one entry.
	 */
	private final Collection<LabeledInputControl> _requiredControls = new HashSet<LabeledInputControl>();
	private boolean _isValid;

	public BaseContent(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		setLayoutParams(params);
	}

	/**
	 * Returns the hosting view of this content view. If it is part of an inflating hierarchy,
	 * e.g. if the Activity is not already launched, null is returned.
	 * @return	The {@link BaseView} which hosts this content or null if it is not yet part of it.
	 */
	public BaseView getBaseView() {
		BaseView result = null;
		ViewParent parent = super.getParent();
		
		if(parent == null) 
			return null;
		
		// Walks up the parents until it reaches a BaseView. If there is none, the loop ends on
		// null, and with assertions off the cast passes that null through.
		while(parent != null && ! (parent instanceof BaseView))
			parent = parent.getParent();
		
		assert parent != null;
		result = (BaseView)parent;
		
		return result;
	}
	
	protected final void addRequiredControl(final LabeledInputControl ctrl){
		
		
		if(ctrl == null) {
			assert false;
			return ;
		}

		_requiredControls.add(ctrl);
		// Only text boxes trigger revalidation while typing. Other required controls are checked
		// only when checkValidity runs for another reason.
		if(ctrl instanceof LabeledTextBox) {
			((LabeledTextBox)ctrl).getTextBox().addTextChangedListener(new OnRequiredTextChangedListener());
		}
		
	}

	protected void checkValidity() {
		// Validation is skipped while no BaseView hosts this content, for example during
		// inflation. onAttachedToWindow runs it again later.
		if(getBaseView() == null)
			return ;
		
		// The first invalid control decides the result. With no required controls, the content is
		// valid.
		for(final LabeledInputControl curControl : _requiredControls) {
			if(curControl.isValid() == false) {
				_isValid = false;
				this.onValidation(false);
				return ;
			}
		}
		_isValid = true;
		this.onValidation(true);
	}
	
	protected boolean isValid() {
		return _isValid;
	}
	
	protected void onValidation(boolean isValid) {
		
	}
	
	protected boolean handleMustBeOnline() {
		BaseView baseView = this.getBaseView();
		// Without a hosting BaseView, the online check reports false and the action proceeds.
		return baseView == null ? false : baseView.handleMustBeOnline();	
	}

	@Override
	protected void onAttachedToWindow() {
		checkValidity();
	}

	private class OnRequiredTextChangedListener implements TextWatcher{
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			checkValidity();
		}
	}
}
