/*
 * Labeled control wrapping a Spinner. The constructor inflates the spinner layout into the control
 * slot. If an entries array resource is given, it binds that array through an ArrayAdapter using
 * the platform's simple spinner item layout. The getters pass through to the spinner, so with no
 * adapter the selected item is null and the position is the spinner's invalid position.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.belmevia.codecs.R;

public class LabeledSpinner extends LabeledControl {

    private Spinner _spinner;

    public LabeledSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context,R.layout.std_spinner, getControlView());
        _spinner = (Spinner)getControlView().findViewById(R.id.spinner);

        handleCustomAttrs(context,attrs);
    }

    private void handleCustomAttrs(Context context, AttributeSet attrs) {
        TypedArray customAttrs = context.obtainStyledAttributes(
                attrs, com.belmevia.app.android.friendcaller.R.styleable.LabeledSpinner,0,0);
        handleHeaderAttrs(context, customAttrs);
        customAttrs.recycle();
    }

    private void handleHeaderAttrs(Context context, TypedArray customAttrs) {
        // Without the entries resource the default -1 skips the adapter and leaves the spinner
        // empty.
        int entriesId = customAttrs.getResourceId(com.belmevia.app.android.friendcaller.R.styleable.LabeledSpinner_entries, -1);
        if(entriesId >= 0) {
            // Resource ids are positive, so any id found passes the check. Only the item view
            // layout is given; no separate dropdown view is set.
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context,entriesId, android.R.layout.simple_spinner_item);
            _spinner.setAdapter(adapter);
        }
    }

    public Spinner getSpinner() {
        return _spinner;
    }

    public Object getSeletcedItem() {
        return _spinner.getSelectedItem();
    }

    public int getSelectedItemPosition() {
        return _spinner.getSelectedItemPosition();
    }
}
