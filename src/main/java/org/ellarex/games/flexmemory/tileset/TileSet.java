package org.ellarex.games.flexmemory.tileset;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.ellarex.games.flexmemory.DataStore;

/** Class to hold a set of tiles and a back side. This is a generic, 
 * uh, Swiss Army knife so that we can add or remove tiles on the
 * fly.
 * 
 * @ingroup TILESET
 */
public class TileSet
{
	/* -- Common --------------------------------------------------- */
	/** List of tiles */
	protected List<Drawable> mTiles = new ArrayList<Drawable>();

	/** Back side */
	protected Drawable mBack = null;
	
	/** Name of set */
	protected String mName = "";
	
	/* -- Constructor ---------------------------------------------- */
	/** Constructor 
	 * @param name Name of set
	 */
	protected TileSet(String name)
	{
		mName = name;
	}

	/* -- Statics -------------------------------------------------- */
	public static TileSet createFromResources(String name, Context context, int id_back, int[] id_fronts)
	{
		Resources r = context.getResources();
		TileSet b = new BuiltinTileSet(name);
		// Zero or negative ids mean no back.
		if (id_back > 0) {
			b.mBack = r.getDrawable(id_back);
		}
		int n = id_fronts.length;
		for (int i = 0; i < n; i++) {
			Drawable d = r.getDrawable(id_fronts[i]);
			// Fronts that fail to load are dropped, so the set can have fewer tiles than ids.
			if (d != null)
				b.mTiles.add(d);
		}
		return b;
	}

	/** Create a new tile set from files.
	 * @param name Name of tile set
	 * @param context Context
	 * @param dir Directory 
	 * @param back Back side of tiles, if any
	 * @param fronts List of front side tiles
	 * @param from_user Flag to set whether we were created by the user or not
	 * @return New tile set
	 */
	public static TileSet createFromFiles(String name, 
	                                      Context context, 
	                                      File dir, 
	                                      File back,
	                                      List<File> fronts,
	                                      boolean from_user)
	{
		UserTileSet b = new UserTileSet(name,dir,from_user);
		if (back != null)
			b.mBack = new BitmapDrawable(context.getResources(),back.getPath());
		// Do the loading later.
		// However, prepare at least one tile so the UI gets something to
		// show
		b.mTiles.add(new BitmapDrawable(context.getResources(),fronts.get(0).getPath()));
		// mSize holds the full count while mTiles holds one, so isLoaded is false until load runs.
		b.mSize = fronts.size();
		return b;
	}
	
	public static TileSet createFromMemory(String name, 
	                                      Drawable back, 
	                                      List<Drawable> fronts)
	{
		UserTileSet b = new UserTileSet(name,DataStore.instance().getUniqueDir(),false);
		b.mBack = back;
		b.setTiles(fronts);
		return b;
	}

	public static TileSet copy(TileSet src, Context c)
	{
		// The source must be fully loaded first, or the copy would hold only its first tile.
		src.load(c); // Make sure it's loaded
		UserTileSet ret = new UserTileSet(src.getName() + " " + c.getString(android.R.string.copy),
		                                  DataStore.instance().getUniqueDir(),
		                                  false);
		// Back and tile drawables are shared with the source, not duplicated.
		ret.mBack = src.mBack;
		// setTiles counts the tiles copied, so a source whose load failed gives a loaded copy of
		// what it holds.
		ret.setTiles(src.mTiles);
		return ret;
	}
	
	/* -- Getters/setters ------------------------------------------ */
	public boolean load (Context c) { return true; }
	
	/** Check if we're loaded 
	 * @return true if loaded
	 */ 
	public boolean isLoaded() { return true; }

	/** Get number of tiles
	 * @return Number of tiles
	 */
	public int getNumTiles()
	{
		return mTiles.size();
	}

	/** Get a given tile 
	 * @param i Index of tile
	 * @return Drawable on success, null on failure.
	 */
	public Drawable getTile(int i)
	{
		return (i >= 0 && i < mTiles.size() ? mTiles.get(i) : null);
	}

	/** Check if we have a back 
	 * @return True if we have a back, false otherwise
	 */
	public boolean hasBack()
	{
		return mBack != null;
	}
	
	/** Get the back side of the tiles 
	 * @return Back side, or null if none
	 */
	public Drawable getBack()
	{
		return mBack;
	}

	/** Get the name of the set
	 * @return Set name
	 */
	public String getName()
	{
		return mName;
	}
	
	/** Remove all tiles */
	public void clearTiles()
	{
		mTiles.clear();
	}
	
	/** Set tiles 
	 * @param l List of tiles
	 */
	public void setTiles(List<Drawable> l)
	{
		mTiles.clear();
		for (int i = 0; i < l.size(); i++)
			mTiles.add(l.get(i));
	}
	
	/** Set back */
	public void setBack(Drawable b)
	{
		mBack = b;
	}
	
	/** Set name
	 * @param n Name to set 
	 */
	public void setName(String n)
	{
		mName = n;
	}

	/** Get name
	 * @return Name of set
	 */
	@Override
	public String toString()
	{
		return getName();
	}


}
