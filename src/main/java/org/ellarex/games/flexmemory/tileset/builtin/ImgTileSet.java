/*
 * Supplies the built-in tile set named "Images". create passes that name, the Context, one back
 * drawable and the fixed FRONTS array to TileSet.createFromResources.
 */
package org.ellarex.games.flexmemory.tileset.builtin;

import android.content.Context;

import org.ellarex.games.flexmemory.R;
import org.ellarex.games.flexmemory.tileset.TileSet;

/** Built-in tile set: back img_back, every other img_* drawable a front. */
public class ImgTileSet
{
	/**
	 * Holds 34 fronts, one per distinct tile. 8×8 needs 32 pairs and 8×9 needs 36, which is why
	 * StartTest expects this set's sizes to stop at 8×8.
	 */
	private static final int[] FRONTS = {
		R.drawable.img_bee, R.drawable.img_bell, R.drawable.img_bomb, R.drawable.img_butterfly,
		R.drawable.img_camera, R.drawable.img_cards, R.drawable.img_chesspiece,
		R.drawable.img_coffee, R.drawable.img_controller, R.drawable.img_cookie,
		R.drawable.img_drawingboard, R.drawable.img_fish, R.drawable.img_flower, R.drawable.img_fox,
		R.drawable.img_guitar, R.drawable.img_hat, R.drawable.img_heart, R.drawable.img_highhat,
		R.drawable.img_keys, R.drawable.img_ladybug, R.drawable.img_lifereef,
		R.drawable.img_lightbulb, R.drawable.img_lightning, R.drawable.img_palette,
		R.drawable.img_penquin, R.drawable.img_poerdrill, R.drawable.img_potatohead,
		R.drawable.img_star, R.drawable.img_tools, R.drawable.img_tools2, R.drawable.img_tower,
		R.drawable.img_toys, R.drawable.img_trafficlight, R.drawable.img_weather
	};

	/**
	 * Builds a new TileSet on each call from the same static resource ids.
	 */
	public static TileSet create(Context c)
	{
		// The name given here is the one the chooser shows for this set, as StartTest expects.
		return TileSet.createFromResources("Images", c, R.drawable.img_back, FRONTS);
	}
}
