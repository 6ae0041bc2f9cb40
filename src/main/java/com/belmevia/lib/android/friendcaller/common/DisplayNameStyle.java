/*
 * Defines the ways a person's name can be assembled from first and last name, each tied to a
 * stored integer code. create turns a code back into a style, and buildName produces the text,
 * falling back to the nickname when a style yields nothing. None always uses the nickname.
 */
package com.belmevia.lib.android.friendcaller.common;

import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

public enum DisplayNameStyle {
    None(-1),
    FirstSecond(0),
    SecondFirst(1),
    SecondCommaFirst(2);

    private int _value;

    /**
     * Linear search over all values; an unknown code such as 7 gives None rather than an error.
     */
    public static DisplayNameStyle create(int value) {
        DisplayNameStyle result = DisplayNameStyle.None;
        for(DisplayNameStyle style : DisplayNameStyle.values()) {
            if(style.value() == value) {
                result = style;
                break;
            }
        }

        return result;
    }

    private DisplayNameStyle(int value) {
        this._value = value;
    }

    public int value() {
        return _value;
    }

    public String buildName(String firstname, String lastname, String nickname) {
        String strFirst = StringExtra.toNiceString(firstname); 
        String strLast  = StringExtra.toNiceString(lastname);
        String result;

        // The extra 2 leaves room for the widest separator, ", ".
        StringBuilder sb = new StringBuilder(strFirst.length() + strLast.length() + 2);
        switch(this) {
            case FirstSecond:
                sb
                .append(strFirst)
                .append(" ")
                .append(strLast);
                result = StringExtra.trimIfNecessary(sb.toString());
                break;
            case SecondFirst:
                sb
                .append(strLast)
                .append(" ")
                .append(strFirst);
                result = StringExtra.trimIfNecessary(sb.toString());
                break;
            // With only a first name the comma is dropped; with only a last name, "Lee, " is
            // trimmed and then its trailing comma cut, leaving "Lee".
            case SecondCommaFirst:
                if(StringExtra.isNullOrEmpty(strLast)) {
                    result = StringExtra.trimIfNecessary(strFirst);
                } else {

                    sb
                    .append(strLast)
                    .append(", ")
                    .append(strFirst);
                    result = StringExtra.trimIfNecessary(sb.toString());
                }
                if(!StringExtra.isNullOrEmpty(result) && result.charAt(result.length() - 1) == ',') {
                    result = result.substring(0, result.length() - 1);
                }
                break;
            case None:
            default:
                result = StringExtra.toNiceString(nickname);
        }

        // Any style that yields an empty name, for example FirstSecond with both parts empty,
        // falls back to the nickname.
        if(StringExtra.isNullOrEmpty(result)) {
            result = StringExtra.toNiceString(nickname);
        }
        return result;
    }
}
