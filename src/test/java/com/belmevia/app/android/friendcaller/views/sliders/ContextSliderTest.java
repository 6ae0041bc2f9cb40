package com.belmevia.app.android.friendcaller.views.sliders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customslider.widget.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The context slider that shows a contact's actions: its panel slides the content out from the
 * bottom edge and back, and the slider knows whether it is open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContextSliderTest {

	@Test
	public void sliderOpensAndClosesItsPanel() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ContextSlider slider = (ContextSlider) LayoutInflater.from(activity).inflate(R.layout.slider_context, null);
		activity.setContentView(slider);
		TextView actions = new TextView(activity);
		slider.setSliderContent(actions);
		View content = slider.findViewById(R.id.slider_contact_action_content);
		assertEquals(View.GONE, content.getVisibility());

		slider.showSlider(true);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(slider.isOpen());
		assertTrue(slider.getSlider().isOpen());
		assertEquals(View.VISIBLE, content.getVisibility());
		assertSame(actions, slider.getSliderContent());

		slider.showSlider(false);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(slider.isOpen());
		assertEquals(View.GONE, content.getVisibility());
	}
}
