/*
 * Shows the board sizes the tile-set manager allows as a grid of miniature boards, and passes the
 * tapped position to the hosting activity, which must implement Handler. onCreateView builds the
 * adapter and wires the grid. onResume reads the column count from preferences and the size list
 * from the manager, then redraws. Each cell is drawn as a table of rows by columns copies of a
 * small placeholder image, scaled down as the column count grows.
 */
package org.ellarex.games.flexmemory.size;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.List;

import org.ellarex.games.flexmemory.Preferences;
import org.ellarex.games.flexmemory.R;
import org.ellarex.games.flexmemory.tileset.Manager;

public class Fragment extends android.app.Fragment { 
    private static final String TAG          = "tileset.Fragment";

    public interface Handler { public void onSelectForGame(int sizeNo); }

    protected Handler          mHandler  = null;
    protected List<Size>       mSizes    = null;
    protected Adapter          mAdapter  = null;
    protected GridView         mGrid     = null;

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement Handler fails at attach time with a message naming it,
        // rather than later on the first tap.
        try { mHandler = (Handler)activity; }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()+
                                         " must implement Handler");
        }
    }
    public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); }
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v    = inflater.inflate(R.layout.size_select, container, false);
        mAdapter  = new Adapter();
        mGrid     = (GridView)v.findViewById(R.id.size_list);
        if (mGrid == null) { Log.w(TAG, "Didn't get any grid"); }
        else {
            mGrid.setAdapter(mAdapter);
            mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        runWith(position);
                    }
                });
        }
        return v;
    }
    public void onResume() {
        super.onResume();
        int nCol = Preferences.getNumColumns(getActivity().getBaseContext());
        mGrid.setNumColumns(nCol);
        List<Size> nSizes = Manager.instance().getPossibleSizes();
        // The adapter reads mSizes directly, so replacing the list and calling
        // notifyDataSetChanged is enough to show the new sizes.
        if (mSizes == null || nSizes != mSizes) mSizes = nSizes;
        if (mSizes == null) Log.w(TAG, "No sizes defineds");
        else                mAdapter.notifyDataSetChanged();
    }
    public void onStart() { super.onStart(); }
    /**
     * The grid position is passed on unchanged as the size number, so it must match the order of
     * the manager's size list.
     */
    public void runWith(int id) { mHandler.onSelectForGame(id); }
    public class Adapter extends BaseAdapter {
        protected Drawable mDummy = null;
        public Adapter() { 
            mDummy = getActivity().getResources().getDrawable(R.drawable.mini);
        }
        /**
         * With no size list there are no cells, so getView is never asked for a position.
         */
        public int getCount() { return (mSizes == null ? 0 : mSizes.size()); }
        public Object getItem(int position) { return null; }
        public long getItemId(int position) { return 0; }
        public View getView(int position, 
                            View convertView, 
                            ViewGroup parent) {

            TableLayout tab = null;
            // Positions outside the list get no view.
            if (position < 0 || position >= mSizes.size()) return null;

            Size s       = mSizes.get(position);
            LayoutInflater inflator = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A new table is inflated on each call and convertView is not reused, so old rows
            // never carry over into another size.
            tab = (TableLayout)inflator.inflate(R.layout.size_entry, mGrid, false);
            // Placeholder cells shrink as the column count grows. With 4 columns the factor is 2/4
            // = 0.5, and at density 2.0 it becomes 1.0, so a placeholder 40 pixels wide gives
            // cells 40 pixels wide. With 8 columns those cells would be 20 pixels wide.
            float scale = (2.0f / s.mCol);
            scale *= getActivity().getResources().getDisplayMetrics().density;
            int    w     = (int)(scale*mDummy.getIntrinsicWidth());
            int    h     = (int)(scale*mDummy.getIntrinsicHeight());
             for (int r = 0; r < s.mRow; r++) {
                TableRow row = new TableRow(getActivity());
                for (int c = 0; c < s.mCol; c++) {
                    ImageView cell = new ImageView(getActivity());
                    cell.setImageDrawable(mDummy);
                    cell.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    row.addView(cell,new TableRow.LayoutParams(w,h));
                }
                tab.addView(row,
                            new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                         ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return tab;
        }
    }

}
