/*
 * Opens the activity named by the package's launch intent, whatever class that is, and checks the
 * chooser grid it shows. The grid must list the two built-in sets with their names and size lists,
 * then the entry for making a new set.
 */
package org.ellarex.games.flexmemory;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The start: what the launcher opens, and what the tile-set chooser shows. */
public class StartTest extends AppTest {
	@Test
	public void launcherShowsBuiltinSetsAndCreateEntry() throws Exception {
		// The launch intent comes from the package manager, so the check follows whatever the
		// manifest marks as the launcher activity.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("org.ellarex.games.flexmemory");
		Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(main, launch).setup().get();

		AdapterView<?> grid = chooserGrid(a);
		// The store is empty, so only the two built-in sets and the new-set entry are listed.
		assertEquals(3, grid.getAdapter().getCount());
		// Each description lists the set's possible sizes, joined by commas.
		String[][] want = {
				{ "Images", "2×2,2×3,3×4,4×4,4×5,5×6,6×6,6×7,7×8,8×8" },
				{ "Tux", "2×2,2×3,3×4,4×4,4×5,5×6,6×6,6×7,7×8,8×8,8×9" },
				{ "New tile set", "Make a tile set of your own" } };
		for (int i = 0; i < want.length; i++) {
			View entry = grid.getAdapter().getView(i, null, grid);
			assertEquals(want[i][0], text(entry, R.id.tileset_entry_name));
			assertEquals(want[i][1], text(entry, R.id.tileset_entry_desc));
		}
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
