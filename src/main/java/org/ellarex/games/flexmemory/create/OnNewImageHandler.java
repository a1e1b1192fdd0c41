/*
 * Receives a chosen image; Builtin passes null for its empty entry.
 */
package org.ellarex.games.flexmemory.create;

import android.graphics.drawable.Drawable;

public interface OnNewImageHandler 
{
  void onNewImage(Drawable d);
}
