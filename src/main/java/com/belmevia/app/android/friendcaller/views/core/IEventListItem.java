/*
 * Contract for list rows that show a resolved event; setData hands the row the event together with
 * a decorator typed to this same row and event type.
 */
package com.belmevia.app.android.friendcaller.views.core;

import com.belmevia.app.android.friendcaller.dataprocessing.core.IDecorator;
import com.belmevia.lib.android.friendcaller.common.Event;
import com.belmevia.lib.android.friendcaller.common.ResolvedEvent;

public interface IEventListItem<T extends Event<?>> {
	public void setData(ResolvedEvent<T> data, IDecorator<IEventListItem<T>, ResolvedEvent<T>> decorator);

}
