package org.ellarex.games.flexmemory.piece;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * Grid whose cells are sized square so that mNCol by mNRow cells fit the measured area; the
 * column/row counts are swapped to follow orientation.
 */
public class Grid extends GridView {
    
    protected int mNCol = 0;
    protected int mNRow = 0;
    protected int mHSpace = 0;
    protected int mVSpace = 0;
    
    public Grid(Context context) {
        super(context);
    }
    public Grid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /** 
    @see android.view.View#View(Context, AttributeSet, int)
    */
    public Grid(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
    }

    public void setGridSize(int nCol, int nRow) {
       mNCol = nCol;
       mNRow = nRow;
       setNumColumns(mNCol);
    }
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {

        // Square cell size that fits the grid, minus spacing
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // On a portrait area the counts are swapped for this measure only; the stored ones stay,
        // and the grid draws the columns that the cells are sized for.
        int nCol = mNCol;
        int nRow = mNRow;
        if (w < h) {
            nCol = mNRow;
            nRow = mNCol;
        }
        setNumColumns(nCol);
        // With no grid size set, cells fall back to 100 pixels; e.g. w=480, 4 columns, spacing 5
        // gives 120-10=110.
        int wsz = (nCol > 0 ? (w / nCol) - mHSpace * 2 : 100);
        int hsz = (nRow > 0 ? (h / nRow) - mVSpace * 2 : 100);
        // The smaller of the two keeps every cell square and inside both dimensions.
        int s = (wsz < hsz ? wsz : hsz);

        // now set the size of each object.
        ListAdapter adapter   = getAdapter();
        // With no adapter (the tiles failed to load) there is nothing to size, but the grid is still
        // measured.
        int     n         = (adapter == null ? 0 : adapter.getCount());
        for (int i = 0; i < n; i++) {
            // Views are fetched with no convert view, so this only sets params if the adapter
            // hands back views it keeps itself.
            View v = adapter.getView(i, null, this);
            if(v != null) {
                v.setLayoutParams(new AbsListView.LayoutParams(s, s));
            }
        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    /**
     * True when columns are not fewer than rows, which includes square grids.
     */
    public boolean isLandscape() { return mNCol >= mNRow; }
    /**
     * Spacing is cached because GridView offers no matching getter on older platform levels, and
     * onMeasure needs it.
     */
    public void setHorizontalSpacing(int s) { mHSpace = s; super.setHorizontalSpacing(s); } 
    public void setVerticalSpacing(int s) { mVSpace = s; super.setVerticalSpacing(s); } 
}
