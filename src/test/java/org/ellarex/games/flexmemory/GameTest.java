/*
 * Plays the game through its screens. sizeScreen taps a set in the chooser and builds the size
 * activity from the intent the chooser started; game taps a size there and builds Game from the
 * next intent. The board helpers read each piece's ViewFlipper from the grid's adapter, and
 * partners pairs positions whose front drawables are the same object. The tests cover the size
 * list and its previews, the large-screen side pane, a full play with move counting and the finish
 * dialog, cell sizes, the game menu, the board kept across pause and resume, and a set whose files
 * vanish.
 */
package org.ellarex.games.flexmemory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.ellarex.games.flexmemory.size.Size;
import org.ellarex.games.flexmemory.tileset.Manager;
import org.ellarex.games.flexmemory.tileset.Select;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Playing: choose a set and a size, turn pieces, finish, the game menu, pause and resume. */
public class GameTest extends AppTest {
	/** Taps a set in the chooser; on a phone-size screen that opens the size screen. */
	static org.ellarex.games.flexmemory.size.Select sizeScreen(Select c, int set) {
		tap(chooserGrid(c), set);
		// Robolectric records the started intent but does not open the activity, so the next
		// screen is built by hand from that intent.
		Intent next = shadowOf(c).getNextStartedActivity();
		return Robolectric.buildActivity(org.ellarex.games.flexmemory.size.Select.class, next).setup().get();
	}

	static ActivityController<Game> game(Select c, int set, int size) {
		org.ellarex.games.flexmemory.size.Select s = sizeScreen(c, set);
		tap((AdapterView<?>) s.findViewById(R.id.size_list), size);
		Intent next = shadowOf(s).getNextStartedActivity();
		// On this screen size, picking a size must go straight to Game.
		assertEquals(Game.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(Game.class, next).setup();
	}

	static AdapterView<?> board(Game g) {
		return (AdapterView<?>) g.findViewById(R.id.grid);
	}

	static ViewFlipper piece(Game g, int i) {
		// Asks the adapter for the view at i, so pieces not laid out on screen can be read too.
		return (ViewFlipper) board(g).getAdapter().getView(i, null, board(g));
	}

	static boolean up(Game g, int i) {
		// Child 1 of the flipper holds the front image, so showing it means the piece is face up.
		return piece(g, i).getDisplayedChild() == 1;
	}

	static Drawable face(Game g, int i, int id) {
		return ((ImageView) piece(g, i).findViewById(id)).getDrawable();
	}

	/** For each position, the position that holds the same tile. */
	static int[] partners(Game g) {
		int n = board(g).getAdapter().getCount();
		int[] p = new int[n];
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++) {
				// Matches by identity: two positions share a tile when their fronts are the same
				// Drawable object. With pairs there is exactly one j for each i.
				if (i != j && face(g, i, R.id.pieceFrontImage) == face(g, j, R.id.pieceFrontImage)) {
					p[i] = j;
				}
			}
		}
		return p;
	}

	static void findAll(Game g) {
		int[] p = partners(g);
		for (int i = 0; i < p.length; i++) {
			// After i and p[i] are turned together they are found and stay up, so p[i] is skipped
			// later. On a fresh board this takes one move per pair.
			if (!up(g, i)) {
				tap(board(g), i);
				tap(board(g), p[i]);
			}
		}
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	@Test
	public void sizeScreenListsTheSizesOfTheTappedSet() {
		// Positions 0 and 1 are the two built-in sets.
		for (int set = 0; set < 2; set++) {
			org.ellarex.games.flexmemory.size.Select s = sizeScreen(chooser(), set);
			String name = Manager.instance().get(set).getName();
			assertEquals("Choose a size (" + name + ")", s.getTitle().toString());
			AdapterView<?> sizes = (AdapterView<?>) s.findViewById(R.id.size_list);
			List<Size> want = Manager.instance().getPossibleSizes(Manager.instance().get(set).getNumTiles());
			assertEquals(want.size(), sizes.getAdapter().getCount());
			for (int i = 0; i < want.size(); i++) {
				TableLayout table = (TableLayout) sizes.getAdapter().getView(i, null, sizes);
				// A size's preview is a table with mRow rows and mCol cells in the first row.
				assertEquals(want.get(i).mRow, table.getChildCount());
				assertEquals(want.get(i).mCol, ((TableRow) table.getChildAt(0)).getChildCount());
			}
		}
	}

	@Test
	public void sizePreviewsShowTheirCells() {
		GridView sizes = (GridView) sizeScreen(chooser(), 1).findViewById(R.id.size_list);
		Bitmap[] seen = new Bitmap[2];
		for (int i = 0; i < 2; i++) {
			View v = sizes.getChildAt(i * 3); // 2×2 and 4×4, both two icons wide
			seen[i] = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
			// Draws each preview into its own bitmap. Different pixels show that the previews
			// reflect their sizes.
			v.draw(new Canvas(seen[i]));
		}
		assertFalse(seen[0].sameAs(seen[1]));
	}

	@Test
	@Config(qualifiers = "large")
	public void largeScreenShowsSizesBesideTheListAndStartsTheGame() {
		Select c = chooser();
		// On a large screen the tap starts no activity. The size screen appears as a fragment
		// tagged "SIZE", and pending transactions are run so its view exists before the checks.
		chooserGrid(c).performItemClick(child(chooserGrid(c), 1), 1, 0);
		c.getFragmentManager().executePendingTransactions();
		View pane = c.getFragmentManager().findFragmentByTag("SIZE").getView();
		assertEquals(400f, pane.getTranslationX(), 0); // slides in from the right
		// Idling lets the slide-in finish, bringing the pane to rest.
		ShadowLooper.idleMainLooper();
		assertEquals(0f, pane.getTranslationX(), 0);
		assertEquals("Tux - Choose a size", c.getTitle().toString());
		// The pane sits in the chooser's tile_select_size container.
		assertSame(c.findViewById(R.id.tile_select_size), pane.getParent());
		AdapterView<?> sizes = (AdapterView<?>) pane.findViewById(R.id.size_list);
		// Tux offers 11 sizes, the same list StartTest shows.
		assertEquals(11, sizes.getAdapter().getCount());
		// Position 2 is 3×4. The choice is recorded in Manager as well as starting Game.
		tap(sizes, 2);
		assertEquals(Game.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		assertEquals("3×4", Manager.instance().selectedSize().toString());
	}

	@Test
	public void playTurnsPiecesCountsMovesAndFinishes() {
		// Set 1 is Tux and size 1 is 2×3, so the board has 6 pieces.
		Game g = game(chooser(), 1, 1).get();
		assertEquals("Tux 2×3", g.getTitle().toString());
		assertEquals(6, board(g).getAdapter().getCount());
		for (int i = 0; i < 6; i++) {
			assertFalse(up(g, i));
			assertSame(Manager.instance().get(1).getBack(), face(g, i, R.id.pieceBackImage));
		}
		int[] p = partners(g);
		// b is a piece that does not match a: position 2 if 1 is a's partner, otherwise 1.
		int a = 0, b = p[0] == 1 ? 2 : 1;
		tap(board(g), a);
		tap(board(g), b);
		// A move counts when a second piece turns up.
		assertEquals("1 move", text(g.findViewById(R.id.moves)));
		assertTrue(up(g, a) && up(g, b));
		tap(board(g), a); // already up: nothing
		assertEquals("1 move", text(g.findViewById(R.id.moves)));
		tap(board(g), p[a]); // turns the mismatch back first
		// The third tap turned the mismatched pair back down and turned p[a] up.
		assertFalse(up(g, a) || up(g, b));
		tap(board(g), a);
		// p[a] was already up, so turning a completes the pair and counts the second move.
		assertEquals("2 moves", text(g.findViewById(R.id.moves)));
		tap(board(g), a); // found: nothing
		assertTrue(up(g, a) && up(g, p[a]));
		assertEquals("2 moves", text(g.findViewById(R.id.moves)));

		// Advancing the clock three seconds moves the timer to 00:03. The finish message repeats
		// that time.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals("00:03", text(g.findViewById(R.id.timer)));
		// Two pairs remain, so findAll adds two moves: 2 + 2 = 4.
		findAll(g);
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		String msg = shadowOf(done).getMessage().toString();
		assertTrue(msg, msg.contains("00:03") && msg.contains("4 moves"));
		// The positive button starts a new round: every piece down, the activity still open, and
		// the move count back to 0.
		press(done, AlertDialog.BUTTON_POSITIVE);
		for (int i = 0; i < 6; i++) {
			assertFalse(up(g, i));
		}
		assertFalse(g.isFinishing());

		assertEquals("0 moves", text(g.findViewById(R.id.moves)));
		// A fresh 2×3 board solved by findAll takes 3 moves. The leading space keeps "13 moves"
		// from matching.
		findAll(g);
		done = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(done).getMessage().toString().contains(" 3 moves"));
		// The negative button ends the activity.
		press(done, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(g.isFinishing());
	}

	@Test
	public void boardKeepsItsCellSizeAsPiecesTurn() {
		// Size 4 is 4×5.
		Game g = game(chooser(), 1, 4).get();
		assertEquals("Tux 4×5", g.getTitle().toString());
		GridView b = (GridView) board(g);
		int cell = b.getChildAt(0).getWidth();
		// A cell fits within the grid's column width.
		assertTrue(cell > 0 && cell <= b.getColumnWidth());
		for (int i = 0; i < 3; i++) {
			// Turning pieces one by one must not change any cell's width or height, and cells stay
			// square.
			tap(b, i);
			for (int j = 0; j < b.getChildCount(); j++) {
				assertEquals(cell, b.getChildAt(j).getWidth());
				assertEquals(cell, b.getChildAt(j).getHeight());
			}
		}
	}

	/** On portrait screens each board draws as many columns as its cells are sized for. */
	@Test
	public void portraitBoardsKeepTheirCellsInside() {
		for (String screen : new String[] {"w320dp-h470dp", "w360dp-h740dp"}) {
			// The qualifiers are set before the activities are built, so each board is laid out
			// for that screen.
			RuntimeEnvironment.setQualifiers(screen);
			// Each pair is {set, size}: Images 2×3 and Tux 4×5.
			for (int[] pick : new int[][] {{0, 1}, {1, 4}}) {
				GridView b = (GridView) board(game(chooser(), pick[0], pick[1]).get());
				assertTrue(b.getWidth() < b.getHeight());
				for (int j = 0; j < b.getChildCount(); j++) {
					View v = b.getChildAt(j);
					String at = screen + " " + pick[1] + " cell " + j;
					// Every cell lies inside the grid's bounds.
					assertTrue(at, v.getLeft() >= 0 && v.getRight() <= b.getWidth());
					assertTrue(at, v.getTop() >= 0 && v.getBottom() <= b.getHeight());
					View next = b.getChildAt(j + 1);
					// Neighbours in one row must not overlap.
					if (next != null && next.getTop() == v.getTop()) {
						assertTrue(at, v.getRight() <= next.getLeft());
					}
				}
			}
		}
	}

	@Test
	public void menuReshufflesAndGivesUp() {
		// Set 0 at size 2 is 3×4, hence the 12 pieces checked below.
		ActivityController<Game> c = game(chooser(), 0, 2);
		Game g = c.get();
		tap(board(g), 0);
		tap(board(g), 1);
		assertEquals("1 move", text(g.findViewById(R.id.moves)));
		ViewFlipper first = piece(g, 0);
		// The refresh item deals again. The count drops to 0, the piece views are rebuilt, and
		// every piece is face down.
		clickMenu(g, R.id.game_menu_refresh);
		assertEquals("0 moves", text(g.findViewById(R.id.moves)));
		assertNotSame(first, piece(g, 0));
		for (int i = 0; i < 12; i++) {
			assertFalse(up(g, i));
		}
		// Pausing saves the game into the "state" preferences, including the key "placed".
		c.pause().resume();
		SharedPreferences saved = g.getSharedPreferences("state", 0);
		assertTrue(saved.contains("placed"));
		// Giving up empties those saved preferences and closes the game.
		clickMenu(g, R.id.game_menu_giveup);
		assertTrue(saved.getAll().isEmpty());
		assertTrue(g.isFinishing());
	}

	@Test
	public void resumeShowsTheSameBoard() {
		ActivityController<Game> c = game(chooser(), 0, 3);
		Game g = c.get();
		int[] p = partners(g);
		// Leaves one found pair plus one more piece face up, after a single counted move.
		tap(board(g), 0);
		tap(board(g), p[0]);
		tap(board(g), p[0] == 1 ? 2 : 1);
		int n = board(g).getAdapter().getCount();
		Drawable[] fronts = new Drawable[n];
		for (int i = 0; i < n; i++) {
			fronts[i] = face(g, i, R.id.pieceFrontImage);
		}
		ViewFlipper before = piece(g, 0);
		// A full stop and restart rebuilds the piece views. Each position must keep the same front
		// Drawable, the same pieces up, and the move count.
		c.pause().stop().restart().start().resume();
		assertNotSame(before, piece(g, 0));
		for (int i = 0; i < n; i++) {
			assertSame(fronts[i], face(g, i, R.id.pieceFrontImage));
			assertEquals(i == 0 || i == p[0] || i == (p[0] == 1 ? 2 : 1), up(g, i));
		}
		assertEquals("1 move", text(g.findViewById(R.id.moves)));
	}

	@Test
	public void setWhoseTilesCannotLoadShowsLoadFailed() throws Exception {
		File dir = new File(store(), "lost");
		// A three-tile set with no back in the store folder "lost".
		writeSet(dir, "Lost", 3, false);
		// The chooser is built while all three tiles exist, so it lists the set at position 2,
		// after the two built-in sets.
		Select c = chooser();
		// Deleting two tiles after the chooser has listed the set leaves it unable to load when
		// the game starts.
		new File(dir, "tile001.png").delete();
		new File(dir, "tile002.png").delete();
		Game g = game(c, 2, 0).get();
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		// The game reports the failure in a dialog, and its positive button closes the game.
		assertEquals(g.getString(R.string.game_load_failed), shadowOf(failed).getMessage().toString());
		press(failed, AlertDialog.BUTTON_POSITIVE);
		assertTrue(g.isFinishing());
	}
}
