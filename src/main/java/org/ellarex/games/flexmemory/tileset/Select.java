package org.ellarex.games.flexmemory.tileset;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import org.ellarex.games.flexmemory.AboutActivity;
import org.ellarex.games.flexmemory.Game;
import org.ellarex.games.flexmemory.Preferences;
import org.ellarex.games.flexmemory.R;
import org.ellarex.games.flexmemory.create.Create;

/** Tile set selector
 * <dl>
 *   <dt><b>Design Patterns:</b></dt>
 *   <dd>Facade: Acts as a interface between the other activities and the 
 *       fragments, an possibly other activities </dd>
 * </dl>
 */
public class Select extends Activity implements Fragment.Handler, org.ellarex.games.flexmemory.size.Fragment.Handler
{

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data)
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		setTitle(getString(R.string.tileset_select_name));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		
		boolean ret = true;
		switch (item.getItemId()) {
		case R.id.pref_menu: {
			Intent settingsActivity = new Intent(getBaseContext(), Preferences.class);
			startActivity(settingsActivity);
			break;
		}
		case R.id.about_menu: {
			AboutActivity.show(this);
			break;
		}
		case R.id.quit_menu: {
			finish();
			break;
		}	
		default:
			ret = false;
			break;
		}
		return ret;
	}

	@Override
	public void onBackPressed()
	{
		Manager.instance().deselectTileSet();
		// Get the selecting fragment
		android.app.Fragment f = getFragmentManager().findFragmentById(R.id.tile_select_frag);
		if (f != null && f instanceof Fragment) {
			Fragment ff = (Fragment)f;
			// Manager selection and fragment highlight are cleared together so they stay
			// consistent.
			ff.onClearSelection();
		} else {
			Log.w("tileset.Select","Fragment not found ("+f+") or not of the right type ("+(f == null ? null : f.getClass().getCanonicalName())+")");
		}
		setTitle(getString(R.string.tileset_select_name));
		super.onBackPressed();
	}
	
	@Override
	public void onSelectForCreate()
	{
		Manager.instance().deselectTileSet();
		Intent intent = new Intent(this,Create.class);
		// EDIT tells Create whether the set may be changed; with no selected set it starts a new
		// one.
		intent.putExtra("EDIT",true);
		startActivityForResult(intent,0);
	}
	
	@Override
	public void onSelectForView(TileSet set)
	{
		Manager.instance().selectTileSet(set);
		Intent intent = new Intent(this,Create.class);
		intent.putExtra("EDIT",false);
		startActivityForResult(intent,0);
	}

	@Override
	public void onSelectForEdit(TileSet set)
	{
		Manager.instance().selectTileSet(set);
		Intent intent = new Intent(this,Create.class);
		intent.putExtra("EDIT",true);
		startActivityForResult(intent,0);
	}

	@Override
	public void onSelectForSize(TileSet set)
	{
		// Set title 
		setTitle(set.getName() + " - " + getString(R.string.size_select_name));
		// Select the tile set
		Manager.instance().selectTileSet(set);
		// This is hackish, but create a transaction back to the starting
		// point, and add a size selection fragment if we have a tablet
		// otherwise use an extra activity
		if (findViewById(R.id.tile_select_size) != null) {
			FragmentManager fm = getFragmentManager();
			// Pop back immediately to the first in stack (which should
			// be this same instance)
			fm.popBackStackImmediate();
			// Now, start a S->TS->S transaction
			FragmentTransaction ft = fm.beginTransaction();
			android.app.Fragment f2 = new org.ellarex.games.flexmemory.size.Fragment();
			// Custom animations apply to the operations added after them.
			ft.setCustomAnimations(R.animator.fragment_slide_left_enter, R.animator.fragment_slide_left_exit);
			ft.add(R.id.tile_select_size,f2,"SIZE");
			ft.addToBackStack(null);
			ft.commit();
		} else {
			Intent intent = new Intent(this,org.ellarex.games.flexmemory.size.Select.class);
			startActivity(intent);
		}
	}



	@Override
	public void onSelectForGame(int size_n)
	{
		// Selects a position in the list from getPossibleSizes for the selected set, not a tile
		// count.
		Manager.instance().selectSize(size_n);

		Intent intent = new Intent(this,Game.class);
		startActivity(intent);
	}

	@Override
	public void onSelectNone()
	{
		if (findViewById(R.id.tile_select_size) != null) {
			FragmentManager fm = getFragmentManager();
			// Pops the size fragment only in the two-pane layout, where it was pushed.
			fm.popBackStackImmediate();
		}		
	}

}
