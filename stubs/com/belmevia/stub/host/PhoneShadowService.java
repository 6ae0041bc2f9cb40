package com.belmevia.stub.host;

import android.app.Notification;
import android.app.Service;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;

/**
 * The phone's Service.startForeground: id 0 asks for no foreground notification and leaves the
 * service as it is, where Robolectric's shadow would dereference the null notification.
 */
@Implements(Service.class)
public class PhoneShadowService extends ShadowService {
	@Implementation
	@Override
	protected void startForeground(int id, Notification notification) throws Exception {
		if (id != 0)
			super.startForeground(id, notification);
	}
}
