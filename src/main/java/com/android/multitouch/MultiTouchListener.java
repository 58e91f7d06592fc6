package com.android.multitouch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Custom implementation of the {@link View.OnTouchListener} interface providing
 * the ability to translate, rotate and scale a view.
 */
public class MultiTouchListener implements View.OnTouchListener {

	/**
	 * Each flag is read on every event, so toggling one takes effect in the middle of a gesture.
	 */
	private boolean rotateEnabled = true;
	private boolean translateEnabled = true;
	private boolean scaleEnabled = true;

	/**
	 * -1 means no finger is tracked; findPointerIndex then returns -1 and moves are ignored.
	 */
	private int pointerId = -1;
	private float touchX, touchY;
	private TransformGestureDetector gestureDetector;

	private TouchCallback callback;

	public MultiTouchListener(TouchCallback callback) {
		// The inner listener reads this instance's enable flags, so one detector serves one
		// listener.
		gestureDetector = new TransformGestureDetector(new ScaleRotateListener());
		this.callback = callback;
	}

	/**
	 * Enables or disables translation support for the listener. Enabled by
	 * default.
	 * 
	 * @param enabled Whether to support translation.
	 */
	public void setTranslateEnabled(boolean enabled) {
		translateEnabled = enabled;
	}

	/**
	 * Enables or disables rotation support for the listener. Enabled by
	 * default.
	 * 
	 * @param enabled Whether to support rotation.
	 */
	public void setRotateEnabled(boolean enabled) {
		rotateEnabled = enabled;
	}

	/**
	 * Enables or disables scale support for the listener. Enabled by default.
	 * 
	 * @param enabled Whether to support scaling.
	 */
	public void setScaleEnabled(boolean enabled) {
		scaleEnabled = enabled;
	}

	/**
	 * Applies the given {@link TransformInfo} object to the view and
	 * manipulates its translation, scale and rotation values by using pivot
	 * points.
	 *
	 * @param view View to be transformed.
	 * @param info Holder of all transformation details.
	 */
	private static void applyTransform(View view, TransformInfo info) {
		// The pivot moves to the gesture start first, so the scale and rotation that follow turn
		// about that point.
		setPivot(view, info.pivotX, info.pivotY);
		translateView(view, info.translateX, info.translateY);

		// Clamp scale
		float newScale = view.getScaleX() * info.scale;
		// Scale is read from scaleX only and written to both axes; e.g. current 8 times factor 1.5
		// gives 12, clamped to 10.
		float clampedNewScale = Math.max(info.minScale, Math.min(info.maxScale, newScale));
		view.setScaleX(clampedNewScale);
		view.setScaleY(clampedNewScale);

		// Apply rotation
		view.setRotation(normalizeAngle(view.getRotation() + info.rotation));
	}

	/**
	 * mapVectors ignores the matrix's translation, so a finger delta measured in the rotated,
	 * scaled view's own coordinates becomes the matching shift in the parent.
	 */
	private static void translateView(View view, float dx, float dy) {
		float[] vec = {dx, dy};
		view.getMatrix().mapVectors(vec);
		view.setTranslationX(view.getTranslationX() + vec[0]);
		view.setTranslationY(view.getTranslationY() + vec[1]);
	}

	/**
	 * Changing only the pivot would make a scaled or rotated view jump. The view's origin is
	 * mapped before and after the change, and that shift is taken back out of the translation.
	 * Equal pivots return early.
	 */
	private static void setPivot(View view, float px, float py) {
		if (view.getPivotX() == px && view.getPivotY() == py) {
			return;
		}
		float[] points = {0f, 0f};
		view.getMatrix().mapPoints(points);
		view.setPivotX(px);
		view.setPivotY(py);
		float[] mappedPoints = {0f, 0f};
		view.getMatrix().mapPoints(mappedPoints);
		float translateX = mappedPoints[0] - points[0];
		float translateY = mappedPoints[1] - points[1];
		view.setTranslationX(view.getTranslationX() - translateX);
		view.setTranslationY(view.getTranslationY() - translateY);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The detector and callback see every event, even with translation disabled.
		gestureDetector.handleTouch(v, event);
		if (callback != null) {
			callback.onViewTouched(v, event);
		}

		if (!translateEnabled) {
			// Returning true keeps this listener receiving the rest of the touch stream.
			return true;
		}

		int action = event.getAction();
		switch (action & event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				touchX = event.getX();
				touchY = event.getY();
				pointerId = event.getPointerId(0);
				break;

			case MotionEvent.ACTION_MOVE:
				// The touch start is not updated on moves. getX is relative to the view, which the
				// last delta already shifted, so the original point stays under the finger.
				int pointerIndex = event.findPointerIndex(pointerId);
				if (pointerIndex != -1) {
					float currentX = event.getX(pointerIndex);
					float currentY = event.getY(pointerIndex);
					// While a multi-finger gesture runs, its focus point drives translation
					// instead.
					if (!gestureDetector.isInProgress()) {
						translateView(v, currentX - touchX, currentY - touchY);
					}
				}
				break;

			case MotionEvent.ACTION_UP:
				pointerId = -1;
				break;

			case MotionEvent.ACTION_CANCEL:
				pointerId = -1;
				break;

			case MotionEvent.ACTION_POINTER_UP:
				// Index of the lifted pointer, taken from the action bits.
				int liftedIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				int liftedPointerId = event.getPointerId(liftedIndex);
				if (liftedPointerId == pointerId) {
					// If the tracked finger lifts, tracking passes to index 1 when index 0 lifted,
					// otherwise to index 0. The anchor resets so the view does not jump.
					int i = liftedIndex == 0 ? 1 : 0;
					touchX = event.getX(i);
					touchY = event.getY(i);
					pointerId = event.getPointerId(i);
				}
				break;
		}
		return true;
	}

	/**
	 * Wraps by 360 only once, e.g. 190 becomes -170 and -200 becomes 160.
	 */
	private static float normalizeAngle(float angle) {
		if (angle > 180.0f) {
			angle -= 360.0f;
		} else if (angle < -180.0f) {
			angle += 360.0f;
		}
		return angle;
	}

	/**
	 * Container class for holding raw details about a transformation like
	 * translation, scale, rotation and the pivot point (used for scale and
	 * rotation).
	 */
	private class TransformInfo {
		float minScale;
		float maxScale;
		float pivotX;
		float pivotY;
		float translateX;
		float translateY;
		float scale;
		float rotation;
	}

	/**
	 * Turns the detector's multi-finger gesture into scale, rotation and translation of the view.
	 */
	private class ScaleRotateListener extends TransformGestureDetector.TransformGestureListener {

		private float startX;
		private float startY;
		private Vector2D startVector = new Vector2D();

		@Override
		public boolean onGestureBegin(View view, TransformGestureDetector detector) {
			// The focus at gesture start serves as both the pivot and the base for translation.
			startX = detector.getFocusX();
			startY = detector.getFocusY();
			startVector.set(detector.getVector());
			return true;
		}

		@Override
		public boolean onGestureUpdate(View view, TransformGestureDetector detector) {
			// Each update builds a fresh transform. Rotation and translation are measured from the
			// gesture start. Disabled features fall back to scale 1, angle 0 and shift 0.
			TransformInfo info = new TransformInfo();

			// Scale
			info.scale = scaleEnabled ? detector.getScaleFactor() : 1.0f;

			// Rotation
			info.rotation = rotateEnabled ? Vector2D.angleBetween(startVector, detector.getVector()) : 0.0f;

			// Translation
			info.translateX = translateEnabled ? detector.getFocusX() - startX : 0.0f;
			info.translateY = translateEnabled ? detector.getFocusY() - startY : 0.0f;

			// Pivot and scale limits
			info.pivotX = startX;
			info.pivotY = startY;
			// Limits for the clamp in applyTransform: 0.1x to 10x the current scale.
			info.minScale = 0.1f;
			info.maxScale = 10.0f;

			applyTransform(view, info);
			return false;
		}
	}

}
