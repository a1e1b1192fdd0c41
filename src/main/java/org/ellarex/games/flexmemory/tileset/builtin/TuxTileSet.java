/*
 * Supplies the built-in tile set named "Tux". It is built the same way as the Images set: create
 * hands its name, the Context, the back drawable and a static FRONTS array to
 * TileSet.createFromResources.
 */
package org.ellarex.games.flexmemory.tileset.builtin;

import android.content.Context;

import org.ellarex.games.flexmemory.R;
import org.ellarex.games.flexmemory.tileset.TileSet;

/** Built-in tile set: back tux_back, every other tux_* drawable a front. */
public class TuxTileSet
{
	/**
	 * Holds 38 fronts. That covers the 36 pairs of an 8×9 board, the largest size StartTest and
	 * StateTest expect for this set.
	 */
	private static final int[] FRONTS = {
		R.drawable.tux_android, R.drawable.tux_angrybird, R.drawable.tux_babouche,
		R.drawable.tux_batman, R.drawable.tux_buaby, R.drawable.tux_casear, R.drawable.tux_chewbacca,
		R.drawable.tux_daredevil, R.drawable.tux_devil, R.drawable.tux_dora, R.drawable.tux_fairy,
		R.drawable.tux_gandalf, R.drawable.tux_garfield, R.drawable.tux_hellokitty,
		R.drawable.tux_homer, R.drawable.tux_indianajones, R.drawable.tux_ironman,
		R.drawable.tux_jedi, R.drawable.tux_jigglypux, R.drawable.tux_misterbean,
		R.drawable.tux_obelix, R.drawable.tux_pharao, R.drawable.tux_pigglet,
		R.drawable.tux_playbunny, R.drawable.tux_princess, R.drawable.tux_r2d2,
		R.drawable.tux_ratatoui, R.drawable.tux_ravingrabbit, R.drawable.tux_santaclause,
		R.drawable.tux_sherlockholmes, R.drawable.tux_silversurfer, R.drawable.tux_smurph,
		R.drawable.tux_sonic, R.drawable.tux_spiderman, R.drawable.tux_spongebob,
		R.drawable.tux_viking, R.drawable.tux_winnie, R.drawable.tux_yoda
	};

	/**
	 * Returns a fresh TileSet on each call, drawn from the same static resource ids.
	 */
	public static TileSet create(Context c)
	{
		// The name "Tux" reappears in the chooser entry, in the size screen title and in the game
		// title "Tux 2×3".
		return TileSet.createFromResources("Tux", c, R.drawable.tux_back, FRONTS);
	}
}
