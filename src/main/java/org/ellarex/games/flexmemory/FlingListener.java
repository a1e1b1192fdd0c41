package org.ellarex.games.flexmemory;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Helper class to deal with swipes or "flings" on a view
 */
public abstract class FlingListener extends GestureDetector.SimpleOnGestureListener {
	/** @internal Our view */
	private View mView = null;
	/** @internal Our gesture detector */
	private GestureDetector mGestures = null;

	/**
	 * Takes over the view's touch listener, replacing any one set before.
	 */
	public FlingListener(View v) {
		mView = v;
		mGestures = new GestureDetector(mView.getContext(), this);
		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent m) {
				return mGestures.onTouchEvent(m);
			}
		});
	}

	/**
	 * Report a fling gesture
	 * 
	 * @param vx
	 *            Velocity in X - normalised to unit length
	 * @param vy
	 *            Velocity in Y - normalised to unit length
	 * @return True if the fling was handled, false otherwise
	 */
	abstract public boolean onFling(float vx, float vy);

	@Override
	public boolean onFling(MotionEvent p, MotionEvent t, float vx, float vy) {
		// Either event may be null, in which case the fling is ignored.
		if (p == null || t == null) {
			return false;
		}
        Context ctx = mView.getContext();
		float vmin = ViewConfiguration.get(ctx).getScaledMinimumFlingVelocity();
		float vmax = ViewConfiguration.get(ctx).getScaledMaximumFlingVelocity();
		float tmin = ViewConfiguration.get(ctx).getScaledPagingTouchSlop();
		float dx = t.getX() - p.getX();
		float dy = t.getY() - p.getY();
		float vax = Math.abs(vx);
		float vay = Math.abs(vy);

		// Ensure valid values
		if (Math.abs(dx) < tmin || vax < vmin || vax > vmax) {
			vx = 0;
		}
		if (Math.abs(dy) < tmin || vay < vmin || vay > vmax) {
			vy = 0;
		}

		// Normalize to unit length. The idea is that we're looking for a swipe
		// in a specific direction,
		// for instance left, right, up, down, and we only get one neat fling
		// event (which gives vX,vY).
		// Obviously, if the velocity is bigger, then a bigger distance is
		// swiped in the direction.
		float vl = (float) Math.sqrt(vx * vx + vy * vy);
		return onFling(vx / vl, vy / vl);
	}

	protected boolean isHorizontal(float vx, float vy) {
		// Needs twice the speed along X as along Y; e.g. (0.9, 0.44) is horizontal, (0.8, 0.6) is
		// neither.
		return (Math.abs(vx) > 2 * Math.abs(vy));
	}

	protected boolean isVertical(float vx, float vy) {
		return (Math.abs(vy) > 2 * Math.abs(vx));
	}

	protected boolean isLeft(float vx, float vy) {
		// Positive X means the finger moved rightwards on screen; "left" here refers to that sign,
		// not the finger's direction.
		return (isHorizontal(vx, vy) && vx > 0);
	}

	protected boolean isRight(float vx, float vy) {
		return (isHorizontal(vx, vy) && vx < 0);
	}

	protected boolean isUp(float vx, float vy) {
		return (isVertical(vx, vy) && vy < 0);
	}

	protected boolean isDown(float vx, float vy) {
		return (isVertical(vx, vy) && vy > 0);
	}

}
