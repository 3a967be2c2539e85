package net.frakbot.imageviewex;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the ImageViewEx library's ImageViewNext, an ImageView that can load its own
 * pictures. The app gives it its pictures through BitmapUtils (GalleryAdapter) and calls none of
 * that loading, so here it is a plain ImageView that layouts can inflate. The class-wide loader
 * settings GalleryActivity makes (threads at once, picture shown when a load fails) are accepted;
 * with no loads of its own there is nothing for them to act on.
 */
public class ImageViewNext extends ImageView {

	public ImageViewNext(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static void setMaximumNumberOfThreads(int threads) {
	}

	public static void setClassErrorDrawable(int resId) {
	}
}
