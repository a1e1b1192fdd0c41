/*
 * Tests State and Manager without any activity. The test class is itself the State.Listener and
 * records each callback as a short string in mEvents, so assertions compare the exact order of
 * init, restore, flip, move and complete events. dealt builds a State for set 1 at a given size
 * index and shuffles it, and partner finds the other position holding the same id.
 */
package org.ellarex.games.flexmemory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.ellarex.games.flexmemory.size.Size;
import org.ellarex.games.flexmemory.tileset.Manager;
import org.ellarex.games.flexmemory.tileset.TileSet;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules a game rests on: State's flip, match, completion, save and restore; Manager's sizes. */
public class StateTest extends AppTest implements State.Listener {
	private final List<String> mEvents = new ArrayList<String>();
	private SharedPreferences mPrefs;

	@Before
	public void defaults() {
		Context c = RuntimeEnvironment.getApplication();
		// freshApp has cleared Manager, so the built-in sets are loaded again here. The "state"
		// preferences are the ones Game saves into.
		Manager.instance().addDefaults(c);
		mPrefs = c.getSharedPreferences("state", Context.MODE_PRIVATE);
	}

	public void onInit(TileSet tileset, Size size) { mEvents.add("init " + size); }
	public void onRestore(TileSet tileset, Size size) { mEvents.add("restore " + size); }
	public void onFlip(int tile) { mEvents.add("flip " + tile); }
	public void onMove(int moves) { mEvents.add("move " + moves); }
	public void onComplete(int moves) { mEvents.add("complete " + moves); }

	private State dealt(int sizeNo) {
		State s = new State();
		s.setListener(this);
		// Uses set 1, Tux. Size 0 is 2×2.
		s.init(1, sizeNo);
		s.shuffle();
		return s;
	}

	private static int partner(State s, int i) {
		for (int j = 0; j < s.getSize(); j++) {
			if (j != i && s.getId(j) == s.getId(i)) {
				return j;
			}
		}
		// Returns -1 when no other position has the same id.
		return -1;
	}

	@Test
	public void shuffleDealsPairsAndFlipFollowsTheRules() {
		State s = dealt(0);
		assertEquals("[init 2×2]", mEvents.toString());
		for (int i = 0; i < 4; i++) {
			assertTrue(partner(s, i) >= 0);
		}
		int a = 0, b = partner(s, 0) == 1 ? 2 : 1;
		mEvents.clear();
		s.flip(a);
		// Flipping a piece that is already up fires nothing.
		s.flip(a);
		s.flip(b);
		assertEquals("[flip 0, flip " + b + ", move 1]", mEvents.toString());
		// getUp(k) gives the position of the k-th face-up piece, or -1 when there is no such
		// piece.
		assertEquals(a, s.getUp(0));
		assertEquals(b, s.getUp(1));
		assertEquals(-1, s.getUp(2));

		mEvents.clear();
		// A third flip first turns the mismatched pair down, firing a flip for each. Flipping a
		// then matches its partner and counts move 2.
		s.flip(partner(s, a));
		s.flip(a);
		assertEquals("[flip 0, flip " + b + ", flip " + partner(s, a) + ", flip 0, move 2]",
				mEvents.toString());
		assertTrue(s.isFound(a) && s.isFound(partner(s, a)));
		// Found pieces no longer count as up.
		assertEquals(-1, s.getUp(0));

		mEvents.clear();
		// Flipping a found piece fires nothing. Turning the last pair fires move 3, then complete
		// 3.
		s.flip(a);
		assertTrue(mEvents.isEmpty());
		s.flip(b);
		s.flip(partner(s, b));
		assertEquals("[flip " + b + ", flip " + partner(s, b) + ", move 3, complete 3]", mEvents.toString());
	}

	@Test
	public void saveRestoresTheBoardAndBadArraysAreRefused() {
		// Size 2 is 3×4, 12 pieces. The board is left with one found pair and one piece up.
		State s = dealt(2);
		s.flip(0);
		s.flip(partner(s, 0));
		s.flip(partner(s, 0) == 1 ? 2 : 1);
		s.save(mPrefs);

		mEvents.clear();
		State r = new State();
		r.setListener(this);
		assertTrue(r.restore(mPrefs));
		// Restoring fires onRestore with the saved size, not onInit.
		assertEquals("[restore 3×4]", mEvents.toString());
		for (int i = 0; i < 12; i++) {
			assertEquals(s.getId(i), r.getId(i));
			assertEquals(s.isFound(i), r.isFound(i));
		}
		assertEquals(s.getUp(0), r.getUp(0));
		int y = 0;
		// Finds the first piece that is neither found nor up. Turning it pairs it with the piece
		// already up, which counts move 2.
		while (r.isFound(y) || y == r.getUp(0)) {
			y++;
		}
		r.flip(y);
		assertEquals("move 2", mEvents.get(mEvents.size() - 1));

		mEvents.clear();
		// A malformed array and a missing key both make restore return false. After clear, nothing
		// can be restored, and no callback fires on any failed restore.
		mPrefs.edit().putString("found", "[true,").commit();
		assertFalse(new State().restore(mPrefs));
		mPrefs.edit().remove("found").commit();
		assertFalse(new State().restore(mPrefs));
		s.clear(mPrefs);
		assertFalse(r.restore(mPrefs));
		assertTrue(mEvents.isEmpty());
	}

	@Test
	public void sizesFitTheTileCount() {
		Manager m = Manager.instance();
		// A single tile gives no sizes at all.
		assertNull(m.getPossibleSizes(1));
		assertEquals("[2×2]", m.getPossibleSizes(2).toString());
		// A size is offered when its pairs fit the tile count: 3 tiles allow 2×2 (2 pairs) and 2×3
		// (3 pairs), and 8 tiles reach 4×4.
		assertEquals("[2×2, 2×3]", m.getPossibleSizes(3).toString());
		assertEquals("[2×2, 2×3, 3×4, 4×4]", m.getPossibleSizes(8).toString());
		m.selectTileSet(1);
		// Tux has 11 sizes, indices 0 to 10, so index 11 leaves no size selected.
		m.selectSize(11);
		assertNull(m.selectedSize());
		m.selectSize(10);
		assertEquals("8×9", m.selectedSize().toString());
	}
}
