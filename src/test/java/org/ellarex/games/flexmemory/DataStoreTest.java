/*
 * Exercises DataStore on its own, with no activity. It covers drawableToBitmap with and without a
 * mask, and store followed by scanDirectory on a folder under the test store, including how the
 * scan treats upper-case and other file names.
 */
package org.ellarex.games.flexmemory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.Arrays;

import org.ellarex.games.flexmemory.tileset.TileSet;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** DataStore's rules: the mask's pixels, store over an older save, and the scan's file names. */
public class DataStoreTest extends AppTest {
	static Bitmap filled(int color) {
		// A small solid bitmap. 8×8 is enough to set and read single pixels at the corners and the
		// middle.
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	@Test
	public void maskClearsKeepsOrPaintsEachPixel() {
		DataStore ds = DataStore.instance();
		Bitmap tile = filled(Color.RED);
		// With no mask, a BitmapDrawable's own Bitmap object comes back unchanged.
		assertSame(tile, ds.drawableToBitmap(new BitmapDrawable(tile)));
		Bitmap mask = filled(Color.WHITE);
		// Three kinds of mask pixel are set here: transparent at (0,0), white across most pixels,
		// and blue at (7,7).
		mask.setPixel(0, 0, Color.TRANSPARENT);
		mask.setPixel(7, 7, Color.BLUE);
		Bitmap out = ds.drawableToBitmap(new BitmapDrawable(tile), mask);
		// A transparent mask pixel clears the output pixel, a white one keeps the tile's red, and
		// a coloured one paints its own colour.
		assertEquals(0, out.getPixel(0, 0));
		assertEquals(Color.RED, out.getPixel(4, 4));
		assertEquals(Color.BLUE, out.getPixel(7, 7));
		// The tile still reads red at (0,0), so the mask was drawn into a new bitmap, not into the
		// tile.
		assertEquals(Color.RED, tile.getPixel(0, 0));
	}

	@Test
	public void storeReplacesAnOlderSaveAndScanReadsItBack() throws Exception {
		DataStore ds = DataStore.instance();
		ds.setContext(RuntimeEnvironment.getApplication());
		File dir = new File(store(), "set");
		Drawable[] d = { new BitmapDrawable(filled(Color.RED)), new BitmapDrawable(filled(Color.GREEN)),
				new BitmapDrawable(filled(Color.BLUE)) };
		// The first save has three tiles and no back. The second, into the same folder, has two
		// tiles and a back.
		assertTrue(ds.store(TileSet.createFromMemory("Three", null, Arrays.asList(d)), dir));
		assertTrue(ds.store(TileSet.createFromMemory("Two", d[0], Arrays.asList(d).subList(0, 2)), dir));
		// Only two tile files remain, so the older tile002.png is gone. A .nomedia file is written
		// alongside the set.
		assertEquals("[.nomedia, back.png, name.txt, tile000.png, tile001.png]",
				Arrays.toString(sorted(dir.list())));
		assertEquals("Two", ds.scanDirectory(dir).mName);

		// The renames check how the scan matches names by case.
		new File(dir, "name.txt").renameTo(new File(dir, "NAME.TXT"));
		new File(dir, "back.png").renameTo(new File(dir, "Back.PNG"));
		new File(dir, "tile001.png").renameTo(new File(dir, "tile001.PNG"));
		new File(dir, "tile002.jpg").createNewFile();
		DataStore.ScanResult r = ds.scanDirectory(dir);
		// Back.PNG is still taken as the back.
		assertEquals("Back.PNG", r.mBack.getName());
		// tile001.PNG is left out, while tile002.jpg is kept as a tile.
		assertEquals("[tile000.png, tile002.jpg]", Arrays.toString(sorted(r.mTiles.stream().map(File::getName)
				.toArray(String[]::new))));
	}

	static String[] sorted(String[] a) {
		// Sorts in place. File.list gives no fixed order, and the assertions compare whole arrays.
		Arrays.sort(a);
		return a;
	}
}
