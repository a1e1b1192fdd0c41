/*
 * Robolectric tests that drive the tile-set chooser (Select) and the editor (Create) through their
 * widgets, then check what lands on disk, in Manager's set list and in the chooser grid. A launch
 * from the chooser is followed by create(), which builds the editor from the intent the chooser
 * started for result. addTile, from and builtin then answer the editor's dialogs in turn. Each
 * helper reads Robolectric's static "latest dialog" or "next started activity" state, so it must
 * run right after the action that produced that dialog or launch. chooser, chooserGrid, tap,
 * clickMenu, store, writeSet and freshApp come through AppTest.
 */
package org.ellarex.games.flexmemory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;

import org.ellarex.games.flexmemory.create.Create;
import org.ellarex.games.flexmemory.tileset.Manager;
import org.ellarex.games.flexmemory.tileset.Select;
import org.ellarex.games.flexmemory.tileset.UserTileSet;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Tile sets: create, edit, view, copy, remove, store, and sets found on disk. */
public class TileSetTest extends AppTest {
	/**
	 * Positions in the built-in gallery passed to builtin(); tests check their centre pixels, e.g.
	 * a SOLID_BLUE tile reads 0xFF1976D2 at (48,48) and SOLID_RED reads 0xFFD32F2F.
	 */
	private static final int SOLID_RED = 8, SOLID_BLUE = 9, EMPTY = 21;

	static Create create(Activity from) {
		// Takes the next launch recorded for from, removing it from Robolectric's queue, so each
		// launch can be turned into an editor only once.
		Intent i = shadowOf(from).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(Create.class, i).setup().get();
	}

	static AdapterView<?> tiles(Create cr) {
		// The editor's last cell is the add cell: addTile taps count - 1, and a fresh editor shows
		// just that one cell.
		return (AdapterView<?>) cr.findViewById(R.id.create_tile_list);
	}

	/** Answers the "take the image from" dialog: 0 camera, 1 picture, 2 built-in. */
	static void from(int method) {
		// method is the list position clicked; idling the main looper runs whatever the click
		// posted, so the next dialog or launch is in place for the caller.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, method, 0);
		ShadowLooper.idleMainLooper();
	}

	static void builtin(int pos) {
		Gallery g = (Gallery) ShadowDialog.getLatestDialog().findViewById(R.id.builtin_gallery);
		// The clicked view is a fresh one built by the adapter, so the gallery need not be laid
		// out and pos alone picks the image.
		g.performItemClick(g.getAdapter().getView(pos, null, g), pos, 0);
		ShadowLooper.idleMainLooper();
	}

	static void addTile(Create cr, int builtinPos) {
		// Tapping the add cell opens the source dialog; a fresh editor goes from 1 cell to 3 after
		// two calls, the add cell staying last.
		tap(tiles(cr), tiles(cr).getAdapter().getCount() - 1);
		from(2);
		builtin(builtinPos);
	}

	static Drawable tile(Create cr, int i) {
		// Builds the cell view for position i straight from the adapter, so the image is read
		// without a layout pass.
		return ((ImageView) tiles(cr).getAdapter().getView(i, null, tiles(cr))).getDrawable();
	}

	static int pixel(Drawable d, int x, int y) {
		// Holds only for bitmap drawables; any other drawable fails the cast.
		return ((BitmapDrawable) d).getBitmap().getPixel(x, y);
	}

	static String name(File dir) throws Exception {
		try (BufferedReader r = new BufferedReader(new FileReader(new File(dir, DataStore.FN_NAME)))) {
			// The name is the first line of the set's name file; an empty file gives null.
			return r.readLine();
		}
	}

	static String entryName(Select c, int pos) {
		View v = chooserGrid(c).getAdapter().getView(pos, null, chooserGrid(c));
		return ((TextView) v.findViewById(R.id.tileset_entry_name)).getText().toString();
	}

	static Create newCreate() {
		Select c = chooser();
		// With no user sets the chooser lists three entries, and position 2 is the create entry,
		// so this opens an empty editor.
		tap(chooserGrid(c), 2);
		return create(c);
	}

	/** Remove, edit and store are disabled on a locked set and enabled on one made here. */
	static void assertLocked(AlertDialog menu, boolean locked) {
		for (int id : new int[] { R.id.tileset_context_remove, R.id.tileset_context_edit,
				R.id.tileset_context_store }) {
			// Each of the three items must be the opposite of locked.
			assertEquals(!locked, item(menu, id).isEnabled());
		}
		// Dismissing lets the next contextMenu call open a new menu rather than find this one
		// still showing.
		menu.dismiss();
	}

	static File userFolder() throws Exception {
		File user = Files.createTempDirectory("user").toFile();
		// commit writes synchronously, so the app sees user_dir as soon as it next reads its
		// preferences.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("user_dir", user.getPath()).commit();
		return user;
	}

	/** Makes a set named name with two tiles through the chooser's create entry. */
	static Create made(Select c, String name) {
		// The create entry stays last as user sets are added, so count - 1 reaches it; after made
		// the editor holds two tiles plus the add cell, 3 cells.
		tap(chooserGrid(c), chooserGrid(c).getAdapter().getCount() - 1);
		Create cr = create(c);
		addTile(cr, SOLID_RED);
		addTile(cr, SOLID_BLUE);
		((EditText) cr.findViewById(R.id.create_name)).setText(name);
		clickMenu(cr, R.id.create_menu_done);
		return cr;
	}

	@Test
	public void createFromBuiltinWritesTheSetAndTheChooserListsIt() throws Exception {
		Select c = chooser();
		clickMenu(c, R.id.tileset_create);
		// The chooser's create menu item starts the editor with EDIT set to true.
		Intent fromMenu = shadowOf(c).getNextStartedActivityForResult().intent;
		assertTrue(fromMenu.getBooleanExtra("EDIT", false));
		tap(chooserGrid(c), 2);
		Create cr = create(c);
		// A new editor holds only the add cell.
		assertEquals(1, tiles(cr).getAdapter().getCount());

		View back = cr.findViewById(R.id.create_back_image);
		back.performClick();
		from(2);
		builtin(0);
		// Gallery position 0 as the back gives a centre pixel of 0xFFEF9A9A; picking EMPTY
		// afterwards replaces it.
		assertEquals(0xFFEF9A9A, pixel(((ImageView) back).getDrawable(), 48, 48));
		back.performClick();
		from(2);
		builtin(EMPTY);
		assertEquals(0xFFFF8C00, pixel(((ImageView) back).getDrawable(), 48, 48));
		addTile(cr, SOLID_RED);
		addTile(cr, SOLID_BLUE);
		addTile(cr, EMPTY);
		assertEquals(3, tiles(cr).getAdapter().getCount());
		// Tile 1 is the SOLID_BLUE one, after SOLID_RED at 0.
		assertEquals(0xFF1976D2, pixel(tile(cr, 1), 48, 48));

		((EditText) cr.findViewById(R.id.create_name)).setText("Mine");
		clickMenu(cr, R.id.create_menu_done);
		assertTrue(cr.isFinishing());
		// Saving writes one folder holding the name file, back.png and one numbered PNG per tile,
		// counting from 000.
		File[] dirs = store().listFiles();
		assertEquals(1, dirs.length);
		assertEquals("Mine", name(dirs[0]));
		for (String f : new String[] { "back.png", "tile000.png", "tile001.png" }) {
			assertTrue(f, new File(dirs[0], f).isFile());
		}
		// The grid grows from 3 to 4 and the new set sits at 2, ahead of the create entry.
		assertEquals(4, chooserGrid(c).getAdapter().getCount());
		assertEquals("Mine", entryName(c, 2));
	}

	@Test
	public void cameraAndPictureGoThroughACropApp() throws Exception {
		Create cr = newCreate();
		tap(tiles(cr), 0);
		from(0);
		Intent camera = shadowOf(cr).getNextStartedActivityForResult().intent;
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		// A shot returned while no crop app is installed ends in a toast.
		shadowOf(cr).receiveResult(camera, Activity.RESULT_OK, new Intent());
		assertEquals(cr.getString(R.string.create_no_crop_app), ShadowToast.getTextOfLatestToast());

		// Registers a fake activity answering the CROP action for images, so the editor has
		// exactly one crop app to start.
		ComponentName crop = new ComponentName("org.example.crop", "org.example.crop.Crop");
		shadowOf(cr.getPackageManager()).addActivityIfNotPresent(crop);
		IntentFilter filter = new IntentFilter("com.android.camera.action.CROP");
		filter.addDataType("image/*");
		shadowOf(cr.getPackageManager()).addIntentFilterForActivity(crop, filter);
		tap(tiles(cr), 0);
		from(1);
		Intent picture = shadowOf(cr).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, picture.getAction());
		Uri uri = Uri.parse("content://pictures/7");
		shadowOf(cr).receiveResult(picture, Activity.RESULT_OK, new Intent().setData(uri));
		Intent cropping = shadowOf(cr).getNextStartedActivityForResult().intent;
		// The picked picture's uri is handed straight to that single crop app.
		assertEquals(crop, cropping.getComponent());
		assertEquals(uri, cropping.getData());
		Bitmap photo = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.GREEN);
		// The cropped bitmap arrives in the "data" extra and fills cell 0; a new add cell follows,
		// so the count becomes 2.
		shadowOf(cr).receiveResult(cropping, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertEquals(2, tiles(cr).getAdapter().getCount());
		assertEquals(Color.GREEN, pixel(tile(cr, 0), 48, 48));

		// With two crop apps the user may cancel the choice: a picked picture stays, a shot goes.
		ComponentName crop2 = new ComponentName("org.example.crop2", "org.example.crop2.Crop");
		shadowOf(cr.getPackageManager()).addActivityIfNotPresent(crop2);
		shadowOf(cr.getPackageManager()).addIntentFilterForActivity(crop2, filter);
		tap(tiles(cr), 1);
		from(1);
		picture = shadowOf(cr).getNextStartedActivityForResult().intent;
		shadowOf(cr).receiveResult(picture, Activity.RESULT_OK, new Intent().setData(uri));
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		ShadowLooper.idleMainLooper();
		// Cancelling the crop choice for a picked picture deletes no content uri.
		assertTrue(shadowOf(cr.getContentResolver()).getDeletedUris().isEmpty());
		tap(tiles(cr), 1);
		from(0);
		camera = shadowOf(cr).getNextStartedActivityForResult().intent;
		// The camera is told to write to EXTRA_OUTPUT; creating that file lets the test see it
		// removed when the crop choice is cancelled.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertTrue(shot.createNewFile());
		shadowOf(cr).receiveResult(camera, Activity.RESULT_OK, new Intent());
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		ShadowLooper.idleMainLooper();
		assertFalse(shot.exists());
	}

	@Test
	public void maskMasksEveryTileAndTheBack() {
		Create cr = newCreate();
		addTile(cr, SOLID_RED);
		addTile(cr, SOLID_BLUE);
		ImageView back = (ImageView) cr.findViewById(R.id.create_back_image);
		back.performClick();
		from(2);
		builtin(SOLID_RED);
		cr.findViewById(R.id.create_mask).performClick();
		from(2);
		Gallery masks = (Gallery) ShadowDialog.getLatestDialog().findViewById(R.id.builtin_gallery);
		// The mask picker offers three images.
		assertEquals(3, masks.getAdapter().getCount());
		builtin(0);
		for (Drawable d : new Drawable[] { tile(cr, 0), tile(cr, 1), back.getDrawable() }) {
			// Every masked image has a fully transparent corner at (1,1) and an opaque centre.
			assertEquals(0, pixel(d, 1, 1));
			assertEquals(0xFF, Color.alpha(pixel(d, 48, 48)));
		}
		// Masking keeps a tile's own colour in the middle.
		assertEquals(0xFF1976D2, pixel(tile(cr, 1), 48, 48));
	}

	@Test
	public void tileContextMenuRemovesAndReplaces() {
		Create cr = newCreate();
		addTile(cr, SOLID_RED);
		addTile(cr, SOLID_BLUE);
		// Removing cell 0 (red) shifts blue to 0, and the count drops from 3 to 2.
		choose(contextMenu(tiles(cr), 0), R.id.create_context_remove);
		assertEquals(2, tiles(cr).getAdapter().getCount());
		assertEquals(0xFF1976D2, pixel(tile(cr, 0), 48, 48));
		// Edit replaces the cell in place, so the count stays 2 and cell 0 turns red.
		choose(contextMenu(tiles(cr), 0), R.id.create_context_edit);
		from(2);
		builtin(SOLID_RED);
		assertEquals(2, tiles(cr).getAdapter().getCount());
		assertEquals(0xFFD32F2F, pixel(tile(cr, 0), 48, 48));
		// An edit given up in the picker leaves the add cell adding.
		choose(contextMenu(tiles(cr), 0), R.id.create_context_edit);
		from(1);
		Intent picture = shadowOf(cr).getNextStartedActivityForResult().intent;
		// A picker cancelled during an edit must not leave the editor in edit mode: the next add
		// still appends, 2 to 3 cells, and cell 0 keeps its red.
		shadowOf(cr).receiveResult(picture, Activity.RESULT_CANCELED, null);
		addTile(cr, SOLID_BLUE);
		assertEquals(3, tiles(cr).getAdapter().getCount());
		assertEquals(0xFFD32F2F, pixel(tile(cr, 0), 48, 48));
	}

	@Test
	public void doneWithoutNameSavesNothing() {
		Create cr = newCreate();
		addTile(cr, SOLID_RED);
		clickMenu(cr, R.id.create_menu_done);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// With no name a dialog shows create_no_name, and the editor stays open.
		assertEquals(cr.getString(R.string.create_no_name), shadowOf(d).getMessage().toString());
		assertFalse(cr.isFinishing());
		assertEquals(0, store().list().length);
		// Manager still holds its two sets while the grid shows three entries, the third being the
		// create entry.
		assertEquals(2, Manager.instance().sets().size());
	}

	@Test
	public void failedSaveKeepsTheScreenUnderItsDialog() throws Exception {
		Select c = chooser();
		// Replacing the store folder with a plain file makes the save fail.
		assertTrue(store().delete() && store().createNewFile());
		Create cr = made(c, "Mine");
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(cr.getString(R.string.create_failed), shadowOf(failed).getMessage().toString());
		assertTrue(failed.isShowing());
		assertFalse(cr.isFinishing());
		// The negative button keeps the editor with its name and its 3 cells, so the user can try
		// again.
		press(failed, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(cr.isFinishing());
		assertEquals("Mine", ((EditText) cr.findViewById(R.id.create_name)).getText().toString());
		assertEquals(3, tiles(cr).getAdapter().getCount());
		clickMenu(cr, R.id.create_menu_done);
		assertEquals(4, chooserGrid(c).getAdapter().getCount());
		// Pressing the positive button of the dialog left by the second done finishes the editor;
		// by then the chooser lists 4 entries.
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(cr.isFinishing());
	}

	@Test
	public void editRewritesTheSameFolder() throws Exception {
		Select c = chooser();
		made(c, "Mine");
		File dir = store().listFiles()[0];
		// A set made here is not locked.
		assertLocked(contextMenu(chooserGrid(c), 2), false);
		choose(contextMenu(chooserGrid(c), 2), R.id.tileset_context_edit);
		Create cr = create(c);
		EditText name = (EditText) cr.findViewById(R.id.create_name);
		assertEquals("Mine", name.getText().toString());
		// The editor opens with the saved name and two tiles plus the add cell.
		assertEquals(3, tiles(cr).getAdapter().getCount());
		name.setText("Yours");
		addTile(cr, SOLID_RED);
		clickMenu(cr, R.id.create_menu_done);
		// Saving an edit reuses the set's folder; no second folder appears.
		assertArrayEquals(new File[] { dir }, store().listFiles());
		assertEquals("Yours", name(dir));
		// The added third tile is numbered 002.
		assertTrue(new File(dir, "tile002.png").isFile());
	}

	@Test
	public void viewIsReadOnly() {
		Select c = chooser();
		made(c, "Mine");
		choose(contextMenu(chooserGrid(c), 2), R.id.tileset_context_view);
		Create cr = create(c);
		assertFalse(cr.findViewById(R.id.create_name).isEnabled());
		assertFalse(cr.findViewById(R.id.create_back_image).isEnabled());
		assertEquals(View.GONE, cr.findViewById(R.id.create_mask).getVisibility());
		// View mode shows the two tiles with no add cell.
		assertEquals(2, tiles(cr).getAdapter().getCount());
		android.app.Dialog before = ShadowDialog.getLatestDialog();
		tap(tiles(cr), 1);
		// Tapping a tile in view mode opens no dialog: the latest dialog stays the same object.
		assertSame(before, ShadowDialog.getLatestDialog());
		clickMenu(cr, R.id.create_menu_done);
		assertTrue(cr.isFinishing());
	}

	@Test
	public void copyListsACopyNamedAfterTheSet() {
		Select c = chooser();
		// Position 1 is the built-in set named Tux; its copy is inserted at 2 with " Copy" after
		// the name and 38 tiles.
		choose(contextMenu(chooserGrid(c), 1), R.id.tileset_context_copy);
		assertEquals(4, chooserGrid(c).getAdapter().getCount());
		assertEquals("Tux Copy", entryName(c, 2));
		assertEquals(38, Manager.instance().get(2).getNumTiles());
	}

	@Test
	public void removeDeletesTheSetForGood() throws Exception {
		Select c = chooser();
		made(c, "Mine");
		choose(contextMenu(chooserGrid(c), 2), R.id.tileset_context_remove);
		assertEquals(3, chooserGrid(c).getAdapter().getCount());
		assertEquals(0, store().list().length);
		// After a restart the grid still has 3 entries, so the removal was written to disk.
		freshApp();
		assertEquals(3, chooserGrid(chooser()).getAdapter().getCount());
	}

	@Test
	public void storeMovesSetsIntoTheUserFolder() throws Exception {
		File user = userFolder();
		writeSet(new File(store(), "disk"), "Disk", 3, true);
		Select c = chooser();
		made(c, "Mine");
		// made writes a second folder in the store; excluding "disk" finds its name.
		String mine = store().listFiles((f) -> !f.getName().equals("disk"))[0].getName();
		// Positions 2 and 3 are the disk set and Mine; each is stored after confirming, then
		// reports user-supplied, lives under the user folder and is locked.
		for (int pos = 2; pos < 4; pos++) {
			choose(contextMenu(chooserGrid(c), pos), R.id.tileset_context_store);
			press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
			UserTileSet set = (UserTileSet) Manager.instance().get(pos);
			assertTrue(set.isUserSupplied());
			assertEquals(user, set.getDir().getParentFile());
			assertLocked(contextMenu(chooserGrid(c), pos), true);
		}
		// Storing moves the folders, so the store ends up empty.
		assertEquals(0, store().list().length);
		assertEquals("Disk", name(new File(user, "disk")));
		assertTrue(new File(user, "disk/tile002.png").isFile());
		assertTrue(new File(user, "disk/back.png").isFile());
		assertTrue(new File(user, mine + "/tile001.png").isFile());

		// A set whose folder was emptied since it was listed is not stored, and keeps its folder.
		File gone = new File(store(), "gone");
		writeSet(gone, "Gone", 2, false);
		freshApp();
		c = chooser();
		// Emptying the folder after the chooser has listed the set makes the store step fail.
		DataStore.instance().clearDirectory(gone);
		choose(contextMenu(chooserGrid(c), 2), R.id.tileset_context_store);
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(c.getString(R.string.tileset_save_failed), ShadowToast.getTextOfLatestToast());
		// The failed set keeps its original folder.
		assertEquals(gone, ((UserTileSet) Manager.instance().get(2)).getDir());
	}

	@Test
	public void chooserEntriesOfOneRowTakeOneHeight() throws Exception {
		writeSet(new File(store(), "four"), "Four", 4, false);
		GridView g = (GridView) chooserGrid(chooser());
		// Two built-in sets, Four and the create entry make four cells in three columns.
		assertEquals(3, g.getNumColumns());
		for (int i = 0; i < 4; i++) {
			// All four cells share one height, even across rows.
			assertEquals(g.getChildAt(0).getHeight(), g.getChildAt(i).getHeight());
		}
		// The fourth cell starts a second row, below the second cell.
		assertTrue(g.getChildAt(3).getTop() >= g.getChildAt(1).getBottom());
	}

	@Test
	public void setsOnDiskAreListedAndPlayWithAllTiles() throws Exception {
		File user = userFolder();
		writeSet(new File(store(), "a"), "A", 2, true);
		writeSet(new File(user, "b"), "B", 3, false);
		writeSet(new File(store(), "c"), "One tile", 1, false);
		writeSet(new File(store(), "d"), "", 2, false);
		new File(store(), "d/name.txt").delete();
		new File(store(), "d/name.txt").createNewFile();
		writeSet(new File(store(), "e"), "", 2, false);
		Select c = chooser();
		// Five entries: two built-in, A, B and the create entry; sets c, d and e are not listed.
		assertEquals(5, chooserGrid(c).getAdapter().getCount());
		assertEquals("A", entryName(c, 2));
		assertEquals("B", entryName(c, 3));
		// B has no back image, so getBack returns null; A's back reads black at its corner.
		assertNull(Manager.instance().get(3).getBack());
		assertEquals(Color.BLACK, pixel(Manager.instance().get(2).getBack(), 1, 1));
		// A's second tile is not loaded yet; starting a game with A loads it.
		assertNull(Manager.instance().get(2).getTile(1));
		assertLocked(contextMenu(chooserGrid(c), 0), true);
		Game g = GameTest.game(c, 2, 0).get();
		assertNotNull(Manager.instance().get(2).getTile(1));
		// The board for A's two tiles has 4 cells.
		assertEquals(4, GameTest.board(g).getAdapter().getCount());
	}
}
