package org.ellarex.games.flexmemory.tileset;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.ellarex.games.flexmemory.DataStore;
import org.ellarex.games.flexmemory.size.Size;
import org.ellarex.games.flexmemory.tileset.builtin.ImgTileSet;
import org.ellarex.games.flexmemory.tileset.builtin.TuxTileSet;

/** Class to keep track of available tile sets 
 * <dl>
 *   <dt><b>Design Patterns:</b></dt>
 *   <dd>Singleton: There can be only one</dd>
 *   <dd>Memento: Keeps selected tile set and size between instances of game</dd>
 * </dl>
 * 
 */
public class Manager
{
	/* --- Static --------------------------------------------------- */
	/** Class tag */
	private static final String TAG = "Manager";

	/** Singleton instance */
	private static Manager mInstance = null;

	/* --- Common --------------------------------------------------- */
	/** Tile Sets */
	private ArrayList<TileSet> mSets = new ArrayList<TileSet>();

	/** Whether we have created the defaults */
	private boolean mGotDefaults = false;

	/** Currently selected TileSet */
	private int mTileSet = -1;

	/** Selected size */
	private int mSize = -1;
 

	/* --- Cloning -------------------------------------------------- */
	/** Cloning - not supported */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// The only instance must not be duplicated.
		throw new CloneNotSupportedException();
	}

	/** Instance getter */
	public synchronized static Manager instance()
	{
		// Synchronized so two threads can't each create an instance.
		if (mInstance == null)
			mInstance = new Manager();
		return mInstance;
	}

	private Manager()
	{
	}

	/** Add defaults sets.
	 * This only does something the very first time it's called.
	 * @param c Context
	 */
	public void addDefaults(Context c)
	{
		// Only do this once
		if (mGotDefaults)
			return;
		// Set before adding so a second call does nothing, even from rescan.
		mGotDefaults = true;
		// Add defaults sets
		add(ImgTileSet.create(c));
		add(TuxTileSet.create(c));
	}

	/** Add external sets. This will try to scan for them.
	 * @param c Context
	 */
	public void addExternals(Context c)
	{
		// External
		DataStore store = DataStore.instance();
		store.setContext(c);
		List<TileSet> l = store.scan();
		if (l != null && l.size() > 0)
			for (TileSet b : l) {
				// Sets are matched by name, so an external set with the name of one already
				// present is skipped.
				if (findSet(b.getName()) >= 0)
					continue;
				add(b);
			}
	}

	/** Rescan for tile sets 
	 * @param c Context
	 */
	public void rescan(Context c)
	{
		// Defaults
		if (!mGotDefaults)
			addDefaults(c);
		addExternals(c);
	}

	/** Add a tile set 
	 * @param set Tile set to add
	 */
	public void add(TileSet set)
	{
		mSets.add(set);
	}

	/** Remove a tile set 
	 * @param set Tile set to remove
	 */
	public void remove(TileSet set)
	{
		mSets.remove(set);
	}

	/** Remove a tile set by id
	 * @param id id to remove
	 */
	public void remove(int id)
	{
		if (id >= 0 && id < mSets.size())
			mSets.remove(id);
	}

	/** Get list of tile sets 
	 * @return List of tile sets
	 */
	public List<TileSet> sets()
	{
		// Returns the live list, not a copy; changes made through it also change the indices used
		// for selection.
		return mSets;
	}

	/** Get tile set by name
	 * @param name Name to look for
	 * @return Tile set with given name on success, null otherwise
	 */
	public TileSet get(String name)
	{
		for (TileSet s : mSets) {
			if (s.getName().equals(name))
				return s;
		}
		return null;
	}
	
	/** Get tile set by id
	 * @param id id of tile set
	 * @return Tile set on success, null otherwise
	 */
	public TileSet get(int id)
	{
		return (id >= 0 && id < mSets.size() ? mSets.get(id) : null);
	}

	/** Find a set name in list by index number 
	 * @param name Name to look for
	 * @return index of set if found, -1 if not found
	 */
	public int findSet(String name)
	{
		for (int i = 0; i < mSets.size(); i++) {
			TileSet s = mSets.get(i);
			if (s.getName().equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/** Select a tile set
	 * @param id Index of tile set to select
	 */
	public void selectTileSet(int id)
	{
		if (id >= 0 && id < mSets.size())
			mTileSet = id;
		else
			mTileSet = -1;
	}
	
	/** Deselect tile set */
	public void deselectTileSet()
	{
		mTileSet = -1;
	}
	
	/** Select a size
	 * @param id select size just by #
	 */
	public void selectSize(int id)
	{
		// The size index is not checked here; selectedSize returns null if it is out of range.
		mSize = id;
	}
	
	/** Deselect size */
	public void deselectSize()
	{
		mSize = -1;
	}

	/** Get selected tile set */
	public TileSet selectedTileSet()
	{
		// mTileSet is range checked only when selected; removing sets afterwards can leave it past
		// the end of the list.
		return (mTileSet < 0 ? null : mSets.get(mTileSet));
	}

	/** Get selected size 
	 * @return Selected size 
	 */
	public Size selectedSize()
	{
		if (mTileSet < 0 || mSize < 0)
			return null;
		// The size index is only meaningful against the list built for the selected set's tile
		// count, so it is resolved again here each time.
		List<Size> l = getPossibleSizes(selectedTileSet().getNumTiles());
		// The stored index may be out of range if the tile set changed after the size was picked.
		if (mSize >= l.size()) 
			return null;
		return l.get(mSize);
	}
	
	/** Get a list of possible sizes 
	 * @param nTotal Number of cells
	 * @return List of possible sizes, or null on error
	 */
	public List<Size> getPossibleSizes(int nTotal)
	{
		// It makes no sense to play with a single tile or less :-). 
		// Likewise, a single row does not make much sense - so 2 it
		// is as the minimum, dear!
		if (nTotal < 2)
			return null;
				
		List<Size> r = new ArrayList<Size>();
		// Work in cells, not pairs: each tile appears twice on the board, so 8 tiles give 16
		// cells.
		int n = 2*nTotal;
		
		// Add the symmetric on along the diagonal
		r.add(new Size(2,2));
		
		// Now check off-diagonal sizes that can hold the 
		// given total number of of tiles
		int i = 3;
		// As long as we have a combination that fits
		while (checkNCol(r,i,n)) {
			i++;
		}

		return r;
	}

	/** Get possible sizes for currently selected tile set
	 * @return List of possible sizes, or null on error
	 */
	public List<Size> getPossibleSizes()
	{
		if (mTileSet < 0)
			return null;
		return getPossibleSizes(selectedTileSet().getNumTiles());
	}
	/** Check for number of columns.
	 * @param r ArrayList to add possible combinations to
	 * @param n # of columns
	 * @param n_tot Number of elements
	 * @return true if successful, false otherwise
	 */
	private boolean checkNCol(List<Size> r, int n,int n_tot)
	{
		boolean ret = false;
		// Try number of rows equal to n-1 and n
		for (int i = n-1; i <= n; i++) {
			// Can we fit these?
			if (n_tot < n*i)
				continue;
			// Cannot have a odd number of even length rows.
			if ((n*i)%2 == 1)
				continue;
			// Size takes rows first, then columns.
			r.add(new Size(i,n));
			ret = true;
		}
		return ret;
	}

	/** Get selected tile set ID
	 * @return Tile set ID
	 */
	public int selectedTileSetId()
	{
		return mTileSet;
	}
	
	/** Get selected size ID 
	 * @return Size ID 
	 */
	public int selectedSizeId()
	{
		return mSize;
	}
	
	/** Select tile set by TileSet object 
	 * @param set Tile set to select
	 */
	public void selectTileSet(TileSet set)
	{
		if (set != null && mSets.contains(set)) {
			// Stores a position in mSets, so adding or removing sets afterwards can make the index
			// point at another set.
			mTileSet = mSets.indexOf(set);
		} else {
			Log.w(TAG,"TileSet " + set + " does not exist in list");
			mTileSet = -1;
		}
	}
}
