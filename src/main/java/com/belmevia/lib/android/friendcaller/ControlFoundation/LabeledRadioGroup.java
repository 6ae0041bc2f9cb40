/*
 * Labeled control whose body is a RadioGroup filled from a "choices" attribute. The string is
 * split on '|', and one inflated RadioButton per piece is added both to the group and to an
 * ordered list in the same order. A checked-change listener keeps the id of the checked button,
 * and the index and button getters translate that id back through the ordered list. The
 * orientation attribute is applied while attributes are read, before the buttons are created.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belmevia.app.android.friendcaller.views.core.MessageBox;
import com.belmevia.codecs.R;

import java.util.ArrayList;

public class LabeledRadioGroup extends LabeledControl {

    private RadioGroup _radioGroup;
    private String _choicesString;
    /**
     * -1 means nothing is checked; it stays -1 until the group reports a check, and the group
     * reports -1 again when its check is cleared.
     */
    private int _checkedId = -1;
    /**
     * Mirrors the group's buttons in choice order, so a list index equals the position of that
     * choice in the attribute string.
     */
    private ArrayList<RadioButton> _orderedRadioButtons;

    public LabeledRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.std_radiogroup, getControlView());
        _radioGroup = (RadioGroup)getControlView().findViewById(R.id.radiogroup);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        initRadioGroup(context, attrs);
    }

    private void handleCustomAttrs(Context context, AttributeSet attrs) {
        TypedArray customAttrs = context.obtainStyledAttributes(
                attrs, com.belmevia.app.android.friendcaller.R.styleable.LabeledRadioGroup,0,0);
        // Choices are read as the raw attribute value through the AttributeSet, not from the
        // styled array.
        handleAttrChoices(context,attrs);
        handleAttrChoicesHorizontal(customAttrs);
        customAttrs.recycle();
    }

    private void handleAttrChoicesHorizontal(TypedArray customAttrs) {
        // Defaults to horizontal; false keeps whatever orientation the group layout defines.
        boolean choicesHorizontal = customAttrs.getBoolean(com.belmevia.app.android.friendcaller.R.styleable.LabeledRadioGroup_choices_horizontal, true);
        if(choicesHorizontal) {
            _radioGroup.setOrientation(LinearLayout.HORIZONTAL);
        }
    }


    private void handleAttrChoices(Context context, AttributeSet attrs) {
        String namespace = "http://schemas.android.com/apk/res/com.belmevia.app.android.friendcaller";
        String rawString = attrs.getAttributeValue(namespace,"choices");
        // A missing attribute becomes an empty string, so initRadioButtons always receives a
        // non-null value.
        _choicesString = rawString != null ? rawString : "";
    }

    private void initRadioButtons(Context context, String choices) {
        assert _radioGroup != null;

        _orderedRadioButtons = new ArrayList<>();

        // Example: "Yes|No|Maybe" gives three buttons at indexes 0, 1 and 2. An empty string
        // splits into one empty piece, so one button with no text is still created.
        String[] splittedChoices = parseChoicesString(choices);
        if(splittedChoices != null) {
            for(String curChoice : splittedChoices) {
                RadioButton curRadioButton = (RadioButton)View.inflate(context, R.layout.std_radiobutton, null);
                assert curRadioButton != null;
                curRadioButton.setText(curChoice);
                // Each button is added to the group as well as the list, so the group handles the
                // exclusive checking among them.
                _radioGroup.addView(curRadioButton);
                _orderedRadioButtons.add(curRadioButton);
            }
        }
    }

    private static String[] parseChoicesString(String choices) {
        return choices != null ? choices.split("\\|") : null;
    }

    private void initRadioGroup(Context context, AttributeSet attrs) {
        assert _radioGroup != null;

        handleCustomAttrs(context, attrs);
        assert _choicesString != null;
        initRadioButtons(context, _choicesString);

        _radioGroup.setOnCheckedChangeListener(new OnTitleCheckedChangeListener());
    }

    public RadioButton getRadioButtonById(int id) {
        assert _radioGroup != null;
        assert _orderedRadioButtons != null;

        // Linear search over the ordered list; returns null when no button carries the id.
        for(RadioButton curRadioButton : _orderedRadioButtons) {
            if(curRadioButton.getId() == id) {
                return curRadioButton;
            }
        }
        return null;
    }

    public int getRadioButtonIndexById(int id) {
        assert _radioGroup != null;
        assert _orderedRadioButtons != null;

        // Negative ids, such as the -1 for nothing checked, return -1 without searching.
        if(id >= 0) {
            int index = 0;
            for (RadioButton curRadioButton : _orderedRadioButtons) {
                if (curRadioButton.getId() == id) {
                    return index;
                }
                ++index;
            }
            return -1;
        }
        return -1;
    }

    public ArrayList<RadioButton> getOrderedRadioButtons() {
        return _orderedRadioButtons;
    }

    public RadioGroup getRadioGroup() {
        return _radioGroup;
    }

    public int getCheckedIndex() {
        return getRadioButtonIndexById(_checkedId);
    }

    public RadioButton getCheckedRadioButton() {
        // Returns null while nothing is checked instead of searching for id -1.
        return _checkedId < 0 ? null : getRadioButtonById(_checkedId);
    }

    private class OnTitleCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            _checkedId = checkedId;
        }
    }
}
