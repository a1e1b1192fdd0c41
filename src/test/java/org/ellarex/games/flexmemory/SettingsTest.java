/*
 * Checks the settings screen and the three values it stores, the about screen, the quit item, and
 * fling handling. Flings are tested both through whole activities and through a FlingListener
 * subclass that records what it passes on. screens builds the chooser, the size screen and a game
 * as a user reaches them, so the menu tests run on each of the three.
 */
package org.ellarex.games.flexmemory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.ellarex.games.flexmemory.create.Create;
import org.ellarex.games.flexmemory.tileset.Manager;
import org.ellarex.games.flexmemory.tileset.Select;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Settings, about, quit and flings. */
public class SettingsTest extends AppTest {
	/** The chooser, the size screen and a game, each as a user reaches it. */
	static Activity[] screens() {
		Select c = chooser();
		Activity size = GameTest.sizeScreen(c, 1);
		// The game is reached through its own chooser and size screen. sizeScreen has already
		// taken the first chooser's started intent.
		return new Activity[] { c, size, GameTest.game(chooser(), 1, 0).get() };
	}

	static String started(Activity a, int menu) {
		clickMenu(a, menu);
		// Returns the class of the activity the menu item started.
		Intent next = shadowOf(a).getNextStartedActivity();
		return next.getComponent().getClassName();
	}

	static Preferences settings() {
		return Robolectric.buildActivity(Preferences.class).setup().get();
	}

	@Test
	public void settingsFromEachMenuShowTheThreeSettings() {
		for (Activity a : screens()) {
			// The settings item opens Preferences from all three screens.
			assertEquals(Preferences.class.getName(), started(a, R.id.pref_menu));
		}
		Preferences p = settings();
		// Exactly three settings are shown.
		assertEquals(3, p.getPreferenceScreen().getPreferenceCount());
		assertEquals("Number of columns", p.findPreference("num_cols").getTitle());
		assertEquals("Flip duration (ms)", p.findPreference("flip_dur").getTitle());
		assertEquals("Folder of your tile sets", p.findPreference("user_dir").getTitle());
	}

	@Test
	public void numberOfColumnsSetsTheGrids() {
		for (String cols : new String[] { "5", "2" }) {
			((ListPreference) settings().findPreference("num_cols")).setValue(cols);
			// Screens are built after the value is stored, so they read it when they lay out.
			Select c = chooser();
			GridView sizes = (GridView) GameTest.sizeScreen(c, 0).findViewById(R.id.size_list);
			// With no user sets, position 2 is the entry for a new set, which leads to the Create
			// screen.
			tap(chooserGrid(c), 2);
			GridView tiles = (GridView) TileSetTest.create(c).findViewById(R.id.create_tile_list);
			for (GridView g : new GridView[] { (GridView) chooserGrid(c), sizes, tiles }) {
				// The chooser grid, the size grid and the Create screen's tile list all follow the
				// stored column count.
				assertEquals(Integer.parseInt(cols), g.getNumColumns());
			}
		}
	}

	@Test
	public void flipDurationSetsTheTurnOfThePieces() {
		for (String dur : new String[] { "400", "" }) {
			((EditTextPreference) settings().findPreference("flip_dur")).setText(dur);
			Game g = GameTest.game(chooser(), 0, 0).get();
			ViewFlipper piece = GameTest.piece(g, 0);
			// An empty duration falls back to 150 ms.
			long want = dur.isEmpty() ? 150 : 400;
			assertEquals(want, piece.getInAnimation().getDuration());
			// The in animation starts only after the out animation's length, so the second face
			// turns after the first. At 400 ms the in animation runs from 400 to 800 ms.
			assertEquals(want, piece.getInAnimation().getStartOffset());
			assertEquals(want, piece.getOutAnimation().getDuration());
		}
	}

	@Test
	public void emptyOrUnsetValuesFallBackToTheResources() {
		Context c = RuntimeEnvironment.getApplication();
		// With nothing stored, the values come from the resources: 3 columns and
		// /sdcard/FlexMemory.
		assertEquals(3, Preferences.getNumColumns(c));
		assertEquals("/sdcard/FlexMemory", Preferences.getUserDir(c));
		PreferenceManager.getDefaultSharedPreferences(c).edit().putString("num_cols", "")
				.putString("user_dir", "").commit();
		// Empty strings count as unset and fall back the same way.
		assertEquals(3, Preferences.getNumColumns(c));
		assertEquals("/sdcard/FlexMemory", Preferences.getUserDir(c));
		PreferenceManager.getDefaultSharedPreferences(c).edit().putString("user_dir", "/x").commit();
		// A non-empty folder is used as stored.
		assertEquals("/x", Preferences.getUserDir(c));
	}

	@Test
	public void aboutFromEachMenuAndAFlingClosesIt() {
		for (Activity a : screens()) {
			assertEquals(AboutActivity.class.getName(), started(a, R.id.about_menu));
		}
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		TextView text = (TextView) about.findViewById(R.id.about);
		assertEquals(about.getString(R.string.app_description), text.getText().toString());
		// A downward fling leaves the about screen open, and a sideways one closes it.
		fling(about, text, 0, 300);
		assertFalse(about.isFinishing());
		fling(about, text, 300, 0);
		assertTrue(about.isFinishing());
	}

	@Test
	public void quitClosesTheChooserAndTheSizeScreen() {
		Activity[] s = screens();
		// Only the chooser and the size screen are checked for quit.
		for (int i = 0; i < 2; i++) {
			clickMenu(s[i], R.id.quit_menu);
			assertTrue(s[i].isFinishing());
		}
	}

	@Test
	public void horizontalFlingLeavesGameSizeScreenAndCreate() {
		Activity[] s = screens();
		Select c = chooser();
		tap(chooserGrid(c), 2);
		Create cr = TileSetTest.create(c);
		// Gives the Create screen an unsaved tile and name, so leaving it is tested with work in
		// progress.
		TileSetTest.addTile(cr, 8);
		((TextView) cr.findViewById(R.id.create_name)).setText("Unsaved");
		Activity[] leave = { s[2], s[1], cr };
		int[] top = { R.id.grid, R.id.size_top, R.id.create_top };
		for (int i = 0; i < leave.length; i++) {
			View v = leave[i].findViewById(top[i]);
			// A vertical fling leaves each screen open, and a leftward one closes it.
			fling(leave[i], v, 0, -300);
			assertFalse(leave[i].isFinishing());
			fling(leave[i], v, -300, 0);
			assertTrue(leave[i].isFinishing());
		}
		// Leaving Create wrote nothing to the store and added no set to the two built-in ones.
		assertEquals(0, store().list().length);
		assertEquals(2, Manager.instance().sets().size());
	}

	/** Records what FlingListener hands on. */
	static class Recorder extends FlingListener {
		/**
		 * Null until the two-argument onFling is reached.
		 */
		float[] mGot;

		Recorder() {
			// A bare view only satisfies the constructor. No touches reach it.
			super(new View(RuntimeEnvironment.getApplication()));
		}

		@Override
		public boolean onFling(float vx, float vy) {
			mGot = new float[] { vx, vy };
			return true;
		}

		float[] fling(float dx, float dy, float vx, float vy) {
			// Cleared first, so a fling that is not passed on reads as null.
			mGot = null;
			// Builds a down event at the origin and an up event at (dx, dy) 50 ms later. These go
			// to the four-argument onFling with the given speeds.
			onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0),
					MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, dx, dy, 0), vx, vy);
			return mGot;
		}
	}

	@Test
	public void flingIsNormalisedAndDirectionsFollowTheRatio() {
		Recorder r = new Recorder();
		// A missing first event returns false and passes nothing on.
		assertFalse(r.onFling(null, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0), 3000, 0));
		assertNull(r.mGot);
		float e = 1e-6f;
		// The speed (3000, 4000) has length 5000, so it is passed on as (0.6, 0.8).
		assertEquals(0.6f, r.fling(200, 150, 3000, 4000)[0], e);
		assertEquals(0.8f, r.fling(200, 150, 3000, 4000)[1], e);
		// In this and the next two checks one axis is dropped before normalising, leaving the
		// other at length 1.
		assertEquals(1f, r.fling(200, 2, 3000, 4000)[0], e); // too short along y
		assertEquals(1f, r.fling(200, 150, 3000, 10)[0], e); // too slow along y
		assertEquals(1f, r.fling(200, 150, 1e7f, 4000)[1], e); // too fast along x
		// A y/x ratio of about 0.49 counts as horizontal. 0.75 counts as neither horizontal nor
		// vertical.
		assertTrue(r.isHorizontal(0.9f, 0.44f));
		assertFalse(r.isHorizontal(0.8f, 0.6f) || r.isVertical(0.8f, 0.6f));
		// isLeft holds for a positive x, isRight for a negative x, isUp for a negative y and
		// isDown for a positive y.
		assertTrue(r.isLeft(1, 0) && r.isRight(-1, 0) && r.isUp(0, -1) && r.isDown(0, 1));
		assertFalse(r.isLeft(-1, 0) || r.isUp(0, 1));
	}
}
