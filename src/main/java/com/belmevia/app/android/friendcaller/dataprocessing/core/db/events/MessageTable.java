/*
 * Event table named "messages". The ExtraType enum maps the integer stored in the extratype column
 * to None, SMS or TempUpload.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.db.events;

public class MessageTable extends BaseEventTable {

    public static final String NAME = "messages";

    public MessageTable() {
        this(NAME);
    }

    protected MessageTable(String name) {
        super(name);
    }

    public enum ExtraType {
        None(0),
        SMS(1),
        TempUpload(2);

        /**
         * values() is copied once here so create does not allocate a new array on every lookup.
         */
        private static ExtraType[] _values = ExtraType.values();
        private int _value;

        ExtraType(int value) {
            _value = value;
        }

        /**
         * An unmatched value falls back to None, so create(7) returns None.
         */
        public static ExtraType create(int i) {
            for (ExtraType value : _values) {
                if (value._value == i)
                    return value;
            }
            return None;
        }

        public int value() {
            return _value;
        }
    }
}
