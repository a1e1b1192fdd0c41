/*
 * Plays one round of the memory game on a grid of pieces. onCreate loads the selected tile set; on
 * success it builds a State with this activity as its listener and sends grid clicks to
 * State.flip. The State.Listener callbacks build pieces (onInit, onRestore), turn them (onFlip)
 * and update the move count and timer (onMove, onComplete). A fresh start shuffles, while a return
 * after onPause restores the state that onPause saved in the state preferences. If loading fails,
 * mState stays null and only a dialog that closes the activity is shown.
 */
package org.ellarex.games.flexmemory;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Chronometer;
import android.widget.TextView;

import org.ellarex.games.flexmemory.piece.Grid;
import org.ellarex.games.flexmemory.piece.Piece;
import org.ellarex.games.flexmemory.size.Size;
import org.ellarex.games.flexmemory.tileset.Manager;
import org.ellarex.games.flexmemory.tileset.TileSet;

public class Game extends Activity implements State.Listener, DialogInterface.OnDismissListener {
	/**
	 * A mostly horizontal fling on the grid closes the game.
	 */
	public class FlingListener extends org.ellarex.games.flexmemory.FlingListener {
		public FlingListener(View v) {
			super(v);
		}

		@Override
		public boolean onFling(float vx, float vy) {
			boolean ret = false;
			if (isHorizontal(vx, vy)) {
				Game.this.finish();
				ret = true;
			}
			return ret;
		}
	}

	/**
	 * Serves the views of the pieces in mPieces, while the count comes from State. makePieces
	 * therefore has to run before notifyDataSetChanged whenever the size changes.
	 */
	public class Adapter extends BaseAdapter {
		public int getCount() {
			return mState.getSize();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Returns null for a position with no valid piece. It may also return a piece whose view
		 * is null, which is logged.
		 */
		public View getView(int position, View convertView,
				ViewGroup parent) {
			Piece p = getPiece(position);
			if (p == null)
				return null;
			View v = p.getView();
			if (v == null) {
				Log.w(TAG, "No view for piece at position=" + position);
			}
			return v;
		}
	}

	static final String TAG = "Game";
	private static final int LOAD_FAILED_DIALOG = 0;

	private static final int ALL_DONE = 1;
	/**
	 * Name of the preferences file used by save, restore and clear.
	 */
	private static final String STATE = "state";
	private TextView mMoves = null;
	private Chronometer mTimer = null;
	private Grid mGrid = null;
	private Piece[] mPieces = null;
	private Adapter mAdapter = null;
	private State mState = null;
	/**
	 * True only until the first onResume; it separates a fresh start, which shuffles, from a
	 * return after a pause, which restores.
	 */
	private boolean mFromCreate = true;

	public void onCreate(Bundle b) {
		super.onCreate(b);

		overridePendingTransition(R.anim.from_left, R.anim.hold);
		setContentView(R.layout.piece_grid);

		// Load tile set
		if (!Manager.instance().selectedTileSet().load(this)) {
			showDialog(LOAD_FAILED_DIALOG);
		} else {
			mState = new State();
			mState.setListener(this);
			mState.init(Manager.instance().selectedTileSetId(),
					Manager.instance().selectedSizeId());
			setTitle(Manager.instance().selectedTileSet().getName() + " "
					+ Manager.instance().selectedSize().toString());

			mAdapter = new Adapter();
			// Set the adapters
			mGrid = (Grid) findViewById(R.id.grid);
			mGrid.setHorizontalSpacing(10);
			mGrid.setVerticalSpacing(10);
			mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					// Clicks are ignored until State accepts the position and a piece exists
					// there.
					if (isValid(position)) {
						mState.flip(position);
					}
				}
			});

			mMoves = (TextView) findViewById(R.id.moves);
			mMoves.setText(getResources().getQuantityString(
					R.plurals.game_n_moves, 0, 0));
            mTimer = (Chronometer)findViewById(R.id.timer);

			new FlingListener(mGrid);
		}
	}

	public void onResume() {
		super.onResume();

		if (mState == null) {
			return;
		}

		// After the first resume, each later one restores what onPause saved.
		if (!mFromCreate) {
			mState.restore(getSharedPreferences(STATE, MODE_PRIVATE));
		} else {
			mState.shuffle();
        }

        mFromCreate = false;
	}

    /**
     * Like onInit, but it neither animates, resets the move text nor restarts the timer;
     * makePieces turns found and open pieces face up.
     */
    public void onRestore(TileSet set, Size size) {
        mGrid.setGridSize(size.mCol, size.mRow);
        mGrid.setAdapter(mAdapter);
        makePieces();
        mAdapter.notifyDataSetChanged();
    }

	public void onInit(TileSet set, Size size) {
		mGrid.setGridSize(size.mCol, size.mRow);
		mGrid.setAdapter(mAdapter);
        makePieces();
		mAdapter.notifyDataSetChanged();
		mGrid.startLayoutAnimation();
		onMove(0);
        // Setting the base to the current elapsed time makes the chronometer count from zero.
        mTimer.setBase(SystemClock.elapsedRealtime());
        mTimer.start();
	}

	public void onFlip(int pos) {
		Piece p = getPiece(pos);
		if (p != null) {
			p.flip();
		}
        
	}

	@Override
	public void onMove(int move) {
		mMoves.setText(getResources().getQuantityString(R.plurals.game_n_moves,
				move, move));
	}

	/**
	 * The timer is stopped before the dialog reads its text, so the dialog shows the final time.
	 */
	public void onComplete(int moves) {
        mTimer.stop();
		showDialog(ALL_DONE);
	}

	@Override
	protected void onPause() {
		overridePendingTransition(R.anim.hold, R.anim.to_left);
		super.onPause();
		if (mState != null) {
			// The state is saved on every pause, including when the activity is finishing.
			mState.save(getSharedPreferences(STATE, MODE_PRIVATE));
		}
	}

	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder;

		switch (id) {
		case LOAD_FAILED_DIALOG:
			builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.game_load_failed)
					.setCancelable(false)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Game.this.finish();
								}
							});
			dialog = builder.create();
			break;
		case ALL_DONE:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.game_finished);
			// Moves and time are read as the displayed text and put into game_play_more, time
			// first and moves second; the result is parsed as HTML.
			String n = String.format("%s", mMoves.getText());
            String t = String.format("%s", mTimer.getText());
			String fmt = getString(R.string.game_play_more);
			String msg = String.format(fmt, t, n);
			builder.setMessage(Html.fromHtml(msg))
					.setCancelable(false)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// OK reshuffles for a new round with the same set; cancel
									// closes the game.
									mState.shuffle();
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Game.this.finish();
								}
							});
			dialog = builder.create();
			dialog.setOnDismissListener(this);
			break;
		}
		return dialog;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.game_menu, menu);

		return true;
	}

	/**
	 * Callback signaling a dialog has been dismissed. We need to remove the
	 * dialog from our pool of dialogs, such that it may be reused.
	 */
	public void onDismiss(DialogInterface dialog) {
		removeDialog(ALL_DONE);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.game_menu_refresh:
			mState.shuffle();
			break;
		case R.id.game_menu_giveup:
			// Giving up clears the saved state before leaving.
			mState.clear(getSharedPreferences(STATE, MODE_PRIVATE));
			finish();
			break;
		case R.id.pref_menu:
			Intent settingsActivity = new Intent(getBaseContext(),
					Preferences.class);
			startActivity(settingsActivity);
			break;
		case R.id.about_menu:
			AboutActivity.show(this);
			break;
		default:
			return false;
		}
		return true;
	}

    
    /**
     * Builds one Piece per State position using the flip duration from preferences. Pieces already
     * found, or open at State.getUp(0) or getUp(1), are turned face up without a flip, so a
     * restored board matches the saved state.
     */
    private void makePieces() {
		int dur = Preferences.getFlipDuration(getBaseContext());

		mPieces	= new Piece[mState.getSize()];					  
		for (int i = 0; i < mState.getSize(); i++) {
			mPieces[i] = makePiece(i, dur, mGrid);

			if (mState.isFound(i) 
					|| mState.getUp(0) == i 
					|| mState.getUp(1) == i) { 
                mPieces[i].ensureFaceUp();
            }
		}
	}
	
	private Piece makePiece(int x, int dur, ViewGroup parent) {
		Drawable b = mState.getBack();
		Drawable t = mState.getTile(x);
		return new Piece(b, t, dur, this, parent);
	}



	/**
	 * True only when State accepts the position and a piece exists there.
	 */
	private boolean isValid(int pos) {
		return mState.isValid(pos) && mPieces[pos] != null;
	}

    private Piece getPiece(int position) {
        Piece p;
		if (!isValid(position)) {
			Log.w(TAG, "Invalid position=" + position);
			p = null;
		} else {
            p = mPieces[position];
        }
        return p;
	}
}
