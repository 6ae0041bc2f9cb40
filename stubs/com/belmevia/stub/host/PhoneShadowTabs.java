package com.belmevia.stub.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's tabs with activities in them (TabActivity, TabHost, LocalActivityManager), which
 * Robolectric's shadows only record. The platform's own TabActivity, ActivityGroup and TabHost run
 * here (their shadows below leave every method as it is), and the phone's part, which the platform
 * leaves to its ActivityThread, is LocalActivityManager's: it creates each tab's activity through
 * Robolectric's controller as a child of the group, moves it through the group's states (only the
 * shown tab's activity is resumed), and hands its window to the TabHost, which shows the window's
 * view in the tab's content.
 */
public final class PhoneShadowTabs {

	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}

	@Implements(ActivityGroup.class)
	public static class ActivityGroupShadow extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ActivityGroupShadow {
	}

	@Implements(LocalActivityManager.class)
	public static class LocalActivityManagerShadow {
		private static final int CREATED = 1, STARTED = 2, RESUMED = 3;

		private static class Record {
			final String id;
			final ActivityController<? extends Activity> controller;
			int state = 0;
			boolean stopped = false;

			Record(String id, ActivityController<? extends Activity> controller) {
				this.id = id;
				this.controller = controller;
			}
		}

		private Activity _parent;
		private final List<Record> _records = new ArrayList<Record>();
		private Record _resumed;
		private int _state = CREATED;

		@Implementation
		protected void __constructor__(Activity parent, boolean singleMode) {
			_parent = parent;
		}

		/**
		 * Starts the activity under the id, or takes the one started under it with an equal
		 * intent, makes it the shown one in the group's state, and returns its window.
		 */
		@Implementation
		@SuppressWarnings("unchecked")
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			Record r = null;
			for (Record each : _records)
				if (each.id.equals(id))
					r = each;
			if (r != null && !r.controller.getIntent().filterEquals(intent)) {
				destroy(r);
				r = null;
			}
			if (r == null) {
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName(), false, _parent.getClassLoader());
				r = new Record(id, Robolectric.buildActivity(cls, intent));
				shadowOf(r.controller.get()).setParent(_parent);
				_records.add(r);
			}
			if (_resumed != null && _resumed != r && _state == RESUMED)
				moveTo(_resumed, STARTED);
			moveTo(r, _state);
			_resumed = r;
			return r.controller.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return _resumed != null ? _resumed.controller.get() : null;
		}

		@Implementation
		protected void dispatchResume() {
			_state = RESUMED;
			if (_resumed != null)
				moveTo(_resumed, RESUMED);
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			_state = STARTED;
			if (_resumed != null)
				moveTo(_resumed, STARTED);
		}

		@Implementation
		protected void dispatchStop() {
			_state = CREATED;
			for (Record r : _records)
				moveTo(r, CREATED);
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			for (Record r : new ArrayList<Record>(_records))
				destroy(r);
			_resumed = null;
		}

		private void destroy(Record r) {
			moveTo(r, CREATED);
			if (r.state == CREATED)
				r.controller.destroy();
			_records.remove(r);
			if (_resumed == r)
				_resumed = null;
		}

		/** Moves the activity up or down its life to the state, as the phone does. */
		private static void moveTo(Record r, int state) {
			if (r.state == 0) {
				r.controller.create();
				r.state = CREATED;
			}
			while (r.state < state) {
				if (r.state == CREATED) {
					if (r.stopped)
						r.controller.restart();
					else
						r.controller.start().postCreate(null);
				} else {
					r.controller.resume().postResume();
				}
				r.state++;
			}
			while (r.state > state) {
				if (r.state == RESUMED)
					r.controller.pause();
				else {
					r.controller.stop();
					r.stopped = true;
				}
				r.state--;
			}
		}
	}
}
