/*
 * Draws its drawable through one Matrix. fitToView scales and centres the picture and resets zoom
 * to 1. zoomBy post-scales about a point with the zoom clamped, and keepInView then shifts the
 * picture so it stays centred or covers the view. Pinches reach zoomBy through the scale detector,
 * double taps go through the gesture detector, and one-finger moves translate the matrix directly.
 * zoom only follows changes made by fitToView and zoomBy.
 */
package com.obdatia.city.yb.widget.dragimage;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view whose picture is fitted into it, centred, and can then be zoomed with two
 * fingers or a double tap (up to setMaxZoom times the fitted size) and dragged while zoomed.
 */
public class TouchImageView extends ImageView {

	private Matrix matrix;
	private float maxZoom = 3f;
	private float zoom = 1f;// 相对适配大小的倍数
	/**
	 * The finger's position at the previous event; each move translates by the distance since
	 * then.
	 */
	private PointF last = new PointF();
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		matrix = new Matrix();
		setClickable(true);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// A double tap zooms in fully at the tapped point, or back out to the fitted size.
				if (zoom > 1f) {
					fitToView();
				} else {
					zoomBy(maxZoom, e.getX(), e.getY());
				}
				return true;
			}
		});
		// Does nothing while the view has no size; onSizeChanged fits the picture later.
		fitToView();
	}

	public void setMaxZoom(float max) {
		maxZoom = max;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The super constructor may set a picture before init has run.
		if (matrix != null) {
			fitToView();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitToView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a one-finger move outside a pinch drags. At zoom 1 the picture is no larger
			// than the view on either side, so keepInView centres it again and the drag leaves it
			// where it was.
			if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
				keepInView();
				setImageMatrix(matrix);
			}
			// Set even when nothing was dragged, so the first move after a pinch starts from the
			// finger's current spot and does not jump.
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The drag goes on from the finger that stays down.
			int i = event.getActionIndex() == 0 ? 1 : 0;
			last.set(event.getX(i), event.getY(i));
			break;
		default:
			break;
		}
		return true;
	}

	// Fits the whole picture into the view, centred, at zoom 1.
	private void fitToView() {
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0
				|| getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// A 2000 by 1000 picture in a 1080 by 1920 view gets scale min(0.54, 1.92) = 0.54. That
		// makes it 1080 by 540, moved down by (1920 - 540) / 2 = 690 and not sideways.
		float scale = Math.min((float) getWidth() / d.getIntrinsicWidth(),
				(float) getHeight() / d.getIntrinsicHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate((getWidth() - scale * d.getIntrinsicWidth()) / 2,
				(getHeight() - scale * d.getIntrinsicHeight()) / 2);
		zoom = 1f;
		setImageMatrix(matrix);
	}

	// Scales about (x, y), keeping the zoom between 1 and maxZoom.
	private void zoomBy(float factor, float x, float y) {
		// With maxZoom 3, zoom 2.5 and a pinch factor of 2, target = min(3, 5) = 3, so the factor
		// applied is 3 / 2.5 = 1.2. A maxZoom below 1 keeps zoom at 1.
		float target = Math.max(1f, Math.min(maxZoom, zoom * factor));
		factor = target / zoom;
		zoom = target;
		matrix.postScale(factor, factor, x, y);
		keepInView();
		setImageMatrix(matrix);
	}

	// Centres the picture along a side where it is smaller than the view; along a side where it
	// is larger, keeps its edges from coming inside the view's.
	private void keepInView() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(r);
		matrix.postTranslate(shift(r.left, r.right, getWidth()), shift(r.top, r.bottom, getHeight()));
	}

	private static float shift(float start, float end, float size) {
		if (end - start <= size) {
			// A picture spanning 100 to 500 in a 1000-wide view gets (1000 - 400) / 2 - 100 = 200,
			// which moves it to 300 to 700, centred.
			return (size - (end - start)) / 2 - start;
		}
		// When the picture is larger than the view, one starting at 50 moves back by 50, and one
		// ending at 900 of 1000 moves forward by 100.
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}
}
