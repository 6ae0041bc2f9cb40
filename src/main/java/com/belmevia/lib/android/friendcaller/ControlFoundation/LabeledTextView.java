/*
 * Labeled control showing plain text. The constructor inflates a TextView into the control slot,
 * clears its id and sets its text from the textViewText attribute. getText and setText pass
 * through to that view.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belmevia.codecs.R;

/**
 * Labeled control whose content is a TextView.
 */
public class LabeledTextView extends LabeledControl {


    private TextView _textView;

    public LabeledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.std_textview, getControlView());
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        initChildren();
        initTextViewText(context, attrs);
    }

    private void initChildren() {
        _textView = (TextView) getControlView().findViewById(R.id.textview);

        // Clearing the layout id keeps several instances inflated from the same layout from
        // sharing one view id.
        _textView.setId(View.NO_ID);

    }

    private void initTextViewText(Context context, AttributeSet attrs) {
        assert _textView != null;
        TypedArray customAttrs = context.obtainStyledAttributes(
                attrs, com.belmevia.app.android.friendcaller.R.styleable.LabeledTextView, 0, 0);
        // The finally block recycles the array even if setting the text throws.
        try {
            handleAttrTextViewText(customAttrs);
        } finally {
            customAttrs.recycle();
        }
    }

    private void handleAttrTextViewText(TypedArray customAttrs) {
        // An absent value shows empty text.
        String valueFromAttribute = customAttrs.getString(com.belmevia.app.android.friendcaller.R.styleable.LabeledTextView_textViewText);
        String text = valueFromAttribute != null ? valueFromAttribute : "";
        _textView.setText(text);
    }

    public TextView getTextView() {
        return _textView;
    }

    public String getText() {
        // Returns null only if the view was not found.
        return _textView == null ? null : _textView.getText().toString();
    }

    public void setText(String text) {
        if (_textView == null) {
            assert false;
        } else {
            _textView.setText(text);
        }
    }

}
