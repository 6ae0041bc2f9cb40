/*
 * Runs the check on a new thread. validate returns an Idle result at once; the background run then
 * stores the real result, and a Handler hands it to the listener on the thread whose Looper the
 * Handler was bound to, which is the thread that created the validator. Subclasses supply
 * asyncValidate.
 */
package com.belmevia.lib.android.friendcaller.inputvalidation;

import android.os.Handler;
import android.os.Message;

public abstract class BaseAsyncValidator extends BaseValidator implements Runnable {
	
	private ValidationResult _asyncResult;
	
	private Object[] _data;
	
	private Handler _asyncValidatedHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			_listener.onValidated(BaseAsyncValidator.this, _asyncResult);
		}
	};
	
	private IValidationListener _listener;
	
	public BaseAsyncValidator(IValidationListener listener){
		_listener = listener;		
	}
	
	public BaseAsyncValidator(String invalidHint, IValidationListener listener){
		super(invalidHint);
		_listener = listener;
	}
	
	@Override
	protected final ValidationResultType isValid(Object... data) {
		_data = data;
		Thread t = new Thread(this);
		t.start();
		return ValidationResultType.Idle;
	}

	@Override
	public synchronized void run() {
		boolean isValid = asyncValidate(_data);
		// The hint is read after asyncValidate, so a hint set inside it is the one reported.
		_asyncResult = new ValidationResult(isValid, getInvalidHint());
		_asyncValidatedHandler.sendEmptyMessage(0);							
	}
	
	protected abstract boolean asyncValidate(Object... data);

}
