/*
 * Builds a label-plus-control composite. The constructor inflates the shared labeled layout into
 * the container from getContent(). It keeps references to the slot that subclasses fill, the label
 * and the validation hint, then applies the label attributes from XML. Subclasses call this
 * constructor first and only afterwards inflate their own widget into getControlView(). The label
 * text and style are therefore already final when a subclass reads them, as LabeledTextBox does
 * when it copies the label into its hint.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmevia.codecs.R;

public class LabeledControl extends BaseControl {

    /**
     * View.inflate with a parent returns that parent, so this holds the getContent() container
     * rather than the layout's own root view; the findViewById calls below search that container.
     */
    private final View _labeledControl;
    private final ViewGroup _controlView;
    private final TextView _label;
    private final TextView _labelHint;

    public LabeledControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        _labeledControl = View.inflate(context,R.layout.std_labeled_control, getContent());
        _controlView = (ViewGroup)_labeledControl.findViewById(R.id.conrtol_view);
        _label = (TextView)_labeledControl.findViewById(R.id.label);
        _labelHint = (TextView)_labeledControl.findViewById(R.id.std_label_validation_hint);
        // With NO_ID every instance's hint drops the shared layout id and saves no view state
        // under it.
        _labelHint.setId(View.NO_ID);
        init(context,attrs);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void init(Context context, AttributeSet attrs) {
        initCustomAttrs(context,attrs);
    }

    private void initCustomAttrs(Context context, AttributeSet attrs) {
        // Attributes are applied in a fixed order, text first, and the array is recycled after the
        // last handler, so no handler may keep a reference to it.
        TypedArray customAttrs = context.obtainStyledAttributes(
                attrs, com.belmevia.app.android.friendcaller.R.styleable.LabeledControl,0,0);
        handleAttrLabelText(customAttrs);
        handleAttrLabelBold(customAttrs);
        handleAttrLabelColor(customAttrs);
        customAttrs.recycle();
    }

    private void handleAttrLabelColor(TypedArray customAttrs) {
    }

    private void handleAttrLabelBold(TypedArray customAttrs) {
        if(_label == null) {
            assert false;
            return;
        }
        // Labels are bold unless the attribute is set to false.
        boolean isBold = customAttrs.getBoolean(com.belmevia.app.android.friendcaller.R.styleable.LabeledControl_label_bold, true);
        if(isBold) {
            _label.setTypeface(Typeface.DEFAULT_BOLD);
        }
        else {
            _label.setTypeface(Typeface.DEFAULT);
        }
    }

    private void handleAttrLabelText(TypedArray customAttrs) {
        if(_label == null) {
            assert false;
            return;
        }
        // When the label text is absent, fixed fallback text is shown.
        String textFromAttribute = customAttrs.getString(com.belmevia.app.android.friendcaller.R.styleable.LabeledControl_labeltext);
        String text = textFromAttribute != null ? textFromAttribute : "***ChangeMe";
        _label.setText(text);
    }

    public View getLabeledControl() {
        return _labeledControl;
    }

    public ViewGroup getControlView() {
        return _controlView;
    }

    public TextView getLabel() {
        return _label;
    }
    /**
     * Returns the with of the label text if visible or 0 if the label is invisible
     * @return  width of the label in pixels or 0 if invisible
     */
    public int getLabelWidth() {
        int width;
        if(_label == null) {
            // -1 marks a missing label view, distinct from the 0 reported for a hidden one.
            width = -1;
            assert false;
        }
        else {
            if(_label.getVisibility() == View.GONE) {
                width = 0;
            }
            else {
                // Only GONE yields 0; an INVISIBLE label still reports its measured width. The
                // value is the painted width of the current text alone, so it excludes padding and
                // changes with each setText.
                width = (int)_label.getPaint().measureText(_label.getText().toString());
            }
        }
        return width;
    }


    public TextView getHintView() {
        return _labelHint;
    }

}
