/*
 * Dialog that pages through offer walls: Flurry offers shown in a ListView, and SponsorPay,
 * RadiumOne and Mdotm pages loaded into a JavaScript-enabled WebView. On creation a
 * LongBlockingTask builds the Flurry adapter, posting view changes through a Handler; its positive
 * runnable wires the listeners and, if the Flurry list is empty, starts on another provider. Prev
 * and next step _curProvider, and updateOfferProvider swaps the visible view and refreshes the
 * page label and buttons. Clicking a Flurry offer resolves its market URL in another task before
 * opening it, and dismissing the dialog logs in again with stored credentials and ends the Flurry
 * session.
 */
package com.belmevia.app.android.friendcaller.views.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.IOfferWallListener;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.OfferProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.OfferWallWebViewClient;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.flurry.FlurryOffer;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.flurry.FlurryOfferWallAdapter;
import com.belmevia.app.android.friendcaller.preferences.GlobalPrefs;
import com.belmevia.app.android.friendcaller.services.friendcallerservice.FriendCallerService;
import com.belmevia.lib.android.friendcaller.thirdparty.common.IWebViewProvider;
import com.belmevia.lib.android.friendcaller.thirdparty.fbconnect.FacebookManager;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.Flurry;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.FlurryEventType;
import com.belmevia.lib.android.friendcaller.thirdparty.mdotm.Mdotm;
import com.belmevia.lib.android.friendcaller.thirdparty.radiumone.RadiumOne;
import com.belmevia.lib.android.friendcaller.thirdparty.sponsorpay.SponsorPay;
import com.belmevia.lib.android.friendcaller.util.LOG;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.task.IRunnableWithResult;
import com.belmevia.lib.android.friendcaller.util.task.LongBlockingTask;

public class DialogOfferwall extends Dialog implements IOfferWallListener {

	private TextView 		_textStatus;
	private ListView 		_list;
	private WebView 		_webOther;
	/**
	 * Current page of the wall; starts at Flurry, is replaced by OfferProvider.create(1) when
	 * Flurry has no offers, and moves with the prev and next buttons.
	 */
	private OfferProvider   _curProvider = OfferProvider.Flurry;
	private Button			_buttonPrev;
	private Button			_buttonNext;
	private TextView		_labelPage;
	/**
	 * Bound to the looper of the thread that constructs the dialog; code running inside the tasks
	 * posts view changes through it.
	 */
	private Handler			_handler = new Handler();
	
	public DialogOfferwall(Context context) {
		super(context);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.OfferwallTitle);
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.view_dialog_flurry_offerwall,
				null);
		setContentView(view);

		initChildren();
	}

	private void initChildren() {
		_textStatus = (TextView) findViewById(R.id.view_dialog_offerwall_text_status);
		_list		= (ListView)findViewById(R.id.view_dialog_offerwall_list);
		_webOther 	= (WebView)findViewById(R.id.view_dialog_offerwall_webview_other); 
		_buttonPrev = (Button)findViewById(R.id.view_dialog_offerwall_button_prev);
		_buttonNext = (Button)findViewById(R.id.view_dialog_offerwall_button_next);
		_labelPage	= (TextView)findViewById(R.id.view_dialog_offerwall_label_page);
		
		initWebViewOther();
		
		final LongBlockingTask task = new LongBlockingTask(getContext(), new IRunnableWithResult() {
			@Override
			public boolean run() {
				// Both visibility changes and the adapter assignment are only posted, so they take
				// effect when the handler's looper runs them, not at these lines.
				setStatusVisibility(View.VISIBLE);
				FlurryOfferWallAdapter adapter = new FlurryOfferWallAdapter();
				adapter.getCount();
				setListAdapter(adapter);
				setStatusVisibility(View.GONE);
				
				showHowToGetRewardInfo();
				
				// The result is always true, so failure is never reported from here.
				return true;
			}
			

			@Override
			public int getResultCode() {
				return 0;
			}
		});
		
		task.setPositiveRunnable(new Runnable() {
			@Override
			public void run() {
				initActionListeners();
				// An adapter count of zero means Flurry returned no offers, so the Flurry page is
				// skipped and the page bar later counts one page fewer.
				final ListAdapter a = _list.getAdapter();
				final int count = a.getCount();
				if(count == 0){
					_curProvider = OfferProvider.create(1);
				}
				updateOfferProvider();
			}
		});
		
		task.setDialogDelay(1000);

		task.run();

	}
	

	private void initWebViewOther() {
		// The client receives this dialog as its IOfferWallListener.
		_webOther.setWebViewClient(new OfferWallWebViewClient(this));
		_webOther.getSettings().setJavaScriptEnabled(true);
	}

	/**
	 * Posting lets the task's code, which may not be on the view's thread, change the status text.
	 */
	private void setStatusVisibility(final int visibility){
		_handler.post(new Runnable() {
			@Override
			public void run() {
				_textStatus.setVisibility(visibility);
			}
		});
	}
	
	private void setListAdapter(final FlurryOfferWallAdapter adapter) {
		_handler.post(new Runnable() {
			@Override
			public void run() {		
				_list.setAdapter(adapter);
			}
		});
	}

	private void initActionListeners() {
		_list.setOnItemClickListener(new OnItemClickListener());
		_buttonPrev.setOnClickListener(new OnButtonPrevClickListener());
		_buttonNext.setOnClickListener(new OnButtonNextClickListener());
		
		setOnDismissListener(new OnThisDismissListener());
	}

	private void close() {
		dismiss();
	}

	private void showHowToGetRewardInfo(){
		// the reward info prompt is currently never shown
		final boolean asked = true;
		if(!asked){
			_handler.post(new Runnable() {
				@Override
				public void run() {					
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
       			    builder.setMessage(getContext().getString(R.string.DialogOfferwallHowToGetRewardInfo))
       			           .setCancelable(false)
       			           .setTitle(getContext().getString(R.string.DialogOfferwallHowToGetRewardInfoTitle))
       			           .setPositiveButton(getContext().getString(R.string.ButtonOk), new DialogInterface.OnClickListener() {
       			               public void onClick(DialogInterface dialog, int id) {
       			                    dialog.cancel();
       			               }
       			           });
       			    AlertDialog alert = builder.create();
       			    alert.show();
       			    
       			    GlobalPrefs.instance().putBoolean("key_how_to_get_reward_asked", true);
				}
			});
		}
	}
	
	/**
	 * Next is hidden on the last page and prev on the first, and invisible buttons take no clicks,
	 * so these are only reached away from the matching end.
	 */
	private void onButtonNextClicked(){
		_curProvider = _curProvider.getNextProvider();
		updateOfferProvider();
	}

	private void onButtonPrevClicked(){
		_curProvider = _curProvider.getPrevProvider();
		updateOfferProvider();
	}

	
	private void updatePageBar(){
		updatePageLabel();
		updatePageButtonStates();
	}
	/**
	 * Prev is hidden on the first shown page, which is priority 1 when the Flurry list is empty
	 * and 0 otherwise; next is hidden at the highest priority. For example, with four providers
	 * and priority 3, next is hidden; with an empty list and priority 1, prev is hidden. Any
	 * exception, such as a missing adapter, is printed and leaves the buttons as they were.
	 */
	private void updatePageButtonStates(){
		try{
			final int page = _curProvider.getPriority();
			final boolean firstPage = (_list.getAdapter().getCount() == 0 ? page == 1 : page == 0); 
			final boolean lastPage = (page == OfferProvider.getProviderCount() - 1);
			
			if (lastPage) {
				_buttonNext.setVisibility(View.INVISIBLE);
			} else {
				_buttonNext.setVisibility(View.VISIBLE);
			}

			if (firstPage) {
				_buttonPrev.setVisibility(View.INVISIBLE);
			} else {
				_buttonPrev.setVisibility(View.VISIBLE);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * The label is priority plus one over the provider count, both lowered by one when the Flurry
	 * page is skipped. With four providers and priority 2 it reads 3/4, or 2/3 when the Flurry
	 * list is empty.
	 */
	private void updatePageLabel(){
		int pageCount = OfferProvider.getProviderCount();
		int curPage = _curProvider.getPriority()+1;
		if(_list.getAdapter().getCount() == 0){
			pageCount --;
			curPage --;
		}
		final String label = curPage +"/"+pageCount;
		_labelPage.setText(label);
	}
	
	/**
	 * Nothing happens while _webOther is null. A provider missing from the switch leaves both
	 * views as they were. An exception anywhere is printed and swallowed, so a failure before
	 * updatePageBar leaves the label and buttons stale.
	 */
	private void updateOfferProvider(){
		if(_webOther != null){
			try{
				_webOther.clearView();
				
				switch(_curProvider){
					case Flurry:
						showFlurry();
						break;
						
					case SponsorPay:
						showWebViewProvider(SponsorPay.instance());
						break;
						
					case RadiumOne:
						showWebViewProvider(RadiumOne.instance());
						break;

					case Mdotm:
						showWebViewProvider(Mdotm.instance());
						break;
						
					default:
						break;
				}
				
				showLoadingTextIfNecessary();
				updatePageBar();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	

	/**
	 * For web providers the status text stays up until onOffersLoaded hides it.
	 */
	private void showLoadingTextIfNecessary(){
		if(_curProvider == OfferProvider.Flurry){
			setStatusVisibility(View.GONE);
		}else{
			setStatusVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * A null provider changes nothing; otherwise the web view replaces the list and loads the
	 * provider's URL for this context.
	 */
	private void showWebViewProvider(IWebViewProvider provider){
		if(_webOther != null){
			if(provider != null){
    			String url = provider.getUrl(getContext());
    			_webOther.setVisibility(View.VISIBLE);
    			_list.setVisibility(View.GONE);
    			LOG.d("tmp", "Loading Offer Wall: "+url);
    			_webOther.loadUrl(url);
			}
		}
	}
	
	private void showFlurry(){
		if(_webOther != null){
			_webOther.setVisibility(View.GONE);
			_list.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void show() {
		// Each time the dialog is shown, an OfferWallOpened event is logged to Flurry.
		super.show();
		Flurry.onEvent(FlurryEventType.OfferWallOpened);
	}


	@Override
	public void onOfferClicked(String url) {
		LOG.d("tmp", "Offer url: "+url);
		// From the offer list, an exception here, such as no activity handling the URL, is caught
		// by the click handler and shown as a GeneralError toast.
		Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
		getContext().startActivity(intent);
	}

	@Override
	public void onOffersLoaded() {
		LOG.d("tmp", "Offerwall loaded:\u00a0"+_curProvider.toString());
		// Hides the status text that showLoadingTextIfNecessary shows for web providers.
		setStatusVisibility(View.GONE);
	}
	
	private class OnButtonPrevClickListener implements
	View.OnClickListener {
		@Override
		public void onClick(View v) {
			onButtonPrevClicked();
		}
	}
	
	private class OnButtonNextClickListener implements
	View.OnClickListener {
		@Override
		public void onClick(View v) {
			onButtonNextClicked();
		}
	}
	private class OnItemClickListener implements
	AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapter, View view,
				int position, long id) {
			// Only FlurryOffer items react; any other item type is ignored.
			if (_list.getAdapter().getItem(position) instanceof FlurryOffer) {
				final FlurryOffer offer = (FlurryOffer) _list.getAdapter()
						.getItem(position);
				if (offer != null) {
					LongBlockingTask task = null;
					task = new LongBlockingTask(getContext(),
							new IRunnableWithResult() {
						@Override
						public int getResultCode() {
							return 0;
						}
						
						@Override
						public boolean run() {
							offer.lazyLoadMarketMarketUrl();
							return offer.isValid();
						}
					});
					task.setPositiveRunnable(new Runnable() {
						@Override
						public void run() {
							try {
								Flurry.onEvent(FlurryEventType.OfferWallClicked);
								onOfferClicked(offer.getMarketUrl());
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(getContext(),
										getContext().getString(R.string.GeneralError),
										Toast.LENGTH_SHORT).show();
							}
						}
					});
					task.setNegativeRunnable(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(
									getContext(),
									getContext().getString(
											R.string.GeneralError),
									Toast.LENGTH_SHORT).show();
						}
					});
					task.run();
				}
			}
		}
	}

	 /**
	  * Registered only in initActionListeners, so it is active only after the first task's
	  * positive runnable has run; a dismissal before that skips this login.
	  */
	 class OnThisDismissListener implements DialogInterface.OnDismissListener {
		@Override
		public void onDismiss(DialogInterface dialog) {
			LongBlockingTask task = new LongBlockingTask(getContext(),
					new IRunnableWithResult() {
						@Override
						public int getResultCode() {
							return 0;
						}

						@Override
						public boolean run() {
							// A valid Facebook session with a non-empty token logs in by token;
							// otherwise the stored email and raw password are used, but only when
							// both are non-empty. With no usable credentials the result stays -1,
							// and the result is only logged.
							int result = -1;
							
							if(FacebookManager.instance().getFacebook().isSessionValid()){
								final String token = FacebookManager.instance().getAccessToken();
								if(!StringExtra.isNullOrEmpty(token)){
									result = FriendCallerServiceMediator.instance().login(token);
								}
							}else{
								final String email = FriendCallerService.instance().getEmail();
								final String password = FriendCallerService.instance().getRawPassword();
								if(!StringExtra.isNullOrEmpty(email) && !StringExtra.isNullOrEmpty(password)){
									result = FriendCallerServiceMediator.instance().login(email, password);
								}
							}
							
							// The Flurry session is ended on every dismissal, whether or not a
							// login was attempted.
							Flurry.onEndSession(getContext());
							
							LOG.d("tmp", "Offerwall dissmissed: "+result);
							return true;
						}
					});
			task.run();
		}
	}

}
