/*
 * Activity that hosts the size-selection fragment for the chosen tile set and titles itself with
 * that set's name. It offers the main options menu for preferences, about and quit. When a size is
 * chosen it records the choice with the manager and starts the game. A horizontal fling on the top
 * view closes it, and slide transitions are set on creation and on pause.
 */
package org.ellarex.games.flexmemory.size;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import org.ellarex.games.flexmemory.AboutActivity;
import org.ellarex.games.flexmemory.Game;
import org.ellarex.games.flexmemory.Preferences;
import org.ellarex.games.flexmemory.R;
import org.ellarex.games.flexmemory.tileset.Manager;

public class Select 
    extends        Activity
    implements     Fragment.Handler
{ 
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
	overridePendingTransition(R.anim.from_left, R.anim.hold);
        setContentView(R.layout.size_main);

        // Updated title 
	setTitle(getString(R.string.size_select_name) +
		 " (" + Manager.instance().selectedTileSet().getName() + 
		 ")");

	// Add our fling listener
        new FlingListener(findViewById(R.id.size_top));
    }
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue =  true;
        switch (item.getItemId()) {
	case R.id.pref_menu:
	    Intent settingsActivity = new Intent(getBaseContext(),
						 Preferences.class);
	    startActivity(settingsActivity);
	    break;
	case R.id.about_menu:
	    Intent aboutActivity = new Intent(getBaseContext(), AboutActivity.class);
	    startActivity(aboutActivity);
	    break;
        case R.id.quit_menu:
            finish();
            break;
	// Any other menu item returns false, leaving it to the framework.
	default:
            retValue = false;
        }
        return retValue;
    }
    public void onPause() { 
	// The transition is set before the pause goes on, so leaving slides this screen out to the
	// left.
	overridePendingTransition(R.anim.hold, R.anim.to_left); 
	super.onPause(); 
    }
    /** 
    @see org.ellarex.games.flexmemory.size.Fragment.Handler#onSelectForGame
    */
    public void onSelectForGame(int nSize) {
	// The size is stored in the shared manager before the game activity is launched, so the choice
	// is already recorded when it starts.
	Manager.instance().selectSize(nSize);
        Intent intent = new Intent(this, Game.class);
        startActivity(intent);
    }
    
    public class FlingListener 
       extends org.ellarex.games.flexmemory.FlingListener {
       public FlingListener(View v) { super(v); }
       public boolean onFling(float vX, float vY) {
           boolean ret = false;
           // Only horizontal flings are consumed. A vertical one returns false and is left to
           // other handlers.
           if (isHorizontal(vX, vY)) {
               finish();
               ret = true;
           }
           return ret;
       }
    }
}
