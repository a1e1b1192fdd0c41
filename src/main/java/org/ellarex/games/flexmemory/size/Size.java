/*
 * Board dimensions in rows and columns, printed as rows×columns, such as 4×5.
 */
package org.ellarex.games.flexmemory.size;

import android.text.Html;

public class Size {
    public int  mRow;
    public int  mCol;
    public String toString() {
	return Html.fromHtml(mRow + "&#215;" + mCol).toString();
    }
    public Size(int nRow, int nCol) { 
	mRow = nRow;
	mCol = nCol; 
    }
}
