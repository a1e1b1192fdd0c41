/*
 * Shows a dialog with a horizontal gallery of images read from resource arrays, and passes the
 * tapped image to an OnNewImageHandler before closing. The inner adapter collects resource ids
 * once, when it is built, either from the masks array alone or from gradients, solids, other and
 * then masks. It also appends one empty entry after all of them. Tapping that last entry hands the
 * handler null. Gallery, item and spacing sizes all scale from the size passed in.
 */
package org.ellarex.games.flexmemory.create;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.ellarex.games.flexmemory.R;

/** With Bultin images. 
 * 
 * There's two modes: For tiles and for masks
 *
 */
public class Builtin extends Dialog 
{
  private boolean                         mMasksOnly = false;
  private int                             mSize      = 0;
  private Context                         mContext   = null;
  private OnNewImageHandler               mHandler   = null;
  private Gallery                         mGallery   = null;

  public Builtin(Context context, OnNewImageHandler handler, int size, boolean onlyMasks) 
  {
    super(context);
    mContext   = context;
    mSize      = size;
    mHandler   = handler;
    mMasksOnly = onlyMasks;

    setContentView(R.layout.builtin_gallery);
    setTitle(context.getString(R.string.create_builtin_title));

    mGallery = (Gallery)findViewById(R.id.builtin_gallery);
    // The gallery is twice the item size wide and one and a half times tall; for example, size 60
    // gives 120 by 90 with spacing 12.
    mGallery.setLayoutParams(new FrameLayout.LayoutParams(mSize * 2, 
                                                          (int)(mSize * 1.5)));
    mGallery.setSpacing(mSize / 5);
    mGallery.setAdapter(new Adapter());
    mGallery.setOnItemClickListener(new Gallery.OnItemClickListener() {
	public void onItemClick(AdapterView<?> parent, 
				View          v,
				int           position,
				long          id) {
	  Drawable d = null;
	  // Every entry before the last is an ImageView. The last entry is the empty TextView, so d
	  // stays null for it.
	  if (position < parent.getAdapter().getCount()-1) {
	    ImageView iv = (ImageView)v;
	    d = iv.getDrawable();
	  }
	  // The handler runs before dismiss, so it sees the choice while the dialog is still up.
	  mHandler.onNewImage(d);
	  dismiss();
	}
      });
  }

  public class Adapter extends BaseAdapter
  {
    /**
     * Resource ids in gallery order; getView indexes this list directly.
     */
    private List<Integer> mIds = new ArrayList<Integer>();
    private TextView      mEmpty = null;

    int mGalleryItemBackground;
    
    public Adapter() 
    {
      // The arrays are read in this order, so masks always come last and are the only images in
      // masks-only mode.
      if (!mMasksOnly) {
	getArray(R.array.gradients);
	getArray(R.array.solids);
	getArray(R.array.other);
      }
      getArray(R.array.masks);

      LayoutInflater factory = (LayoutInflater)
	mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Inflated once and returned for the trailing entry on every call.
      mEmpty = (TextView)factory.inflate(R.layout.create_empty, null);
    }

    private void getArray(int id) 
    {
      Resources res = mContext.getResources();
      TypedArray   ret = res.obtainTypedArray(id);
      if (ret == null) return;
      
      int n = ret.length();
      for (int i = 0; i < n; i++) {
	// -1 is the default for entries that hold no resource, and the check keeps those out of the
	// list.
	int rid = ret.getResourceId(i, -1);
	if (rid >= 0) mIds.add(rid);
      }
      ret.recycle();
    }

    public int getCount() 
    {
      // The extra slot is the empty entry that getView serves from mEmpty.
      return mIds.size()+1;
    }

    public Object getItem(int position)
    {
      return position;
    }

    public long getItemId(int position)
    {
      return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
      View v;
      // convertView is ignored, so each call for an image position builds a fresh ImageView of
      // mSize by mSize.
      if (position >= mIds.size()) v = mEmpty;
      else {
	ImageView view = new ImageView(mContext);
	view.setImageResource(mIds.get(position));
	view.setLayoutParams(new Gallery.LayoutParams(mSize, mSize));
	view.setScaleType(ImageView.ScaleType.FIT_XY);
	v = view;
      }
      return v;
    }
  }
};
