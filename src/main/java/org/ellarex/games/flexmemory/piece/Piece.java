/*
 * Builds one game piece as a ViewFlipper inflated from a layout that holds a back image and a
 * front image, and turns it over by switching between the flipper's children. The piece counts as
 * face up when the flipper shows its child at index 1 and face down at index 0. A missing drawable
 * is replaced by a question-mark image.
 */
package org.ellarex.games.flexmemory.piece;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import org.ellarex.games.flexmemory.R;

public class Piece  {
    protected ViewFlipper mView;
    public Piece(Drawable back, Drawable front, int dur, 
		 Context context, ViewGroup parent) {

	LayoutInflater factory = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	mView                  = (ViewFlipper)factory.inflate(R.layout.piece,
							      parent, false);
	mView.getInAnimation().setDuration(dur);
	// The incoming side waits one full out-animation before it starts, so the two halves of a turn
	// play one after the other.
	mView.getInAnimation().setStartOffset(dur);
	mView.getOutAnimation().setDuration(dur);
	makeImage(R.id.pieceBackImage, back);
	makeImage(R.id.pieceFrontImage, front);
	
    }
    private void makeImage(int id, Drawable d) {
	ImageView view = (ImageView)mView.findViewById(id);
	if (d == null) view.setImageResource(R.drawable.question);
	else 	       view.setImageDrawable(d);
	view.setScaleType(ImageView.ScaleType.FIT_CENTER);
	view.setAdjustViewBounds(true);
    }
    public void flip() {
	mView.showNext();
    }
    public boolean isFaceUp() { 
	return mView.getDisplayedChild() == 1;
    }
    public ViewFlipper getView() { return mView; }
    public void ensureFaceUp() { 
	mView.setDisplayedChild(1);
    }
    public void ensureFaceDown() { 
	mView.setDisplayedChild(0);
    }
}
