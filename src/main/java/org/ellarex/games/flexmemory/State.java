/*
 * Holds one memory game's board: the tileset and size indexes, the tile id at each position, which
 * positions are matched, up to two face-up positions and the move count. init followed by shuffle,
 * or restore alone, must run before flip, because both resolve the tileset and size and build the
 * arrays. flip applies the turn rules and reports each flip, move, match-completion and restore to
 * a single Listener. save and restore keep this in SharedPreferences, storing the two arrays as
 * JSON array strings, and clear removes those keys.
 */
package org.ellarex.games.flexmemory;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.Map;

import org.ellarex.games.flexmemory.size.Size;
import org.ellarex.games.flexmemory.tileset.Manager;
import org.ellarex.games.flexmemory.tileset.TileSet;
import org.json.JSONArray;
import org.json.JSONException;

public class State {
  // --- Logging facilities ----------------------------------------------
  private static final String TAG = "State";

  // --- Constants -------------------------------------------------------
  private static final String TILESET_ID = "tileSetId";
  private static final String SIZE_ID    = "sizeId";
  private static final String MOVES      = "moves";
  private static final String PLACED     = "placed";
  private static final String FOUND      = "found";
  private static final String UP0        = "faceUp0";
  private static final String UP1        = "faceUp1";

  // --- State data ------------------------------------------------------
  private int     mTileSetNo = -1;
  private int     mSizeNo    = -1;
  private Size    mSize      = null;
  private TileSet mTileSet   = null;
  private int[]   mPlaced    = null;
  private boolean[] mFound   = null;
  /**
   * Positions currently face up, with -1 meaning an empty slot; slot 1 is filled only while a
   * mismatched pair stays visible.
   */
  private int[]   mFaceUp    = new int[] { -1, -1};
  private int     mMoves     = 0;

  private Listener mListener = null;
  /**
   * Resets the move count but leaves the placement arrays untouched, so shuffle must follow; the
   * result of loadObjects is ignored, so a failed lookup leaves mTileSet or mSize null.
   */
  public void init(int t, int s) { 
    mTileSetNo = t;
    mSizeNo    = s;
    mMoves     = 0;
    loadObjects();
  }
  
  private boolean loadObjects() {
    Manager manager = Manager.instance();
    mTileSet = manager.get(mTileSetNo);
    if (mTileSet == null) {
      Log.w(TAG, "Failed to get tileset with id=" + mTileSetNo);
      return false;
    }
    // The size index selects from the sizes possible for this tileset's tile count, so the same
    // index can mean a different board for another tileset.
    mSize    = manager.getPossibleSizes(mTileSet.getNumTiles()).get(mSizeNo);
    if (mSize == null) {
      Log.w(TAG, "Failed to get size with id=" + mSizeNo);
      return false;
    }
    return true;
  }

  public void save(SharedPreferences prefs) {
    // Save state in preferences 
    SharedPreferences.Editor edit = prefs.edit();
    edit.putInt(TILESET_ID, mTileSetNo);
    edit.putInt(SIZE_ID,    mSizeNo);
    edit.putInt(MOVES,      mMoves);
    edit.putInt(UP0,        mFaceUp[0]);
    edit.putInt(UP1,        mFaceUp[1]);
    // saveArray reads the array length, so save needs mPlaced and mFound built by shuffle or
    // restore first.
    edit.putString(PLACED,  saveArray(mPlaced));
    edit.putString(FOUND,   saveArray(mFound));

    // commit writes synchronously and returns a success flag, which is ignored here.
    edit.commit();
  }
  public void print(SharedPreferences prefs) { 
    Map<String, ?> vals = prefs.getAll();
    Log.d(TAG, "The key-value preference set after save is " + vals.size());
    for (String key : vals.keySet()) 
      Log.d(TAG, "key=" + key + " value=" + vals.get(key));
  }

  private String saveArray(int[] vals) { 
    JSONArray array = new JSONArray();
    for (int i = 0 ; i < vals.length; i++) array.put(vals[i]);
    return array.toString();
  }
  
  private String saveArray(boolean[] vals) { 
    JSONArray array = new JSONArray();
    for (int i = 0 ; i < vals.length; i++) array.put(vals[i]);
    return array.toString();
  }
  
  public boolean restore(SharedPreferences prefs) { 
    mTileSetNo = prefs.getInt(TILESET_ID, -1);
    mSizeNo    = prefs.getInt(SIZE_ID,    -1);
    mMoves     = prefs.getInt(MOVES,      0);
    mFaceUp[0] = prefs.getInt(UP0,        -1);
    mFaceUp[1] = prefs.getInt(UP1,        -1);

    if (mTileSetNo < 0) { 
      Log.w(TAG, "Got invalid tileset id: " + mTileSetNo);
      return false;
    }
    if (mSizeNo < 0) { 
      Log.w(TAG, "Got invalid size id: " + mSizeNo);
      return false;
    }
    if (!loadObjects()) { 
      Log.w(TAG, "Failed to get tileset and/or size");
      return false;
    }
    // The arrays are sized from the restored board, not from the stored JSON; positions the JSON
    // does not cover keep Java defaults (0 and false).
    int num = mSize.mCol * mSize.mRow;
    mPlaced = new int[num];
    mFound  = new boolean[num];

    if (!restoreArray(prefs.getString(PLACED, null), mPlaced)) return false;
    if (!restoreArray(prefs.getString(FOUND,  null), mFound))  return false;
    // onRestore fires only after every step succeeds, although the face-up slots and counters were
    // already overwritten on earlier failure paths.
    if (mListener != null) mListener.onRestore(mTileSet, mSize);
    return true;
  }
  private boolean restoreArray(String str, int[] res) {
    if (str != null) { 
      try {
        JSONArray array = new JSONArray(str);
        // Extra stored elements are only logged; the copy stops at the shorter length, e.g. 20
        // stored values into 16 slots copies the first 16.
        if (res.length < array.length())
          Log.w(TAG, "Got string with " + array.length() 
                + "elements but passed array " + "of size " + res.length);
        for (int i = 0; i < res.length && i < array.length(); i++) 
          res[i] = array.getInt(i);
        return true;
      } catch (JSONException e) { 
        Log.w(TAG, "Failed to decode array from string " + str);
        return false;
      }
    }
    // A missing key arrives as null and counts as failure, so restore then returns false.
    return false;
  }
  private boolean restoreArray(String str, boolean[] res) {
    if (str != null) {
      try {
        JSONArray array = new JSONArray(str);
        if (res.length < array.length())
          Log.w(TAG, "Got string with " + array.length() 
                + "elements but passed array " + "of size " + res.length);
        for (int i = 0; i < res.length && i < array.length(); i++) 
          res[i] = array.getBoolean(i);
        return true;
      } catch (JSONException e) { 
        Log.w(TAG, "Failed to decode array from string " + str);
        return false;
      }
    }
    return false;
  }
  
  
  public void  clear(SharedPreferences prefs) {
    // Clear state in preferences 
    SharedPreferences.Editor edit = prefs.edit();
    edit.remove(FOUND);
    edit.remove(MOVES);
    edit.remove(PLACED);
    edit.remove(SIZE_ID);
    edit.remove(TILESET_ID);
    edit.remove(UP0);
    edit.remove(UP1);
    edit.commit();
  }

  /**
   * Needs mSize and mTileSet loaded; builds a fresh board of pairs and resets the face-up slots
   * and moves.
   */
  public void shuffle() { 
    mPlaced = new int[mSize.mCol*mSize.mRow];
    mFound  = new boolean[mPlaced.length];
    mFaceUp[0] = mFaceUp[1] = -1;
    mMoves     = 0;

    for (int i = 0; i < mPlaced.length; i++) { 
      mPlaced[i] = -1;
      mFound[i]  = false;
    }
     
    int      n    = mTileSet.getNumTiles();
    boolean[] used = new boolean[n];
    for (int i = 0; i < n; i++) used[i] = false;
    // Each of length/2 rounds draws random ids until an unused one turns up and places it twice,
    // so a 4x4 board uses 8 distinct tiles and the tileset must hold at least that many; with an
    // odd cell count one position stays -1.
    n            = mPlaced.length/2;
    for (int i = 0; i < n; i++) {
      int rnd = 0;
      do { rnd = (int)(Math.random() * used.length); } while (used[rnd]);
      placeOne(rnd);
      placeOne(rnd);
      used[rnd] = true;
    }
    if (mListener != null) mListener.onInit(mTileSet, mSize);
  }

  /**
   * Retries random positions until it hits one still holding -1, relying on shuffle having cleared
   * every position first.
   */
  private void placeOne(int id) { 
    int l = mPlaced.length;
    int rnd = 0;
    do { 
      rnd = (int)(Math.random() * l);
    } while (mPlaced[rnd] >= 0);
    mPlaced[rnd] = id;
  }

  public int getId(int i) { 
    return !isValid(i) ? -1 : mPlaced[i];
  }
  public Drawable getTile(int i) { 
    if (!isValid(i)       || 
        mTileSet == null)  return null; 
    int id = getId(i);
    return mTileSet.getTile(id);
  }
  public Drawable getBack() { return mTileSet == null ?  null : mTileSet.getBack(); }
  public int      getSize() { return mSize == null    ?     0 : mSize.mCol * mSize.mRow; }
  public boolean  isFound(int i) {
    return !isValid(i) ?  false : mFound[i];
  }
  public int getUp(int i) { 
    // Returns -1 both for an empty slot and for any slot index other than 0 or 1.
    return (i >= 0 && i <= 1 ? mFaceUp[i] : -1);
  }
  public boolean isValid(int i) {
    return (mFound != null && mPlaced != null && i >= 0 && i < mPlaced.length);
  }
  
  /**
   * With byIds the argument is a tile id and every position holding it is marked; otherwise it is
   * a position index.
   */
  public void setFound(int id, boolean byIds) { 
    if (byIds) {
      for (int i = 0; i < mPlaced.length; i++) 
        if (mPlaced[i] == id) mFound[i] = true;
    } else {
      if (isValid(id)) mFound[id] = true;
    }
  }

  /**
   * Indexes mFound directly, so the position must be valid and the board built.
   */
  public void flip(int i) { 
    // Do nothing for already found or face-up objects 
    if (mFound[i] || i == mFaceUp[0] || i == mFaceUp[1]) return;

    // A mismatched pair stays face up until the next tap, which turns both back before flipping
    // the new tile.
    if (mFaceUp[0] >= 0 && mFaceUp[1] >= 0) { 
      delegateFlip(mFaceUp[0]);
      delegateFlip(mFaceUp[1]);
      mFaceUp[0] = -1;
      mFaceUp[1] = -1;
    }
    //flip
    delegateFlip(i);
    if (mFaceUp[0] < 0) { 
      mFaceUp[0] = i;
    } else { 
      // Handle moves and see if the two are the same. 
      mMoves++;
      if (mListener != null) mListener.onMove(mMoves);
      int id0 = getId(mFaceUp[0]);
      int id1 = getId(i);
      // Example: positions 3 and 7 both hold id 5, so both are marked found and both slots clear;
      // otherwise position i stays up in slot 1.
      if (id0 != id1) { 
        mFaceUp[1] = i;
      } 
      else { 
        mFound[mFaceUp[0]] = true;
        mFound[i]          = true;
        mFaceUp[0]         = -1;
        mFaceUp[1]         = -1;
        // onComplete fires only on the matching flip that leaves no position unfound.
        if (isAllFound() && mListener != null) 
          mListener.onComplete(mMoves);
      }
    }
  }
  private boolean isAllFound() { 
    for (int i = 0; i < mFound.length; i++) if (!mFound[i]) return false;
    return true;
  }

  private void delegateFlip(int i) { 
    if (mListener != null) mListener.onFlip(i);
  }

  public interface Listener { 
    public void onInit(TileSet tileset, Size size);
    public void onRestore(TileSet tileset, Size size);
    public void onFlip(int tile);
    public void onMove(int moves);
    public void onComplete(int moves);
  }
  
  public void setListener(Listener l) { mListener = l; }
}
