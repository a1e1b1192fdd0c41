/*
 * Base class for the app's Robolectric tests. Before each test it mounts external storage and
 * resets the mInstance singletons of Manager and DataStore, so every test builds them afresh. Its
 * static helpers write tile-set folders in the file layout DataStore reads, start the chooser, and
 * drive grids, context-menu dialogs, option menus and touch gestures. Each action helper idles the
 * main looper afterwards, so posted work and short animations have run before the test asserts.
 */
package org.ellarex.games.flexmemory;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;

import org.ellarex.games.flexmemory.tileset.Manager;
import org.ellarex.games.flexmemory.tileset.Select;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A fresh app for each test: storage mounted, and no Manager or DataStore left from before. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	@Before
	public void freshApp() throws Exception {
		// Without a mounted state, storage-based code would take its unmounted path during the
		// test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (Class<?> c : new Class<?>[] { Manager.class, DataStore.class }) {
			// The field is static, so set(null, null) clears it with no instance. Without this, a
			// singleton from an earlier test in the same JVM would carry its sets and selection
			// over.
			Field f = c.getDeclaredField("mInstance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	static File store() {
		// The folder the app scans for user tile sets. Tests that write sets there create
		// subfolders under it.
		return new File(Environment.getExternalStorageDirectory(), DataStore.STORE_PATH);
	}

	/** A tile set as the app stores it: name.txt, tileNNN.png and, if asked, back.png. */
	static void writeSet(File dir, String name, int tiles, boolean back) throws IOException {
		dir.mkdirs();
		// The name is written with a trailing newline, as a one-line text file.
		try (FileWriter w = new FileWriter(new File(dir, DataStore.FN_NAME))) {
			w.write(name + "\n");
		}
		// When back is true the loop starts at -1, and that extra pass writes the back image. With
		// tiles = 3 and back = true it writes back.png, tile000.png, tile001.png and tile002.png.
		for (int i = back ? -1 : 0; i < tiles; i++) {
			Bitmap b = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
			// Each image gets its own opaque colour. For i = -1 the product is 0, giving plain
			// black; for i = 0 it is 0xFF3F2B17. The OR keeps alpha at FF even when the product
			// spills into the top byte.
			b.eraseColor(0xFF000000 | (i + 1) * 0x3F2B17);
			// %03d pads the index to three digits, so i = 7 gives tile007.png.
			String f = i < 0 ? DataStore.FN_BACK : String.format("tile%03d.png", i);
			try (FileOutputStream o = new FileOutputStream(new File(dir, f))) {
				b.compress(Bitmap.CompressFormat.PNG, 100, o);
			}
		}
	}

	static Select chooser() {
		return Robolectric.buildActivity(Select.class).setup().get();
	}

	/** The chooser's grid: the tile-set fragment's root view, which takes the fragment's id. */
	static AdapterView<?> chooserGrid(Activity a) {
		return (AdapterView<?>) a.findViewById(R.id.tile_select_frag);
	}

	static View child(AdapterView<?> g, int pos) {
		// getChildAt counts from the first visible row. For a position that is not laid out, the
		// view is built fresh from the adapter with no parent reuse.
		View v = g.getChildAt(pos - g.getFirstVisiblePosition());
		return v != null ? v : g.getAdapter().getView(pos, null, g);
	}

	static void tap(AdapterView<?> g, int pos) {
		// The item id is passed as 0. Handlers under test go by position.
		g.performItemClick(child(g, pos), pos, 0);
		ShadowLooper.idleMainLooper();
	}

	/** Long-presses an entry and returns the context menu's dialog. */
	static AlertDialog contextMenu(AdapterView<?> g, int pos) {
		child(g, pos).performLongClick();
		ShadowLooper.idleMainLooper();
		// Returns the most recent AlertDialog Robolectric has recorded. Callers read its list
		// items as MenuItems.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static int position(AlertDialog menu, int id) {
		ListView list = menu.getListView();
		int i = 0;
		// There is no end check, so the id must be in the menu.
		while (((MenuItem) list.getAdapter().getItem(i)).getItemId() != id) {
			i++;
		}
		return i;
	}

	static MenuItem item(AlertDialog menu, int id) {
		return (MenuItem) menu.getListView().getAdapter().getItem(position(menu, id));
	}

	static void choose(AlertDialog menu, int id) {
		// The click is made by position with no row view. That is enough for the dialog's item
		// listener.
		menu.getListView().performItemClick(null, position(menu, id), 0);
		ShadowLooper.idleMainLooper();
	}

	static void press(AlertDialog d, int button) {
		d.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	static void clickMenu(Activity a, int id) {
		// Robolectric's shadow delivers the item to the activity's option-menu handling without
		// opening the menu.
		shadowOf(a).clickMenuItem(id);
		ShadowLooper.idleMainLooper();
	}

	/** A finger put down inside the view and drawn by (dx, dy) pixels in a tenth of a second. */
	static void fling(Activity a, View v, float dx, float dy) {
		// The gesture starts 20 pixels in from the view's top-left corner, in window coordinates,
		// so it lands on the view.
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + 20, y = at[1] + 20;
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Sends four moves and then the up event, each 20 ms apart. The up comes at t + 100 ms
		// with the full offset. For dx = 300 the x steps are 60, 120, 180, 240 and 300.
		for (int i = 1; i <= 5; i++) {
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i,
					i < 5 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, x + dx * i / 5, y + dy * i / 5, 0));
		}
		ShadowLooper.idleMainLooper();
	}
}
