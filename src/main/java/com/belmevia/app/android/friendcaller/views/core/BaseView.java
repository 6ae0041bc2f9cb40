/*
 * Supplies the shared frame of most screens: it inflates view_base into itself, then looks up the
 * header, the content container, the filter section and the filter-display strip. It wires their
 * listeners to empty protected hooks that subclasses override. The constructor reads the BaseView
 * XML attributes (header title, button images and visibility, header and ad visibility), adds the
 * ad layout, installs the content returned by createContent and finally calls
 * onPostInitialization. Online state is kept in _isOnline: setOnline changes it on the handler's
 * thread and wakes a thread blocked in waitForOnline through the shared lock.
 */
package com.belmevia.app.android.friendcaller.views.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.BaseActivity;
import com.belmevia.app.android.friendcaller.app.ConnectionGuard;
import com.belmevia.lib.android.friendcaller.thirdparty.adwhirl.AdWhirl;
import com.belmevia.lib.android.friendcaller.util.extra.DrawableExtra;

/**
 * This class provides the base layout and functionality for most of
 * the core Views. (e.g. Messages, Friends)
 *
 *
 */
public class BaseView extends LinearLayout {
    // ====================================================================================
    // Members
    // ====================================================================================
    private final AttributeSet _attrs;
    private ViewPartHeader _header;
    private ViewPartContentContainer _contentContainer;
    private View _sectionFilter;
    private View _sectionFilterDisplay;
    /**
     * Starts as online; written only inside setOnline's posted runnable under _waitForOnlineLock,
     * while isOnline reads it without the lock.
     */
    private boolean _isOnline = true;
    /**
     * Monitor shared by setOnline and waitForOnline: the waiter sleeps on it while offline, and
     * the setter notifies it when going online.
     */
    private final Object _waitForOnlineLock = new Object();
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the view; setOnline runs its update there.
     */
    private final Handler _handler = new Handler();
    private EditText _editFilter;
    private ImageButton _buttonFilterDelete;
    private Button _buttonFilterLeft;
    private Button _buttonFilterRight;
    private ImageView _imageFilterDisplayFilter;
    private TextView _labelFilterText;
    /**
     * True by default; handleAttrShowAdWhirl replaces it with the adwhirl_show attribute, and
     * adoptAddWhirlView and showFilterBox touch the ad layout only while it is true.
     */
    private boolean _showAdWhirl = true;

    /**
     * Forwards the whole filter text to onSearchQuery on every change; kept as one instance so
     * clearFilterQuery can detach and reattach it.
     */
    private final TextWatcher _filterWatcher = new TextWatcher() {


        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            onSearchQuery(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    // ====================================================================================
    // Constructor(s) and initialization
    // ====================================================================================
    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _attrs = attrs;

        // Inflation must come first, since initChildren looks the parts up among the children
        // added here.
        inflate(context, R.layout.view_base, this);
        initChildren();
        // Attributes are read before adoptAddWhirlView so the adwhirl_show value already decides
        // whether ads are added.
        handleCustomAttrs(context, _attrs);
        adoptAddWhirlView();
        // createContent runs inside this constructor, before a subclass's own field initializers
        // have run; the base version returns null, so the container receives null content unless
        // it is overridden.
        final BaseContent content = createContent(context);
        setContent(content);
        invalidate();

        // Hook for subclasses that need the finished header and content.
        onPostInitialization();
        forceLayout();
    }

    private void initChildren() {
        _header = (ViewPartHeader) findViewById(R.id.view_part_header);
        _contentContainer = (ViewPartContentContainer) findViewById(R.id.view_part_content_container);

        _sectionFilter = findViewById(R.id.view_base_section_search);
        _editFilter = (EditText) findViewById(R.id.view_base_edit_search);

        _buttonFilterRight = (Button) findViewById(R.id.view_base_button_search_right);
        _buttonFilterLeft = (Button) findViewById(R.id.view_base_button_search_left);

        _sectionFilterDisplay = findViewById(R.id.view_base_section_filter_display);
        _buttonFilterDelete = (ImageButton) findViewById(R.id.view_base_filter_btn_delete);
        _imageFilterDisplayFilter = (ImageView) findViewById(R.id.view_base_filter_image_filter);
        _labelFilterText = (TextView) findViewById(R.id.view_base_filter_label_text);
        // The right filter button starts hidden; showFilterButtonRight(true) brings it back.
        _buttonFilterRight.setVisibility(GONE);

        // Listeners are attached only after every field above is set, because they reference these
        // views.
        initActionListeners();
    }

    public void setFilterHint(String hint) {
        _editFilter.setHint(hint);
    }

    private void initActionListeners() {
        _editFilter.addTextChangedListener(_filterWatcher);
        _editFilter.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // When the filter field gains focus the hosting BaseActivity is asked to hide its
                // context slider; a context that is not a BaseActivity makes the cast fail, which
                // is caught and only printed.
                if (view == _editFilter && hasFocus == true) {
                    try {
                        ((BaseActivity) getContext()).showContextSlider(false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

        _editFilter.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView view, int actionCode, KeyEvent event) {

                // Any editor action hides the keyboard and passes the current text to
                // onFilterBoxEnterPressed; returning false leaves the action unconsumed for the
                // default handling.
                hideFilterKeyboard();

                onFilterBoxEnterPressed(_editFilter.getText().toString());
                return false;
            }

        });

        _buttonFilterRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFilterButtonRightClicked();
            }
        });

        _buttonFilterLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFilterButtonLeftClicked();
            }
        });

        _buttonFilterDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFilterDeleteClicked();
            }
        });

        _sectionFilterDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFilterDisplayClicked();
            }
        });
    }

    public String getFilterQuery() {
        return _editFilter.getText().toString();
    }

    /**
     * With notify false the watcher is removed around setText(""), so clearing does not reach
     * onSearchQuery. For example, text "ab" cleared with notify false ends empty without a call to
     * onSearchQuery(""), while notify true triggers that call.
     */
    public void clearFilterQuery(boolean notify) {
        if (!notify)
            _editFilter.removeTextChangedListener(_filterWatcher);

        _editFilter.setText("");

        if (!notify)
            _editFilter.addTextChangedListener(_filterWatcher);
    }

    // ====================================================================================
    // Filter control(s)
    // ====================================================================================
    public void showFilterButtonRight(final boolean show) {
        final int visibility = show ? View.VISIBLE : View.GONE;
        _buttonFilterRight.setVisibility(visibility);
    }

    public void showFilterButtonLeft(final boolean show) {
        final int visibility = show ? View.VISIBLE : View.GONE;
        _buttonFilterLeft.setVisibility(visibility);
    }

    protected int getFilterButtonRightBackround() {
        return 0;
    }

    public Button getFitlerButtonRight() {
        return _buttonFilterRight;
    }

    public Button getFilterButtonLeft() {
        return _buttonFilterLeft;
    }

    protected int getFilterButtonLeftBackround() {
        return 0;
    }

    public Button getFitlerLeft() {
        return _buttonFilterLeft;
    }

    public ImageButton getButtonFilterDelete() {
        return _buttonFilterDelete;
    }

    public ImageView getImageFilterDisplayFilter() {
        return _imageFilterDisplayFilter;
    }

    /**
     * Opening the box hides the ad layout, focuses the field, selects its whole text so typing
     * replaces the old query, and shows the keyboard. Closing shows the ad again, hides the
     * keyboard and calls onFilterBoxClosed, even if the box was already hidden.
     */
    public void showFilterBox(final boolean show) {
        final int visibility = show ? View.VISIBLE : View.GONE;
        if (_showAdWhirl) {
            if (show) {
                AdWhirl.instance().setVisibility(View.GONE);
            } else {
                AdWhirl.instance().setVisibility(View.VISIBLE);
            }
        }
        _sectionFilter.setVisibility(visibility);

        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            _editFilter.requestFocus();
            _editFilter.setSelection(0, _editFilter.getText().length());
            if (visibility == VISIBLE) {
                // The keyboard request is posted to run 500 ms later, after the field has become
                // visible and taken focus.
                _editFilter.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imm.showSoftInput(_editFilter, 0);

                    }
                }, 500L);

            }
        } else {
            hideFilterKeyboard();
            onFilterBoxClosed();
        }
    }

    protected void setFilterDisplayText(final String text) {
        _labelFilterText.setText(text);
    }

    protected void setEditFilterHint(final String hint) {
        _editFilter.setHint(hint);
    }

    public void showFilterDisplay(boolean value) {
        final int visibility = value ? View.VISIBLE : View.GONE;
        _sectionFilterDisplay.setVisibility(visibility);
    }

    protected void onFilterBoxClosed() {

    }

    protected void onFilterButtonRightClicked() {

    }

    protected void onFilterButtonLeftClicked() {

    }

    protected void onFilterDeleteClicked() {

    }

    protected void onFilterDisplayClicked() {

    }

    protected void onFilterBoxEnterPressed(String query) {

    }

    public void hideFilterKeyboard() {
        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the filter field's window token, so it has an effect only while that field is
        // attached to a window.
        imm.hideSoftInputFromWindow(_editFilter.getWindowToken(), 0);
    }

    public boolean isFilterBoxVisible() {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both give false.
        return _sectionFilter.getVisibility() == VISIBLE ? true : false;
    }

    /**
     * True places the idle validation icon at the right end of the filter field, scaled to its
     * line height; false clears it. setCompoundDrawables does not set bounds itself, which is why
     * they are adjusted first, and the change is posted to the field's message queue.
     */
    public void setFilterActive(boolean isActive) {
        Drawable activationIcon = isActive ?
                getContext().getResources().getDrawable(R.drawable.std_validation_icon_idle) :
                null;

        DrawableExtra.adjustIconBoundsToFitHeight(activationIcon, _editFilter.getLineHeight());

        final Drawable finalActivationIcon = activationIcon;
        _editFilter.post(new Runnable() {
            @Override
            public void run() {
                _editFilter.setCompoundDrawables(null, null, finalActivationIcon, null);
            }
        });
    }

    protected void onSearchQuery(String query) {

    }

    /**
     * Adds the ad layout to view_base_adwhirl_container; the context must be an Activity, or the
     * cast throws.
     */
    public void adoptAddWhirlView() {
        if (_showAdWhirl) {
            final LinearLayout adwhirlContainer = (LinearLayout) this.findViewById(R.id.view_base_adwhirl_container);
            AdWhirl.instance().addAdWhirlLayout((Activity) getContext(), adwhirlContainer);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void handleCustomAttrs(Context context, AttributeSet attrs) {
        // The TypedArray is recycled in finally so it is released even if one of the handlers
        // throws.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BaseView, 0, 0);

        try {
            handleHeaderAttrs(a);
            handleAttrShowAdWhirl(a);
        } finally {
            a.recycle();
        }
    }

    /**
     * The header is configured in this order: title, left button, right button, then header
     * visibility.
     */
    private void handleHeaderAttrs(TypedArray a) {
        handleAttrTitle(a);
        handleAttrsLeftButton(a);
        handleAttrsRightButton(a);
        handleAttrShowHeader(a);
    }

    private void handleAttrsLeftButton(TypedArray a) {
        initLeftButtonText(a);
        initLeftButtonVisibility(a);
        initLeftButtonListener();
    }

    private void handleAttrsRightButton(TypedArray a) {
        initRightButtonText(a);
        initRightButtonVisibility(a);
        initRightButtonListener();
    }

    private void initLeftButtonListener() {
        assert (_header != null);
        assert (_header.getButtonLeft() != null);

        // The assertions state the expectation; with assertions disabled this check skips the
        // wiring instead of failing.
        if (_header == null || _header.getButtonLeft() == null)
            return;

        _header.getButtonLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonLeftClick(view);
            }
        });

        _header.getButtonLeft().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                BaseView.this.onButtonLeftLongClick(view);
                // Returning true consumes the long click, so the normal click listener does not
                // also fire.
                return true;
            }
        });

    }

    private void initRightButtonListener() {
        assert (_header != null);
        assert (_header.getButtonRight() != null);

        if (_header == null || _header.getButtonRight() == null)
            return;

        _header.getButtonRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonRightClick(view);
            }
        });
        _header.getButtonRight().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                BaseView.this.onButtonRightLongClick(v);
                return true;
            }

        });
    }

    protected void initLeftButtonText(TypedArray a) {
        // A missing attribute yields null, which clears the button's image.
        final Drawable drLeft = a.getDrawable(R.styleable.BaseView_header_buttonLeft_image);
        final Drawable buttonLeftBackground = drLeft != null ? drLeft : null;
        _header.getButtonLeft().setImageDrawable(buttonLeftBackground);

    }

    protected void initRightButtonText(TypedArray a) {
        final Drawable drRight = a.getDrawable(R.styleable.BaseView_header_buttonRight_image);
        final Drawable buttonRightBackground = drRight != null ? drRight : null;
        _header.getButtonRight().setImageDrawable(buttonRightBackground);
    }

    protected void initLeftButtonVisibility(TypedArray a) {
        // Defaults to true, so a header button is shown unless the layout sets the attribute to
        // false.
        final Boolean val = a.getBoolean(R.styleable.BaseView_header_show_buttonLeft, true);
        _header.showButtonLeft(val);

    }

    protected void initRightButtonVisibility(TypedArray a) {
        final Boolean val = a.getBoolean(R.styleable.BaseView_header_show_buttonRight, true);
        _header.showButtonRight(val);
    }

    private void handleAttrTitle(TypedArray a) {
        final String strVal = a.getString(R.styleable.BaseView_header_title);
        // A missing title becomes the empty string.
        final String title = strVal != null ? strVal : "";
        _header.setTitleText(title);
    }

    private void handleAttrShowHeader(TypedArray a) {
        final boolean val = a.getBoolean(R.styleable.BaseView_header_show_header, true);

        // The header is only ever hidden here; a true value leaves the visibility from the
        // inflated layout.
        if (!val) {
            _header.setVisibility(View.GONE);
        }
    }

    private void handleAttrShowAdWhirl(TypedArray a) {
        final boolean val = a.getBoolean(R.styleable.BaseView_adwhirl_show, true);
        _showAdWhirl = val;
    }

    public ViewPartHeader getHeader() {
        return _header;
    }

    public ViewPartContentContainer getContentContainer() {
        return _contentContainer;
    }

    public View getContent() {
        // Null when the container was not found; otherwise whatever the container returns.
        return _contentContainer != null ? _contentContainer.getContent() : null;
    }

    protected void setContent(BaseContent content) {
        assert (_contentContainer != null);
        _contentContainer.setContent(content);
    }

    protected BaseContent createContent(Context context) {
        return null;
    }

    protected void onPostInitialization() {

    }

    protected void onButtonLeftClick(View view) {

    }

    protected void onButtonRightClick(View view) {

    }

    protected void onButtonLeftLongClick(View view) {

    }

    protected void onButtonRightLongClick(View view) {

    }

    public void doFinish() {
        // The context must be an Activity; otherwise this cast throws before the null check is
        // reached.
        final Activity context = (Activity) this.getContext();
        if (context != null) {
            context.finish();
        }
    }

    public boolean isOnline() {
        return _isOnline;
    }

    /**
     * The update is posted to _handler, so it runs later on that thread rather than in the caller.
     * The header always gets the new state and delay flag, but the view is invalidated only when
     * the value flips. Online false with _isOnline true gives false ^ true = true, while repeating
     * the current value gives false.
     */
    public void setOnline(final boolean online, final boolean offlinedelay) {

        _handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (_waitForOnlineLock) {
                    final boolean invalidate = online ^ _isOnline;
                    _isOnline = online;
                    getHeader().setOnline(online, offlinedelay);
                    if (invalidate)
                        invalidate();

                    // Wake up a thread blocked in waitForOnline()
                    if (_isOnline) {
                        // notify wakes at most one waiting thread; any other waiter stays blocked
                        // until its timeout.
                        _waitForOnlineLock.notify();
                    }
                }

            }
        });
    }

    /**
     * All three overloads delegate to ConnectionGuard; callers in this code treat a true result as
     * handled and stop their action.
     */
    public boolean handleMustBeOnline() {
        return handleMustBeOnline(null);
    }

    public boolean handleMustBeOnline(Handler handler) {
        return ConnectionGuard.handleMustBeOnline(getContext(), handler);
    }

    public static boolean handleMustBeOnline(Context context, Handler handler) {
        return ConnectionGuard.handleMustBeOnline(context, handler);
    }

    /**
     * Blocks for up to timeout milliseconds only while offline, with 0 meaning no limit as
     * Object.wait defines; an interruption or other exception is swallowed. It returns _isOnline
     * as read after the wait, so false after a timeout. Calling it on _handler's thread would hold
     * back setOnline's posted update until the wait ends.
     */
    protected boolean waitForOnline(final long timeout) {
        try {
            synchronized (_waitForOnlineLock) {
                if (!_isOnline) {
                    _waitForOnlineLock.wait(timeout);
                }
            }
        } catch (final Exception ex) {

        }
        return _isOnline;
    }
}
