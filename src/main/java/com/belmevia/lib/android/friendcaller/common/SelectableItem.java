/*
 * Stores one selection flag for ISelectableItem; the protected field lets subclasses read or set
 * it directly.
 */
package com.belmevia.lib.android.friendcaller.common;

public class SelectableItem implements ISelectableItem {

    @Override
    public boolean isSelected() {
        return _isSelected;
    }

    @Override
    public void setSelected(boolean isSelected) {
        _isSelected = isSelected;
    }

    protected boolean _isSelected;
}
