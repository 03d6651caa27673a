/*
 * Reports a loaded bitmap with its ImageView and a long named mobile.
 */
package com.ixvera.launchersub.framework.net;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImageCallback {

	public void imageLoaded(Bitmap bitmap, ImageView imageView, long mobile);
}
