/*
 * Lists the known tile sets in a grid with one extra trailing cell for creating a set, and routes
 * taps and menu choices to the hosting activity through Handler. onCreate loads the default and
 * external sets into the shared manager. onCreateView builds the create placeholder and the grid,
 * and onResume clears any chosen size and tile set before redrawing. A long press opens a context
 * menu to remove, edit, copy, view or store a set, with some entries disabled for built-in or
 * user-supplied sets. Storing moves a user set into the user folder from preferences after the
 * user confirms.
 */
package org.ellarex.games.flexmemory.tileset;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import org.ellarex.games.flexmemory.DataStore;
import org.ellarex.games.flexmemory.Preferences;
import org.ellarex.games.flexmemory.R;
import org.ellarex.games.flexmemory.size.Size;

public class Fragment extends android.app.Fragment {
    private static final String TAG = "tileset.Fragment";

    /**
     * Callbacks the host activity must provide. onAttach enforces this with a cast.
     */
    public interface Handler {
	public void onSelectForEdit(TileSet set);
	public void onSelectForView(TileSet set);
	public void onSelectForSize(TileSet set);
	public void onSelectForCreate();
        public void onSelectNone();
    }

    protected Adapter          mAdapter = null;
    protected GridView         mGrid    = null;
    /**
     * Placeholder set for the trailing create cell, made from the base back and a single
     * question-mark tile.
     */
    protected TileSet          mCreate  = null;
    protected Handler          mHandler = null;
    /**
     * Last tapped cell view, kept so that the next tap or onClearSelection can dim it back to 0.7
     * alpha.
     */
    protected View             mOld     = null;
    
    public Fragment() { }
    /**
     * Adds a copy of the set at this manager index and redraws the grid so the copy appears.
     */
    public void duplicate(int id) {
	TileSet set  = Manager.instance().get(id);
	TileSet copy = TileSet.copy(set, getActivity());
	Manager.instance().add(copy);
	mAdapter.notifyDataSetChanged();
    }
    public boolean onContextItemSelected(MenuItem item) {
        boolean ret = true;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
	// The set is looked up by position once for edit, view and store. Remove and copy work from
	// the index itself.
	TileSet set  = Manager.instance().get(info.position);
	switch (item.getItemId()) {
	case R.id.tileset_context_remove:
	    remove(info.position);
	    break;
	case R.id.tileset_context_edit:
	    mHandler.onSelectForEdit(set);
	    break;
	case R.id.tileset_context_copy:
	    duplicate(info.position);
	    break;
	case R.id.tileset_context_view:
	    mHandler.onSelectForView(set);
	    break;
	case R.id.tileset_context_store:
	    store(set);
	    break;
	default:
	    // Items this fragment does not know are passed to the default handling.
	    ret = super.onContextItemSelected(item);
        }
        return ret;
    }
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try { mHandler = (Handler)activity; }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()+
                                         " must implement Handler");
        }
    }
    public void onCreate(Bundle savedInstanceState) { 
	super.onCreate(savedInstanceState); 
	setHasOptionsMenu(true);

	Manager mgr = Manager.instance();
	// Default and external sets are loaded into the manager here, before the view exists, so the
	// adapter's first count already includes them.
	mgr.addDefaults(getActivity());
	mgr.addExternals(getActivity());
    }
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.tileset_select, container, false);
        int[] createFaces = {R.drawable.question};
        mCreate = TileSet.createFromResources(getResources().getString(R.string.create_tileset_name),
                                              getActivity(),
                                              R.drawable.base, 
                                              createFaces);

        mGrid = (GridView)v.findViewById(R.id.tileset_select);
        if (mGrid == null) { 
	    Log.w(TAG, "Table not found"); 
        }
        else { 
	    mAdapter = new Adapter();
	    mGrid.setAdapter(mAdapter);
	    // Selection events are ignored. Only clicks and long presses drive this grid.
	    mGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		    }
		    public void onNothingSelected(AdapterView<?> parent) {
		    }
		});
	    mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	                // The earlier cell is dimmed before the new one is raised to full alpha, so
	                // only one cell looks selected.
	                if (mOld != null) {
		            mOld.setAlpha(0.7f);
		            mOld.invalidate();
		        }
		        v.setAlpha(1.0f);
		        v.invalidate();
		        mOld = v;
	                runWith(position);
		    }
		});
	    // Long presses on grid cells open the menu built in onCreateContextMenu.
	    registerForContextMenu(mGrid);
	}
        return v;
    }
    public void onCreateContextMenu (ContextMenu menu, View v,
                                     ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
	TileSet set  = Manager.instance().get(info.position);

	// Every action starts out allowed. When the manager gives no set for this position, nothing is
	// inflated and no menu entries are added.
	boolean canRM = true;
	boolean canED = true;
	boolean canST = true;

	if (set != null) {
	    if (set instanceof BuiltinTileSet) { 
		canRM = false;
		canED = false;
		canST = false;
	    }
	    else if (set instanceof UserTileSet) { 
		UserTileSet us = (UserTileSet)set;
		// A user set that is already user supplied is locked the same way as a built-in set.
		if (us.isUserSupplied()) {
		    canRM = false; 
		    canED = false; 
		    canST = false;
		}
	    }	
	    super.onCreateContextMenu(menu, v, menuInfo);
	    getActivity().getMenuInflater().inflate(R.menu.tileset_context_menu, menu);
	    // Locked actions are disabled rather than removed, and a missing menu item is only logged.
	    if (!canRM) { 
                MenuItem i = menu.findItem(R.id.tileset_context_remove);
                if (i != null) i.setEnabled(false);
                else Log.w(TAG, "Didnt find remove menu item");
	    }
	    if (!canED) { 
		MenuItem i = menu.findItem(R.id.tileset_context_edit); 
		if (i != null) i.setEnabled(false);
                else Log.w(TAG, "Didn't find edit menu item");
	    }
	    if (!canST) { 
		MenuItem i = menu.findItem(R.id.tileset_context_store);
		if (i != null) i.setEnabled(false);
                else Log.w(TAG, "Didn't find store menu item");
	    }
	}
    }
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	inflater.inflate(R.menu.tileset_menu, menu);
    }
    public void onResume() { 
	super.onResume();
	// Returning to this list clears any earlier size and tile-set choice.
	Manager.instance().deselectSize();
	Manager.instance().deselectTileSet();
	mAdapter.notifyDataSetChanged();
    }
    public boolean onOptionsItemSelected(MenuItem item) {
	boolean handled = false;
	switch (item.getItemId()) {
	case R.id.tileset_create:
	    mHandler.onSelectForCreate();
	    handled = true;
	    break;		
	}
	return handled;
    }
    /** @see android.app.Fragment#onStart() */
    public void onStart() {
	super.onStart();
	// The column count is reread from preferences each time the fragment starts, so a change made
	// in settings applies on return.
	int nCol = Preferences.getNumColumns(getActivity().getBaseContext());
        mGrid.setNumColumns(nCol);
        mGrid.invalidate();
    }
    public void onClearSelection() { 
        if (mOld != null) { 
            mOld.setAlpha(0.7f);
            mOld.invalidate();
        }
        mOld = null;
    }
    public void remove(int id) {
        // Stored data is deleted first, while the index still names the set, and only then is the
        // set dropped from the manager.
        DataStore.instance().deleteSet(Manager.instance().get(id));
	Manager.instance().remove(id);
	mAdapter.notifyDataSetChanged();
    }
    public void runWith(int id) {
        
        // A negative index sends a null set on to sizing. An index at or past the set count is the
        // trailing cell and asks to create a set. With 3 sets, position 3 is the create cell and
        // positions 0 to 2 select a set.
        if (id < 0) { mHandler.onSelectForSize(null); }
        else if  (id >= Manager.instance().sets().size()) {
	    mHandler.onSelectForCreate();
        }
        else { 
	    TileSet set = Manager.instance().get(id);
	    mHandler.onSelectForSize(set);
	}
    }
    /**
     * Confirm-button handler that stores the set it was built with. It casts that set to
     * UserTileSet.
     */
    class StorePositive implements DialogInterface.OnClickListener {
	public  TileSet mSet = null;
	public StorePositive(TileSet s) { mSet = s; }
	public void onClick(DialogInterface dialog, int id) {
	    storeIt((UserTileSet)mSet);
	}
    }
    public void store(TileSet set) {
	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	// The dialog cannot be dismissed by back or outside taps. Cancel does nothing, so only OK
	// stores.
	builder.setMessage(Html.fromHtml(getString(R.string.tileset_store_msg)))
	    .setCancelable(false)
	    .setPositiveButton(android.R.string.ok, new StorePositive(set))
	    .setNegativeButton(android.R.string.cancel, 
			       new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int id) { }
			       });
	builder.show();
    }
    private void storeIt(UserTileSet uts) {
	// A set found on disk holds only its first tile until loaded; load it from its old folder first.
	if (!uts.load(getActivity())) {
	    Toast.makeText(getActivity(), R.string.tileset_save_failed, Toast.LENGTH_LONG).show();
	    return;
	}
	File old = uts.getDir();
	File store = new File(Preferences.getUserDir(getActivity())); 
	// The folder keeps its own name but is placed under the user folder, so a folder named cats
	// ends up as cats inside the user folder.
	File now = new File(store, old.getName());
	uts.setDir(now);
	if (!DataStore.instance().store(uts)) {
	    // The set keeps pointing at its old folder, which still holds its data.
	    uts.setDir(old);
	    Toast.makeText(getActivity(), 
			   R.string.tileset_save_failed, Toast.LENGTH_LONG).show();
	}
	else {
	    // Only after a successful store is the old folder cleared and the set marked user
	    // supplied. That mark then disables remove, edit and store for the set in the context
	    // menu.
	    DataStore.instance().clearDirectory(old, true);
	    uts.setUserSupplied(true);
	}
    }
    private class Adapter extends BaseAdapter {
        /**
         * One more cell than there are sets, for the create entry.
         */
        public int getCount() { return Manager.instance().sets().size()+1; }
        public Object getItem(int position) { 
            // The last position maps to the create placeholder. Any earlier one maps to the
            // manager's set.
            return (position >= getCount()-1)
                ? mCreate
                : Manager.instance().get(position);
        }
        public long getItemId(int position) { return 0; }

        public View getView(int position, View convertView, ViewGroup parent) {
            TileSet s = Manager.instance().get(position);
            // A null from the manager falls back to the create placeholder, which gets its fixed
            // name and description below.
            if (s == null) s = mCreate;
            
            LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh entry view is inflated each call, and convertView is not reused.
            RelativeLayout view     = (RelativeLayout)inflater.inflate(R.layout.tileset_entry, mGrid, false);

            setImage(view, R.id.tileset_entry_back, s.getBack());
            setImage(view, R.id.tileset_entry_first, s.getTile(0));

            TextView name = (TextView)view.findViewById(R.id.tileset_entry_name);
            if (s != mCreate)			       
                name.setText(s.getName());
            else 
                name.setText(R.string.create_tileset_name);
		
            TextView desc = (TextView)view.findViewById(R.id.tileset_entry_desc);
            if (s == mCreate)
                desc.setText(R.string.create_desc);
            else {
                StringBuilder ts = new StringBuilder();
                // The description lists each board size the manager allows for this set's tile
                // count, comma-separated, as in 4×4,4×5. It is empty when there are none.
                List<Size> ls = Manager.instance().getPossibleSizes(s.getNumTiles());
                if (ls != null && ls.size() >= 1) {
                    boolean first = true;
                    for (Size ss : ls) {
                        if (!first) ts.append(",");
                        first = false;
                        ts.append(ss.toString());
                    }
                }
                desc.setText(ts);
            }
            return view;
        }
        public void setImage(RelativeLayout row, int id, Drawable d) {
            ImageView view = (ImageView)row.findViewById(id);
            view.setImageDrawable(d);
            // Images are cropped to fill their view while keeping their aspect ratio.
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setAdjustViewBounds(true);
        }
    }
}
