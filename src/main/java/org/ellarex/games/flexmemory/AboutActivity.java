/*
 * Shows a static about screen from the about_activity layout and slides it in when it is created.
 * A mostly horizontal fling across the view with id about closes it. Other activities open it
 * through show, passing themselves as the launching context.
 */
package org.ellarex.games.flexmemory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class AboutActivity extends Activity {

	public class FlingListener extends org.ellarex.games.flexmemory.FlingListener {
		public FlingListener(View v) {
			super(v);
		}

		@Override
		public boolean onFling(float vX, float vY) {
			// A fling counts as horizontal only when its sideways part is more than twice its
			// vertical part. Left and right both close the screen; any other fling returns false,
			// so it is reported as not handled.
			boolean ret = false;
			if (isHorizontal(vX, vY)) {
				AboutActivity.this.finish();
				ret = true;
			}
			return ret;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about_activity);

		overridePendingTransition(R.anim.from_left, R.anim.hold);

		View top = findViewById(R.id.about);
		if (top != null) {
			new FlingListener(top);
		}
	}

	public static void show(Activity a) {
		Intent about = new Intent(a, AboutActivity.class);
		a.startActivity(about);
	}

}
