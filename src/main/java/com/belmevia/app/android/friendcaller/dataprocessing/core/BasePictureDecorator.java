/*
 * Shows an item's picture in a subclass-supplied ImageView. It chooses a local bitmap, a default
 * resource or a cached remote bitmap, or else starts an asynchronous fetch through BitmapCache.
 * The fetch reports back through onThreadFinished, which accepts only the most recently requested
 * URL. View changes are posted through a Handler bound to the thread that created the decorator.
 * Subclasses provide the view, the current item and refresh().
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.belmevia.lib.android.friendcaller.common.IPicturedItem;
import com.belmevia.lib.android.friendcaller.util.ConnectivityHandler;
import com.belmevia.lib.android.friendcaller.util.IThreadFinishedListener;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.runnables.SetVisibilityRunnable;
import com.belmevia.lib.android.friendcaller.util.storage.BitmapCache;

public abstract class BasePictureDecorator implements IPictureDecorator, IThreadFinishedListener {
	
	private class RefreshRunnable implements Runnable {
		@Override
		public void run() {
			refresh();
		}
	}
	
	private final Handler _handler = new Handler();
	/**
	 * Latest URL handed to the fetch; replies for any other URL are ignored, so a slow earlier
	 * fetch cannot replace a newer picture.
	 */
	private String _requestedPictureUrl = "";
	private String _imageUrl = null;
	
	private Integer _imageRef = null;
	
	@Override
	public boolean decoratePicture(Context context, IPicturedItem pictured) {
		return decoratePicture(context, pictured, false);
	}
	
	/**
	 * Offline, or without an item or view, nothing changes and the result is false. The result is
	 * true when a local, default or cached picture was shown. It is false while a fetch runs, with
	 * the default shown meanwhile, and when the URL is known invalid, which leaves the view
	 * hidden.
	 */
	public boolean decoratePicture(Context context, IPicturedItem pictured, boolean large) {
		boolean result = false;
		if(pictured != null && getPictureView() != null  && ConnectivityHandler.instance().isConnected()) {
			hidePicture();

			if(pictured.getLocalPicture() != null) {
				this.setPicture(pictured.getLocalPicture(), null);
				result = true;
			}
			else {
				if(!pictured.hasPicture()) 
					result = setDefaultPicture(context, pictured);
				else {
					String url = null;
					url = pictured.getPictureUrl(large);
					// Falls back to the other size, so a request for large uses the small URL when
					// the large one is null.
					if(url == null)
						url = pictured.getPictureUrl(!large);
					
					if(!StringExtra.isNullOrEmpty(url)) {
						_requestedPictureUrl = url;

						if(!BitmapCache.instance().getInvalidUris().contains(url)) {					
							Bitmap b = BitmapCache.instance().getCachedRemoteBitmap(url);
							if(b != null) {
								getPictureView().setImageBitmap(b);
								getPictureView().setVisibility(View.VISIBLE);
								pictured.setLastPictureLoadFailed(false);
								result = true;
							}
							else {
								setDefaultPicture(context, pictured);
								BitmapCache.instance().getRemoteBitmap(url, this);
								// Stays marked failed until a later call finds the bitmap in the
								// cache.
								pictured.setLastPictureLoadFailed(true);
							}
						}
					}
				}
			}
		}
		return result;		
	}

	private void setPicture(Bitmap b, final String url) {
		getPictureView().setImageBitmap(b);
		getPictureView().setVisibility(View.VISIBLE);
		_imageUrl = url;		
	}
	
	public void setPicture(Context context, int resId) {
		// Resource id 0 means no picture and hides the view.
		if(resId == 0)
			hidePicture();
		else {
			_imageRef = resId;
			Drawable d = context.getResources().getDrawable(resId);
			getPictureView().setImageDrawable(d);
			getPictureView().setVisibility(View.VISIBLE);			
		}
	}
	
	public void hidePicture() {
		// INVISIBLE keeps the view's layout space, unlike GONE.
		getPictureView().setVisibility(View.INVISIBLE);
	}

	private boolean setDefaultPicture(Context context, IPicturedItem pictured) {
		if(pictured == null)
			return false;
		
		int pictureRef = pictured.getDefaultPictureRef();
		setPicture(context, pictureRef);
		return true;

	}
	
	@Override
	public abstract ImageView getPictureView();
	
	public abstract boolean refresh();
	
	public abstract IPicturedItem getPicturedItem();
	
	@Override
	public void onThreadFinished(final Thread thread) {
		BitmapCache.GetRemoteBitmapThread bmThread = (BitmapCache.GetRemoteBitmapThread)thread;
		final String url = bmThread.getUrl();
		final IPicturedItem pictured = this.getPicturedItem();
		String type = null;

		if(pictured != null) {
			final String smallPictureUrl = pictured.getSmallPictureUrl();
			final String largePictureUrl = pictured.getLargePictureUrl();
			
			// type holds the matched URL itself, later stored as _imageUrl. A URL matching neither
			// size means the item changed, so a refresh is posted instead.
			if(StringExtra.isEqual(url, smallPictureUrl))
				type = smallPictureUrl;
			else if(StringExtra.isEqual(url, largePictureUrl))
				type = largePictureUrl;
			else {
				_handler.post(new Runnable() {	
					@Override
					public void run() {
						refresh();
					}
				});
				return;
			}
			
			// Only the latest requested URL is applied, and a null bitmap hides the view.
			if(!StringExtra.isNullOrEmpty(url)
			&& !StringExtra.isNullOrEmpty(_requestedPictureUrl) 
			&& url.equals(_requestedPictureUrl)) {
				
				final Bitmap b = bmThread.getBitmap();
				if(b == null) {					
					_handler.post(new SetVisibilityRunnable(getPictureView(), View.INVISIBLE));
				}
				else {
					final String imageUrl = type;
					_handler.post(new Runnable() {	
						@Override
						public void run() {
							setPicture(b, imageUrl);
						}
					});
				}
			}
		}
	}
}
