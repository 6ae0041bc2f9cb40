/*
 * Common base for the app's activities. On create it subscribes to the app's exit provider, hides
 * the title, loads extra data passed by UUID key through GlobalStorage and registers for the
 * finish-all broadcast, so an exit notification or closeAllActivities finishes every live
 * instance. On resume it records itself as the top activity, moves the one shared background-task
 * slider into its content and marks its class visible in VisibilityManager. It also owns an
 * optional context slider and custom Back and Search key handling, which subclasses switch on
 * through the ignore methods. Subclasses supply their layout through getView, which is null by
 * default.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.RelativeLayout;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.app.VisibilityManager;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.views.backgroundtasks.BackgroundTaskSlider;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.app.android.friendcaller.views.core.FilterableView;
import com.belmevia.app.android.friendcaller.views.sliders.ContextSlider;
import com.belmevia.lib.android.friendcaller.ControlFoundation.IDataChangedListener;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.FilterQueries;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.FilterQueryType;
import com.belmevia.lib.android.friendcaller.util.extra.WakeLockExtra;
import com.belmevia.lib.android.friendcaller.util.storage.GlobalStorage;
import com.belmevia.lib.androidlog.Ln;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.UUID;

@SuppressWarnings("deprecation")
public class BaseActivity extends FragmentActivity {

    public static final String FINISH_ALL_ACTIVITIES_ACTION = "com.belmevia.app.android.friendcaller.FINISH_ALL_ACTIVITIES_ACTION";

    /**
     * Built once when the class loads and shared by every receiver registration; it matches only
     * FINISH_ALL_ACTIVITIES_ACTION.
     */
    public static final IntentFilter INTENT_FILTER = createIntentFilter();

    private final BaseActivityReceiver _baseActivityReceiver = new BaseActivityReceiver();

    /**
     * Set when a Back key-down finds nothing to close, so the matching key-up runs
     * handleBackPressed; any other key-down clears it.
     */
    private boolean _isTrackingBackButton = false;

    /**
     * Weak, so the static field does not keep a finished activity in memory; it is set on each
     * resume and not cleared on pause.
     */
    private static WeakReference<BaseActivity> __topActivity;

    private ContextSlider _contextSlider;

    /**
     * Filled by initExtraData from the launching intent; both fields stay null when the intent
     * carries no usable key.
     */
    private Object _extraData;
    private UUID _extraDataKey;

    /**
     * One slider is shared by all activities. It is inflated with the application context, and
     * addSlider moves it between activities.
     */
    private static BackgroundTaskSlider __backgroundTaskSlider;

    /**
     * Finishes this activity only when the exit provider reports true; null and false are ignored.
     */
    @SuppressWarnings("unused")
    private final IDataChangedListener<Boolean> _exitListener = new IDataChangedListener<Boolean>() {
        @Override
        public void onDataChanged(Boolean data) {
            if (data != null && data) {
                try {
                    Ln.d("fc_tmp", "onExit(): %s" + BaseActivity.this);
                    BaseActivity.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };


    private static IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(FINISH_ALL_ACTIVITIES_ACTION);
        return filter;
    }

    public class BaseActivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Ln.d("fc_wifi", "BaseActivityReceiver: %s", intent.getAction());
                // Only the finish-all action acts. Every BaseActivity registers this receiver in
                // onCreate, so one broadcast finishes each instance not yet destroyed.
                if (intent.getAction().equals(FINISH_ALL_ACTIVITIES_ACTION)) {
                    WakeLockExtra.instance().acquirePartial(30 * 1000);
                    BaseActivity.this.finish();
                    WakeLockExtra.instance().releasePartial();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void registerBaseActivityReceiver() {
        registerReceiver(_baseActivityReceiver, INTENT_FILTER);
    }

    /**
     * Paired with the registration in onCreate. unregisterReceiver throws IllegalArgumentException
     * for a receiver that is not registered, and onDestroy catches that.
     */
    protected void unRegisterBaseActivityReceiver() {
        unregisterReceiver(_baseActivityReceiver);
    }

    /**
     * Reaches every activity whose receiver is still registered, so each one finishes itself.
     */
    public static void closeAllActivities(Context context) {
        context.sendBroadcast(new Intent(FINISH_ALL_ACTIVITIES_ACTION));
    }

    /**
     * Inflated lazily on the first call, with the application context so the shared view
     * references no single activity; later calls return the same instance.
     */
    private static BackgroundTaskSlider getBackgroundTaskSlider(Context context) {
        if(__backgroundTaskSlider == null) {
            __backgroundTaskSlider = (BackgroundTaskSlider) LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.backgroundtask_slider, null);
            __backgroundTaskSlider.setVisibility(View.VISIBLE);
        }
        return __backgroundTaskSlider;
    }

    private static boolean _isBackgroundTasksToggledOn = false;
    
    /**
     * _isBackgroundTasksToggledOn records the last toggled state, not the state set through
     * showBackgroundTasks, so the two can disagree. Returns false while no slider exists.
     */
    public static boolean toggleBackgroundTasks() {
        synchronized (BaseActivity.class) {
            if(__backgroundTaskSlider != null && __backgroundTaskSlider.getSlider() != null) {
                // Starting from false, the first toggle shows the slider and returns true, and the
                // second hides it and returns false.
                _isBackgroundTasksToggledOn = !_isBackgroundTasksToggledOn;
                showBackgroundTasks(_isBackgroundTasksToggledOn);
                return _isBackgroundTasksToggledOn;
            }
            return false;
        }
    }
    
    /**
     * Returns false before any activity has resumed and created the shared slider, or while its
     * inner slider is null.
     */
    public static boolean showBackgroundTasks(boolean show) {
        synchronized (BaseActivity.class) {
            if(__backgroundTaskSlider != null && __backgroundTaskSlider.getSlider() != null) {
                __backgroundTaskSlider.showSlider(show);
                return true;
            }
            return false;
        }
    }

    /**
     * Null before any resume or after the referenced activity has been collected; the result may
     * also be an activity that is already paused.
     */
    public static BaseActivity getTopActivity() {
        return __topActivity == null ? null : __topActivity.get();
    }

    /**
     * A view can have only one parent, and addView throws IllegalStateException for a view that
     * already has one. The shared slider is therefore detached from the previous activity's
     * content before it is added here.
     */
    private void addSlider(BackgroundTaskSlider slider) {
        removeSlider(slider);
        addContentView(slider, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    @SuppressWarnings("unused")
    private void removeSlider(BackgroundTaskSlider slider) {
        if (slider.getParent() != null && slider.getParent() instanceof ViewGroup) {
            ((ViewGroup) slider.getParent()).removeView(slider);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FriendCallerApp.getExitProvider().addDataChangedListener(_exitListener, false);
        // Must run before any setContentView, so subclasses call super.onCreate before setting
        // their content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        initExtraData();

        registerBaseActivityReceiver();

    }

    /**
     * Inflates a new slider with the activity context on each call and fills it with the given
     * layout resource.
     */
    protected ContextSlider createContextSlider(int contentResource) {
        ContextSlider result = (ContextSlider) LayoutInflater.from(this).inflate(R.layout.slider_context, null);
        result.setSliderContent(contentResource);
        result.setVisibility(View.VISIBLE);

        return result;
    }

    /**
     * The previous slider is only closed and stays in the content. The new one is added
     * full-screen on top and becomes the slider that Back and showContextSlider act on.
     */
    public void activateContextSlider(int contentResource) {
        if (_contextSlider != null) {
            _contextSlider.showSlider(false, false);
        }

        _contextSlider = createContextSlider(contentResource);

        if (_contextSlider != null) {
            addContentView(_contextSlider, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

    }

    @Override
    protected void onResume() {
        Ln.d("fc_tmp", "BaseActivity.onResume() - Service available: %b / %s", FriendCallerServiceMediator.instance().isConnected(), FriendCallerServiceMediator.instance().isServiceRunning(this));
    	
        // Set before the rest of the resume work, so getTopActivity already returns this activity
        // while it resumes.
        __topActivity = new WeakReference<BaseActivity>(this);
        
        super.onResume();
        // Takes the shared slider from whichever activity showed it last and places it in this one
        // on every resume.
        addSlider(getBackgroundTaskSlider(this));
        
        // Every resume starts with the context slider closed.
        showContextSlider(false);

        VisibilityManager.instance().setVisible(this.getClass(), true);

    }

    @Override
    protected void onPause() {
        super.onPause();

        showFilterBox(false);

        // Clears the visible class that onResume set.
        VisibilityManager.instance().setVisible(null, false);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // When the view is filterable, the stored query for its filter type is reset to the empty
        // string once the activity is no longer visible.
        BaseView view = getView();
        if(view != null && view instanceof FilterableView) {
            FilterQueryType type = ((FilterableView)view).getFilterQueryType();
            FilterQueries.instance().put(type, "");
        }
    }
    
    
    

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also detaches drawable callbacks across the view tree so drawables no longer reference
        // the destroyed views; any exception is printed, not thrown.
        try {
            unRegisterBaseActivityReceiver();
            unbindDrawables(getView());
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recurses into the children before removeAllViews, because getChildCount is zero once the
     * children are removed; null does nothing.
     */
    private void unbindDrawables(View view) {
        if (view != null) {

            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                try {

                    ((ViewGroup) view).removeAllViews();
                } catch (Throwable mayHappen) {
                    // AdapterViews, ListViews and potentially other ViewGroups don't
                    // support the removeAllViews operation
                }
            }
        }
    }

    public synchronized void showContextSlider(boolean show) {
        if (_contextSlider != null) {
            _contextSlider.showSlider(show);
        }
    }

    public ContextSlider getContextSlider() {
        return _contextSlider;
    }

    /**
     * Rebuilds the GlobalStorage key from two longs in the intent extras. A missing long reads as
     * 0, and if either half is 0 no key is set. The value sits behind a SoftReference, so
     * _extraData stays null when the entry is missing or has been cleared.
     */
    private void initExtraData() {
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            long most = extras.getLong("com.belmevia.app.android.friendcaller.dataMostSigBits");
            long least = extras.getLong("com.belmevia.app.android.friendcaller.dataLeastSigBits");

            if (most != 0 && least != 0) {
                _extraDataKey = new UUID(most, least);
                SoftReference<Object> value = GlobalStorage.get(_extraDataKey);

                if (value != null) {
                    _extraData = value.get();
                }
            }
        }

    }

    public Object getExtraData() {
        return _extraData == null ? null : _extraData;
    }

    public UUID getExtraDataKey() {
        return _extraDataKey;
    }

    /**
     * Subclasses return false to have onKeyDown and onKeyUp handle Back; by default Back goes to
     * the framework.
     */
    protected boolean ignoreBackPressedHandling() {
        return true;
    }

    /**
     * Subclasses return false to have the Search key call onSearchPressed.
     */
    protected boolean ignoreSearchPressedHandling() {
        return true;
    }

    protected void resetBackPressedTrack() {
        _isTrackingBackButton = false;
    }

    /**
     * Checks the slider again at key-up and closes it if open; otherwise calls
     * onBackButtonPressed.
     */
    private void handleBackPressed() {
        if (_contextSlider != null && _contextSlider.isOpen()) {
            _contextSlider.showSlider(false);
        } else {
            onBackButtonPressed();
        }
    }

	/**
	 * Does nothing by default; AddGroupActivity overrides it to finish.
	 */
	protected void onBackButtonPressed() {
    }

    protected void onSearchPressed() {
        showFilterBox(true);
    }

    public void hideFilterKeyboard() {
        BaseView baseView = getView();
        if (baseView != null) {
            baseView.hideFilterKeyboard();
        }
    }

    public void showFilterBox(boolean value) {
        BaseView baseView = getView();
        if (baseView != null) {
            baseView.showFilterBox(value);
        }
    }

    private boolean isFilterBoxVisible() {
        BaseView baseView = getView();

        return baseView == null ? false : baseView.isFilterBoxVisible();
    }

    /**
     * Subclasses return false so that Back skips the filter box and goes on to key-up tracking
     * while the box stays open.
     */
    protected boolean getHideFilterOnBackPressed() {
        return true;
    }

    /**
     * A handled, non-repeated Back key-down is consumed: it closes an open context slider, else a
     * visible filter box, else it starts tracking for key-up. For example, with the filter box
     * open and no slider, the first Back hides the box, and the next press and release reaches
     * onBackButtonPressed. Any other key, or a repeated or ignored Back, clears tracking, may
     * trigger search handling and goes to the framework.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bReturn = true;

        if (!ignoreBackPressedHandling() && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (_contextSlider != null && _contextSlider.isOpen()) {
                _contextSlider.showSlider(false);
            } else if (isFilterBoxVisible() && getHideFilterOnBackPressed()) {
                showFilterBox(false);
            } else {
                _isTrackingBackButton = true;
            }
        } else {
            resetBackPressedTrack();

            if (!ignoreSearchPressedHandling() && keyCode == KeyEvent.KEYCODE_SEARCH) {
                onSearchPressed();
            }

            bReturn = super.onKeyDown(keyCode, event);
        }
        return bReturn;
    }

    /**
     * Acts only on a Back key-up whose key-down started tracking, so a Back that closed a slider
     * or filter box does nothing more on release. Returns false when handled, and otherwise the
     * framework's result.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean bReturn = false;

        if (!ignoreBackPressedHandling() && keyCode == KeyEvent.KEYCODE_BACK && _isTrackingBackButton) {
            _isTrackingBackButton = false;
            handleBackPressed();
        } else {
            bReturn = super.onKeyUp(keyCode, event);
        }
        return bReturn;

    }

    /**
     * Subclasses return their root BaseView. With null, the filter, stop and destroy steps skip
     * their view work, and isFilterBoxVisible reports false.
     */
    public BaseView getView() {
        return null;
    }
    
}
