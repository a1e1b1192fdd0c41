package org.ellarex.games.flexmemory.tileset;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.List;

import org.ellarex.games.flexmemory.DataStore;

public class UserTileSet extends TileSet
{
	/* --- Common --------------------------------------------------- */
	/** Directory */
	private File            mDir = null;

	/** Whether tile set was user supplied */
	private boolean         mUserSupplied = false;

	/** Number of tiles */
	public  int             mSize = 0;


	/* --- Methods -------------------------------------------------- */

	/** Construct the tileset
	 * @param name Name of tile set
	 * @param dir Directory to read files from.
	 * @param user_created whether we were created by the user or not.
	 */
	public UserTileSet(String name, File dir, boolean user_created)
	{
		super(name);
		mDir = dir;
		mUserSupplied = user_created;
	}

	/** Get whether we were supplied by user */
	public boolean isUserSupplied() { return mUserSupplied; }

	/** Get directory 
	 * @return Directory 
	 */
	public File getDir() { return mDir; }


	@Override
	public int getNumTiles()
	{
		// Reports the count known on disk, which can exceed the drawables already loaded.
		return mSize;
	}

	@Override
	public Drawable getTile(int i)
	{
		return (i >= 0 && i < mTiles.size() ? mTiles.get(i) : null);
	}
	
	@Override 
	public void clearTiles()
	{
		super.clearTiles();
		mSize = 0;
	}
	
	@Override
	public void setTiles(List<Drawable> l)
	{
		super.setTiles(l);
		// Keeps the count in step with the new list so the set counts as loaded.
		mSize = mTiles.size();
	}
	
		
	@Override
	public boolean load(Context c)
	{
		// Nothing to do if already loaded
		if (isLoaded())
			return true;
		
		DataStore.ScanResult r = DataStore.instance().scanDirectory(mDir);
		// A failed scan leaves the set as it was and reports failure.
		if (r == null) 
			return false;
		// The count comes from the latest directory scan and may differ from the earlier estimate.
		mSize = r.mTiles.size();
		if (r.mBack != null)
			mBack = new BitmapDrawable(c.getResources(),r.mBack.getPath());

		// Load bitmaps
		mTiles.clear();
		for (int i = 0; i < mSize; i++) 
			mTiles.add(new BitmapDrawable(c.getResources(),r.mTiles.get(i).getPath()));
		return true;
	}
	
	@Override
	public boolean isLoaded()
	{
		// Loaded means every counted tile has a drawable; a set counted with one decoded front is
		// not.
		return (mSize == mTiles.size());
	}

	
	/** Set directory 
	 * @param now New value of directory
	 */
	public void setDir(File now) { mDir = now; }
	
	/** Set if we're user created 
	 * @param user New value of flag
	 */
	public void setUserSupplied(boolean user) { mUserSupplied = user; }
}
