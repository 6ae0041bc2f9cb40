/*
 * Contract for applying a data item of one type to a view of another.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core;

public interface IDecorator<ViewType, DataType> {
    public void decorate(ViewType view, DataType data);
}
