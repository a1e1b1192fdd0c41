/*
 * Activity that shows, edits or creates a tile set, driven by the "EDIT" extra and by the set
 * Manager has selected, if any. Choosing a back, a mask or a tile sets mForWhat and opens the
 * method dialog. From there a camera shot or a gallery image goes through cropImage to a crop app,
 * while a built-in image comes from a Builtin dialog. Both paths end in onNewImage, which routes
 * the image by mForWhat and mPos. While a mask is set, every tile and the back are combined with
 * it. onDone writes the grid's drawables into the set and stores it through DataStore.
 */
package org.ellarex.games.flexmemory.create;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.ellarex.games.flexmemory.DataStore;
import org.ellarex.games.flexmemory.Preferences;
import org.ellarex.games.flexmemory.R;
import org.ellarex.games.flexmemory.tileset.Manager;
import org.ellarex.games.flexmemory.tileset.TileSet;
import org.ellarex.games.flexmemory.tileset.UserTileSet;

/** Activity to create and edit tile sets.
 *
 *  Note, that the size of images (the tiles) are determined by
 *  the mSize member variable, which is roughly 3/4 of the base
 *  size of the tile size.
 * 
 *  Note, that when a mask is set, all tiles (either added tiles, or
 *  tiles from an edited set) are multiplied by the mask (see
 *  updateMask).
 * */
public class Create extends Activity implements OnNewImageHandler
{
  private static final String TAG = "Create";
            // CropOptions saved when preparing to crop (intent / package / class)
  public class CropOption 
  {
    /**
     * The title and icon come from the crop app's application info. mIntent is a copy of the
     * shared crop intent, bound to that app's activity.
     */
    public CharSequence  mTitle = "";
    public Drawable      mIcon  = null;
    public Intent        mIntent = null;
    public ResolveInfo   mInfo   = null;
	}

	/**
	 * Chooser rows show each crop app's name with its icon to the left of the text.
	 */
	public class CropAdapter extends ArrayAdapter<CropOption> 
  {
    private ArrayList<CropOption> mOptions;
     
    public CropAdapter(Context context, ArrayList<CropOption> options ) 
    {
	    super(context, R.layout.crop_selector, options);
	    mOptions = options;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup group) 
    {
      // A recycled row is reused, so it is inflated only when the list has none to offer.
      if (convertView == null)  {
	LayoutInflater inflater = (LayoutInflater)
	  getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	convertView = inflater.inflate(R.layout.crop_selector, null);
      }
      CropOption item = mOptions.get(position);
      // A null option yields a null view instead of a filled row.
      if (item != null)  {
	TextView tv = (TextView) convertView.findViewById(R.id.tv_name);
	tv.setText(item.mTitle);
	tv.setCompoundDrawablesWithIntrinsicBounds(item.mIcon, null, null, null);
      }
      else convertView = null;

      return convertView;
  	}
	}

  /** Flinger for this view.
   * 
   *  In case of a horizontal fling, we cancel
   *  and leave this activity.
   * 
   * @ingroup games
   */
  public class FlingListener extends org.ellarex.games.flexmemory.FlingListener 
  {
    public FlingListener(View v) 
    {
      super(v);
    }
    
    /** Fling event.
     * 
     * @param vX The velocity along X
     * @param vY The velocity along Y
     * @ingroup games
     */
    public boolean onFling(float vX, float vY) 
    {
      boolean ret = false;
      // A horizontal fling leaves through onCancel, which finishes without storing anything.
      if (isHorizontal(vX, vY)) {
	Create.this.onCancel();
	ret = true;
      }
      return ret;
    }
  }

  /** Represents the grid of tiles.
   * 
   *  The tiles are taken from the passed tile set, if any.
   *  mAdd is only instantiated if mEdit is true, and then
   *  allows one to add tiles.
   * */
  public class Adapter extends BaseAdapter
  {
    /**
     * The trailing question-mark cell that starts adding a tile; it exists only in edit mode.
     */
    protected ImageView          mAdd       = null;
    /**
     * The tiles in grid order. onDone saves this list directly, and the grid click listener reads
     * its size.
     */
    protected List<Drawable> mDrawables = new ArrayList<Drawable>();
    
    public Adapter(TileSet set) 
    {
      if (mEdit) {
	mAdd = new ImageView(Create.this);
	mAdd.setImageResource(R.drawable.question);
	mAdd.setLayoutParams(new GridView.LayoutParams(mSize, mSize));
	mAdd.setPadding(10, 10, 10, 10);
      }
      if (set != null) {
	// Each tile is taken from the set once. From then on the grid works on this list only, until
	// onDone writes it back.
	for (int i = 0; i < set.getNumTiles(); i++) {
	  Drawable d = set.getTile(i);
	  mDrawables.add(d);
	}
      }
    }

    public void addDrawable(Drawable d) 
    {
      mDrawables.add(d);
      notifyDataSetChanged();
    }

    public int getCount()
    {
      int size = mDrawables.size();
      // In edit mode, the extra cell counted here is mAdd.
      if (mEdit) size++;
      return size;
    }

    public Object getItem(int position)
    {
      return null;
    }

    public long getItemId(int position)
    {
      return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
      View v = null;
      // Every position shows a tile except the last one in edit mode. For example, with 3 tiles in
      // edit mode the count is 4, and position 3 returns mAdd.
      if (!mEdit || position+1 != getCount()) {
	// convertView is not reused, so each call builds a new ImageView.
	v = new ImageView(Create.this);
	((ImageView)v).setImageDrawable(mDrawables.get(position));
	v.setLayoutParams(new GridView.LayoutParams(mSize, mSize));
	v.setPadding(10, 10, 10, 10);
      }
      else 
	v = mAdd;
      return v;
    }

    public void remove(int id)
    {
      // Out-of-range ids are ignored, and that includes the add cell's position.
      if (id < 0 || id >= mDrawables.size()) return;
      mDrawables.remove(id);
      notifyDataSetChanged();
    }

    public void updateDrawable(int id, Drawable d) 
    {
      if (id < 0 || id >= mDrawables.size()) return;
      // Removing and then inserting at the same index keeps the tile's place in the grid.
      mDrawables.remove(id);
      mDrawables.add(id, d);
      notifyDataSetChanged();
    }

    public void updateMask(Bitmap mask) 
    {
      // Each tile is replaced by its combination with the mask. Because the originals are not
      // kept, setting a second mask applies it on top of tiles that are already masked.
      for (int i = 0; i < mDrawables.size(); i++) {
	Drawable d = mDrawables.get(i);
	Drawable n = new BitmapDrawable(DataStore.instance().drawableToBitmap(d,mask));
	mDrawables.set(i, n);
      }
      notifyDataSetChanged();
    }
  }


  /**
   * Ids passed to showDialog and resolved in onCreateDialog.
   */
  private static final int NO_NAME_DIALOG     = 0;
  private static final int SAVE_FAILED_DIALOG = 1;
  private static final int METHOD_DIALOG      = 2;
  private static final int BUILTIN_GALLERY_DIALOG = 3;
  private static final int BUILTIN_MASK_DIALOG    = 4;
  private static final int NEW_MASK_DIALOG        = 5;

  /**
   * Values of mForWhat, which tell onNewImage where the next image goes.
   */
  private static final int FOR_BACK = 0;
  private static final int FOR_MASK = 1;
  private static final int FOR_TILE = 2;

  /**
   * Request codes for startActivityForResult. The first three are also the method dialog's item
   * index plus one, as pickImage receives them.
   */
  private static final int FROM_CAMERA = 1;
  private static final int FROM_IMAGE  = 2;
  private static final int FROM_BUILTIN= 3;
  private static final int FROM_CROP   = 4;
  /**
   * Action used to look up crop activities in findCropOptions.
   */
  private static final String CROP_INTENT = "com.android.camera.action.CROP";

  /**
   * Index of the tile being replaced; -1 means the next tile is appended.
   */
  protected int        mPos    = -1;
  protected ImageButton   mBack   = null;
  /**
   * Folder passed to DataStore.store. It is set from a user tile set, or from the new set in
   * onDone, and is otherwise null.
   */
  protected File          mDir    = null;
  /**
   * Read from the "EDIT" extra; this default of true applies when the extra is missing.
   */
  protected boolean       mEdit   = true;
  protected EditText      mName   = null;
  protected GridView      mGrid   = null;
  protected ArrayList<CropOption> mCropOptions = null;
  protected TileSet       mEditSet= null;
  protected Adapter       mAdapter= null;
  /**
   * True when mTemp is a file this activity named for the camera, so it is deleted after cropping
   * or when the crop choice is cancelled.
   */
  protected boolean       mCamera = false;
  /**
   * Image currently waiting to be cropped: a camera file or a gallery URI.
   */
  protected Uri           mTemp   = null;
  protected int           mForWhat= FOR_TILE;
  /**
   * Edge length in pixels of each grid cell and built-in gallery item, computed in onCreate.
   */
  protected int           mSize   = 0;
  private   ImageButton   mMask   = null;
  /**
   * Current mask bitmap; null means no mask is set.
   */
  private   Bitmap        mBitmapMask = null;


  /**
   * Crops mTemp. With one crop app it is started straight away; with several the user picks one.
   * Cancelling that choice deletes a camera capture's file; a gallery pick is left untouched.
   */
  private void cropImage() 
  {
    findCropOptions();
        
    // With no crop app, the picked image is not used and a toast explains why.
    if (mCropOptions.size() <= 0) {
      Toast.makeText(this, R.string.create_no_crop_app, Toast.LENGTH_SHORT).show();
      return;
    }
    
    if (mCropOptions.size() == 1){
      runCropIntent(mCropOptions.get(0));
    }
    else {
      CropAdapter adapter = new CropAdapter(getApplicationContext(), mCropOptions);
      AlertDialog.Builder builder = new AlertDialog.Builder( this );
      builder.setTitle("Choose Crop App");
      builder.setAdapter( adapter, new DialogInterface.OnClickListener() {
	  public void onClick( DialogInterface dialog, int item ) {
	    runCropIntent(mCropOptions.get(item));
	  }
	} );
      builder.setOnCancelListener( new DialogInterface.OnCancelListener() {
	  public void onCancel( DialogInterface dialog ) {
	    if (mTemp != null) {
	      if (mCamera) new File(mTemp.getPath()).delete();
	      mTemp = null;
	    }
	  }
	} );
      
      AlertDialog alert = builder.create();
      alert.show();
    }
  }

  private void findCropOptions() 
  {
    // Rebuilt on each call, so the list always reflects the installed apps and the current mTemp.
    mCropOptions = new ArrayList<CropOption>();
        
    Intent intent = new Intent(CROP_INTENT);
    intent.setType("image/*");
        
    List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
        
    if (list.size() > 0) {
            
      // The request asks for a square crop of tile_base_size pixels, returned as a bitmap in the
      // result extras, which the FROM_CROP case reads as "data".
      int size = getResources().getInteger(R.integer.tile_base_size);
      intent.setData(mTemp);
      intent.putExtra("outputX", size);
      intent.putExtra("outputY", size);
      intent.putExtra("aspectX", 1);
      intent.putExtra("aspectY", 1);
      intent.putExtra("scale", true);
      intent.putExtra("return-data", true);
            
      for ( ResolveInfo res : list ) {
	CropOption co = new CropOption();
                
	co.mTitle  = getPackageManager().getApplicationLabel(res.activityInfo.applicationInfo);
	co.mIcon   = getPackageManager().getApplicationIcon(res.activityInfo.applicationInfo);
	// Each option gets its own copy of the intent, so setting its component does not change the
	// others.
	co.mIntent = new Intent(intent);
                
	co.mIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
               
	co.mInfo = res;

	mCropOptions.add(co);
      }
    }
  }

  protected void onActivityResult(int requestCode, 
				  int resultCode, 
				  Intent data) 
  {
    // Failed or cancelled results are only logged; any request code other than camera or image is
    // labelled "Crop".
    if (resultCode != RESULT_OK) {
      String what = requestCode == FROM_CAMERA ? "Camera" : 
	(requestCode == FROM_IMAGE ? "Image" : "Crop");
      Log.w(TAG, "Request " + what + " failed");
      return;
    }
    switch (requestCode) {
    case FROM_CAMERA:
      // The camera wrote to the mTemp file set in pickImage, so the crop reads from there.
      cropImage();
      break;

    case FROM_IMAGE:
      // The picked content URI becomes the crop source; without one, nothing happens.
      mTemp = data.getData();
      if (mTemp != null) cropImage();
      break;

    case FROM_CROP:
      Bundle extras = data.getExtras();
      if (extras != null) {
	// The crop app returns the bitmap under "data", as requested by "return-data" in
	// findCropOptions.
	Bitmap photo = extras.getParcelable("data");
	Drawable d   = new BitmapDrawable(photo);
	onNewImage(d);
      }
      // Reset even when no bitmap came back, so the next pick appends instead of replacing.
      mPos  = -1;
      // Only a camera capture's temporary file is deleted; a gallery image is left alone.
      if (mCamera) {
	File f = new File(mTemp.getPath());
	if (f.exists()) f.delete();
      }
      break;
    }
  }

  /**
   * Leaves without storing; grid changes exist only in this activity.
   */
  private void onCancel()
  {
    finish();
  }
    
    
  public boolean onContextItemSelected(MenuItem item)
  {
    boolean              ret    = true;
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
    switch (item.getItemId()) {
    case R.id.create_context_remove:
      // Positions of the add cell are ignored inside remove.
      mAdapter.remove(info.position);
      break;
    case R.id.create_context_edit:
      // Remembering the position makes onNewImage replace this tile instead of appending.
      mPos = info.position;
      selectTile();
      break;
    default:
      ret = super.onContextItemSelected(item);
      break;
    }
    return ret;
  }
    
  public void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);
        
    int animIn  = R.anim.from_left;
    int animOut = R.anim.hold; 
    overridePendingTransition(animIn, animOut);

    // For example, a base size of 80 at density 1.5 gives 80 × 0.75 × 1.5 + 0.5 = 90.5, which
    // truncates to 90 pixels.
    mSize = (int)(getResources().getInteger(R.integer.tile_base_size) * 0.75
                  * getResources().getDisplayMetrics().density
                  + 0.5f);
        
    Intent intent = getIntent();
    mEdit = intent.getBooleanExtra("EDIT", mEdit);
    setContentView(R.layout.create);
    
    mName  = (EditText)findViewById(R.id.create_name);
    mName.setEnabled(mEdit);

    mBack  = (ImageButton)findViewById(R.id.create_back_image);
    mBack.setEnabled(mEdit);

    mMask  = (ImageButton)findViewById(R.id.create_mask);
    mMask.setEnabled(mEdit);

    View maskText = findViewById(R.id.create_mask_text);
    // In view mode the mask button and its label are hidden, not merely disabled.
    if (!mEdit) {
      mMask.setVisibility(View.GONE);
      maskText.setVisibility(View.GONE);
    }

    mDir = null;

    if (mEdit) {
      mBack.setOnClickListener(new View.OnClickListener() {
          @Override
	  public void onClick(View v) {
	    selectBack();
	  }
	});
      mMask.setOnClickListener(new View.OnClickListener() {
          @Override
	  public void onClick(View v) {
	    selectMask();
	  }
	});
    }
    
        
    TileSet set = Manager.instance().selectedTileSet();
    if (set != null) {
      // Ensure that the tile set is loaded 
      set.load(this);
      mName.getText().clear();
      mName.getText().append(set.getName());

      Drawable back = set.getBack();
      if (back != null) mBack.setImageDrawable(back);
      Manager.instance().deselectTileSet();
      mEditSet = set;
      // Only user tile sets have a folder, so storing any other set gets a null mDir.
      if (set instanceof UserTileSet)
	mDir = ((UserTileSet)set).getDir();
      if (!mEdit) 
	setTitle("View tile set " + set.getName());
      else
	setTitle("Edit tile set " + set.getName());
    }
    // A null set gives an empty grid for a new tile set.
    mAdapter = new Adapter(set);
    mGrid = (GridView)findViewById(R.id.create_tile_list);
    mGrid.setAdapter(mAdapter);
    if (mEdit) {
      mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	  @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos,
		long id) {
	    // Only the add cell opens the picker. Tiles are changed or removed through the context
	    // menu.
	    if (pos >= mAdapter.mDrawables.size()) {
	      mPos = -1;
	      selectTile();
	    }
	  }
	});
      // The context menu is registered only in edit mode, which is also the only mode with an add
      // cell.
      registerForContextMenu(mGrid);
    }

    new FlingListener(findViewById(R.id.create_top));
  }


  public void onCreateContextMenu(ContextMenu menu, 
				  View view, 
				  ContextMenu.ContextMenuInfo menuInfo)
  {
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
    // The last cell is the add cell, so it gets no remove or edit menu.
    if (info.position == mAdapter.getCount()-1) return;
    super.onCreateContextMenu(menu, view, menuInfo); 
    getMenuInflater().inflate(R.menu.create_context_menu, menu);
  }

  /**
   * The platform builds each id's dialog once and reuses it, so the Builtin dialogs keep the mSize
   * they were created with.
   */
  public Dialog onCreateDialog(int id) 
  {
    Dialog       dialog;
    switch (id) {
    case NO_NAME_DIALOG:
      AlertDialog.Builder b = new AlertDialog.Builder(this);
      b.setMessage(R.string.create_no_name)
	.setCancelable(false)
	.setPositiveButton(android.R.string.ok, 
			   new DialogInterface.OnClickListener() {
			     public void onClick(DialogInterface dialog, int id) {
			       dialog.cancel();
			     }
			   });
      dialog = b.create();
      break;
    case SAVE_FAILED_DIALOG:
      AlertDialog.Builder fb = new AlertDialog.Builder(this);
      fb.setMessage(R.string.create_failed)
	.setCancelable(false)
	.setPositiveButton(android.R.string.ok, 
			   new DialogInterface.OnClickListener() {
			     public void onClick(DialogInterface dialog, int id) {
			       // OK after a failed save leaves the activity, while Cancel stays on the screen
			       // so Done can be tried again.
			       finish();
			     }
			   })
	.setNegativeButton(android.R.string.cancel, 
			   new DialogInterface.OnClickListener() {
			     public void onClick(DialogInterface dialog, int id) {
			       dialog.cancel();
			     }
			   });
      dialog = fb.create();
      break;
    case NEW_MASK_DIALOG: 
      AlertDialog.Builder mb = new AlertDialog.Builder(this);
      mb.setMessage(R.string.create_new_mask)
	.setCancelable(false)
	.setPositiveButton(android.R.string.ok, 
			   new DialogInterface.OnClickListener() {
			     public void onClick(DialogInterface dialog, int id) {
			       // Confirming replacement continues exactly as for a first mask.
			       mForWhat = FOR_MASK;
			       showDialog(METHOD_DIALOG);
			     }
			   })
	.setNegativeButton(android.R.string.cancel, 
			   new DialogInterface.OnClickListener() {
			     public void onClick(DialogInterface dialog, int id) {
			       dialog.cancel();
			     }
			   });
      dialog = mb.create();
      break;
    case METHOD_DIALOG: 
      String[]       items   = { 
	getResources().getString(R.string.from_camera), 
	getResources().getString(R.string.from_image),
	getResources().getString(R.string.from_builtin)
      };
      ArrayAdapter<String> adapter = 
	new ArrayAdapter<String>(this, 
				 android.R.layout.select_dialog_item, 
				 items);
      AlertDialog.Builder c = new AlertDialog.Builder(this);
      c.setTitle(getResources().getString(R.string.from_method));
      c.setAdapter(adapter, new DialogInterface.OnClickListener() {
	  public void onClick(DialogInterface dialog, int item) {
	    // Item 0, 1 or 2 becomes FROM_CAMERA, FROM_IMAGE or FROM_BUILTIN.
	    pickImage(item+1);
	  }
	});
      dialog = c.create();
      break;
    case BUILTIN_GALLERY_DIALOG:
      dialog = new Builtin(this, this, mSize, false);
      break;
    case BUILTIN_MASK_DIALOG: 
      dialog = new Builtin(this, this, mSize, true);
      break;
    default:
      dialog = null;
      break;
    }
    return dialog;
  }

  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.create_menu, menu);

    // In view mode, Cancel and Add are hidden and Done is shown with a close icon.
    menu.findItem(R.id.create_menu_cancel).setVisible(mEdit);
    menu.findItem(R.id.create_menu_add   ).setVisible(mEdit);
    if (!mEdit)
      menu.findItem(R.id.create_menu_done).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
    return true;
  }

  private void onDone()
  {
    // In view mode, Done only closes the screen.
    if (!mEdit) {
      finish();
      return;
    }
        
    String name = mName.getText().toString();
    // An empty name blocks saving and only shows the dialog.
    if (name.isEmpty()) {
      showDialog(NO_NAME_DIALOG);
    }
    else {
      TileSet set;
      if (mEditSet != null) {
	set = mEditSet;
	// An existing set is cleared and refilled with the name, the back and the grid's current
	// drawables.
	mEditSet.clearTiles();
	mEditSet.setName(name);
	mEditSet.setBack(mBack.getDrawable());
	mEditSet.setTiles(mAdapter.mDrawables);
      }
      else {
	// A new set is built from memory and registered with Manager before it is stored.
	set = TileSet.createFromMemory(name, 
				       mBack.getDrawable(), 
				       mAdapter.mDrawables);
	Manager.instance().add(set);
	// Stored in the folder the new set already holds, so removing it later deletes what was written.
	mDir = ((UserTileSet)set).getDir();
	// A Done after a failed save refills this set rather than listing another.
	mEditSet = set;
      }	    
      // A failed store keeps the screen under the dialog; its OK or Cancel decides.
      if (!DataStore.instance().store(set, mDir))
	showDialog(SAVE_FAILED_DIALOG);
      else
	finish();
    }
  }
    
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean ret = true;
    switch (item.getItemId()) {
    case R.id.create_menu_done:
      onDone();
      break;
    case R.id.create_menu_cancel:
      onCancel();
      break;
    case R.id.create_menu_add:
      mPos = -1;
      selectTile();
      break;
    default:
      ret = false;
      break;
    }
    return ret;
  }

  protected void onPause() 
  {
    // Plays the exit animation to match the slide-in set up in onCreate.
    int animIn  = R.anim.hold;
    int animOut = R.anim.to_left;
    overridePendingTransition(animIn, animOut);
    super.onPause();
  }

  public void onResume() 
  {
    super.onResume();
    // The column count is re-read on every resume, so a changed preference applies on return.
    int nCol = Preferences.getNumColumns(getBaseContext());
    mGrid.setNumColumns(nCol);
  }

  
  private void pickImage(int item) 
  {
    switch (item) {
    case FROM_CAMERA:
      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      mCamera = true;

      // Create an instance of File. 
      mTemp = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
				    "tmp_file_" + 
				    String.valueOf(System.currentTimeMillis()) + 
				    ".jpg"));
      // The camera writes its image to mTemp, and the FROM_CAMERA result then crops that file.
      intent.putExtra(MediaStore.EXTRA_OUTPUT, mTemp);
                
      try {
	intent.putExtra("return-data", true);
                    
	startActivityForResult(intent, FROM_CAMERA);
      }
      catch (ActivityNotFoundException e) {
	e.printStackTrace();
      }
      break;
    case FROM_IMAGE:
      Intent i = new Intent();
            
      i.setType("image/*");
      i.setAction(Intent.ACTION_GET_CONTENT);
            
      mCamera = false;
      // Results come back with the picked URI in the intent data, which onActivityResult reads for
      // FROM_IMAGE.
      startActivityForResult(
			     Intent.createChooser(i, "Complete action using"), 
			     FROM_IMAGE);
      break;

    case FROM_BUILTIN:
      // A mask request opens the masks-only gallery; backs and tiles get the full one.
      if (mForWhat == FOR_MASK) showDialog(BUILTIN_MASK_DIALOG);
      else                      showDialog(BUILTIN_GALLERY_DIALOG);
      break;
    }

  }

  private void runCropIntent(CropOption option) 
  {
    startActivityForResult(option.mIntent, FROM_CROP);
  }

  private void selectBack()
  {
    // Ask where the background image is coming from
    mForWhat = FOR_BACK;
    showDialog(METHOD_DIALOG);
  }

  private void selectTile()
  {
    // Ask where the tile image is coming from
    mForWhat = FOR_TILE;
    showDialog(METHOD_DIALOG);
  }

  private void selectMask()
  {
    // An existing mask needs confirmation through NEW_MASK_DIALOG before it is replaced.
    if (mBitmapMask != null) showDialog(NEW_MASK_DIALOG);
    else {
      mForWhat = FOR_MASK;
      showDialog(METHOD_DIALOG);
    }
  }

  private void updateBack(Drawable d) 
  {
    // A null back, from the gallery's empty entry, restores the question-mark image.
    if (d == null)
      mBack.setImageResource(R.drawable.question);
    else {
      // The back is combined with the mask, just as the tiles are.
      if (mBitmapMask != null) 
	d = new BitmapDrawable(DataStore.instance().drawableToBitmap(d,mBitmapMask));
      mBack.setImageDrawable(d);
    }
  }
  public void onNewImage(Drawable d)
  {
    switch (mForWhat) {
    case FOR_BACK:
      // We got a new background image 
      updateBack(d);
      break;
    case FOR_MASK: 
      // A null mask clears the mask, but tiles and the back that are already masked stay as they
      // are.
      if (d == null) {
	mBitmapMask = null;
	mMask.setImageResource(R.drawable.question);
	return;
      }
      else {
	// The mask is kept as a bitmap for combining, while the button shows the picked image itself.
	mBitmapMask = DataStore.instance().drawableToBitmap(d);
	mMask.setImageDrawable(d);
	mAdapter.updateMask(mBitmapMask);
	// Applies the new mask to the back on screen, which may already carry an earlier mask.
	updateBack(mBack.getDrawable());
      }
      break;
    case FOR_TILE: 
      // We got a new image for the tile set 
      if (d == null) return;
      if (mBitmapMask != null) 
	d = new BitmapDrawable(DataStore.instance().drawableToBitmap(d,mBitmapMask));
      // A non-negative mPos from the context menu replaces that tile; -1 appends.
      if (mPos >= 0) mAdapter.updateDrawable(mPos, d);
      else           mAdapter.addDrawable(d);
      break;
    }
    mPos = -1; // Reset 
  }
};
