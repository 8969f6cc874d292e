/*
 * Lays out children in three horizontal lanes: left children stack rightward from the left
 * padding, right children stack leftward from the right padding, and middle children fill the gap
 * between the two lanes. onMeasure sums each side lane's width into mLeftWidth and mRightWidth,
 * and onLayout reads these back as the middle offsets, so a layout pass relies on the measure pass
 * before it. Both passes cast every child's params to CustomLayout.LayoutParams. Touches go to the
 * first two children as DrawingPanels, each getting the point mapped through its own tempMatrix.
 */
package com.TalriNor.PhotoBlender.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.TalriNor.PhotoBlender.R;

public class CustomLayout extends ViewGroup{
	/**
	 * Total width, margins included, of every non-gone left child, rebuilt on each onMeasure.
	 */
	private int mLeftWidth;
    Context context;
	private int mRightWidth;

	/**
	 * Last touch point in this layout's coordinates, overwritten by each event.
	 */
	private float x;
	private float y;

	  /**
	   * Reused for every child: the container rect is the child's slot and the child rect receives
	   * Gravity.apply's result.
	   */
	  private final Rect mTmpContainerRect = new Rect();
	  private final Rect mTmpChildRect = new Rect();

	public static class LayoutParams extends MarginLayoutParams {

		/**
		 * Both passes treat any position other than left or right as middle.
		 */
		public static int POSITION_MIDDLE = 0;
		public static int POSITION_LEFT = 1;
		public static int POSITION_RIGHT = 2;

		public int gravity = Gravity.TOP | Gravity.START;

		public int position = POSITION_MIDDLE;

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);

			// Attributes absent from XML keep the field defaults passed as fallbacks.
			TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.CustomLayoutLP);

			gravity = a.getInt(R.styleable.CustomLayoutLP_android_layout_gravity, gravity);
			position = a.getInt(R.styleable.CustomLayoutLP_layout_position, position);

			a.recycle();
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			  super(source);
		  }
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Other params are rebuilt through generateLayoutParams(ViewGroup.LayoutParams), which
		// keeps width and height but leaves margins at zero and gravity and position at their
		// defaults.
		return p instanceof CustomLayout.LayoutParams;
	}

	@Override
	public boolean shouldDelayChildPressedState() {
		return false;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
	    return super.generateDefaultLayoutParams();
	  }

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new CustomLayout.LayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
	    return new LayoutParams(p);
	  }


	public CustomLayout (Context ctx, AttributeSet attrs, int defStyle) {
		super (ctx, attrs, defStyle);
		// ViewGroups skip onDraw unless this flag is cleared.
		setWillNotDraw(false);
        context = ctx;
	}

	public CustomLayout (Context ctx, AttributeSet attrs) {
		this (ctx, attrs, 0);
		setWillNotDraw(false);
        context = ctx;

	}

	public CustomLayout (Context ctx) {
		super (ctx);
		setWillNotDraw(false);
        context = ctx;

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();

	    final int parentLeft = getPaddingLeft();
	    // Bounds are relative to this view, so with l=0, r=500 and right padding 10 the usable
	    // right edge is 490.
	    final int parentRight = r - l - getPaddingRight();
	    int middleLeft = parentLeft;
	    int middleRight = parentRight;
	    int middleLeftOffset = mLeftWidth;
	    int middleRightOffset = mRightWidth;

	    final int parentTop = getPaddingTop();
	    final int parentBottom = b - t - getPaddingBottom();

		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);

			if (child.getVisibility() != GONE) {
				final LayoutParams lp = (LayoutParams) child.getLayoutParams();
				final int width = child.getMeasuredWidth();
				final int height = child.getMeasuredHeight();

			      // The slot's right edge includes the right margin, so with middleLeft=0, width
			      // 40 and margins 5 and 5 the slot is 5..45 and the next left child starts at 45.
			      if (lp.position == LayoutParams.POSITION_LEFT) {
			          mTmpContainerRect.left = middleLeft + lp.leftMargin;
			          mTmpContainerRect.right = middleLeft + width + lp.rightMargin;
			          middleLeft = mTmpContainerRect.right;
			        } else if (lp.position == LayoutParams.POSITION_RIGHT) {
			          mTmpContainerRect.right = middleRight - lp.rightMargin;
			          mTmpContainerRect.left = middleRight - width - lp.leftMargin;
			          middleRight = mTmpContainerRect.left;
			        } else {
			          // Every middle child gets the same slot regardless of order, so several
			          // middle children overlap.
			          mTmpContainerRect.left = parentLeft + middleLeftOffset + lp.leftMargin;
			          mTmpContainerRect.right = parentRight - middleRightOffset - lp.rightMargin;
			        }

			      // Every child's slot spans the full padded height, and gravity picks the
			      // vertical placement.
			      mTmpContainerRect.top = parentTop + lp.topMargin;
			      mTmpContainerRect.bottom = parentBottom - lp.bottomMargin;

			      Gravity.apply(lp.gravity, width, height, mTmpContainerRect, mTmpChildRect);

			      child.layout(mTmpChildRect.left, mTmpChildRect.top,
			          mTmpChildRect.right, mTmpChildRect.bottom);
			    }
			  }
			}

	@Override
	protected void onMeasure(int widthRequested, int heightRequested) {
	 int maxHeight = 0;
	 int maxWidth = 0;
	 int childState = 0;

	    // Reset because the loop below accumulates into them.
	    mLeftWidth = 0;
	    mRightWidth = 0;

		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);

			if (child.getVisibility() != GONE) {
				// Zero used width lets each child measure against the full width spec, not the
				// space left after the side lanes.
				measureChildWithMargins(child, widthRequested, 0, heightRequested, 0);
				final LayoutParams lp = (LayoutParams) child.getLayoutParams();
				 if (lp.position == LayoutParams.POSITION_LEFT) {
			          mLeftWidth += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			        } else if (lp.position == LayoutParams.POSITION_RIGHT) {
			          mRightWidth += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			        } else {
			          maxWidth = Math.max(maxWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
			        }

			        // Height is the tallest child across all lanes, margins included.
			        maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);

			        // Merges each child's too-small flags so resolveSizeAndState can report them.
			        childState = combineMeasuredStates(childState, child.getMeasuredState());
			      }
			    }


			    // Take children in this order: left 40, left 60, right 30, middle 200. The lanes are
			    // summed and the middle takes its widest child, so the total is 40+60+30+200=330.
			    maxWidth += mLeftWidth + mRightWidth;

			    maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());

			    maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());


			    // The height state must be shifted into the height bits before resolving.
			    setMeasuredDimension(resolveSizeAndState(maxWidth, widthRequested, childState), resolveSizeAndState(maxHeight, heightRequested, childState << MEASURED_HEIGHT_STATE_SHIFT));
			  }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		x = event.getX();
		y = event.getY();
		// Children 0 and 1 must be DrawingPanels, since both are cast without a check.
		final DrawingPanel  cv1 = (DrawingPanel ) getChildAt(0);
		cv1.setEnabled(false);
		final DrawingPanel  cv2 = (DrawingPanel ) getChildAt(1);
		cv2.setEnabled(false);

        // Map the touch point into each panel's coordinate space through its matrix
        float[] point = new float[2];
        point[0] = x;
        point[1] = y;
        cv1.tempMatrix.mapPoints(point);
        float x1 = point[0];
        float y1 = point[1];

        // mapPoints overwrote the first array, so the raw point is reloaded.
        point = new float[2];
        point[0] = x;
        point[1] = y;
        cv2.tempMatrix.mapPoints(point);
        float x2 = point[0];
        float y2 = point[1];

		// When neither panel is in tab mode 2, both receive the raw, unmapped event.
		if (cv1.getTabMode() != 2 && cv2.getTabMode() != 2) {
			cv1.OnTouchParent(event);
			cv2.OnTouchParent(event);
		}

		// Only cv1's mode is checked here; in mode 2 each panel gets its own mapped point, and
		// other actions are ignored.
		if (cv1.getTabMode() == 2) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					cv1.touch_start(x1, y1);
					cv2.touch_start(x2, y2);
					invalidate();
					break;
				case MotionEvent.ACTION_UP:
					cv1.touch_up();
					cv2.touch_up();
					invalidate();
					break;
				case MotionEvent.ACTION_MOVE:
					cv1.touch_move(x1, y1);
					cv2.touch_move(x2, y2);
					invalidate();
					break;
			}
		}

		// Always consumes the event so this layout keeps receiving the rest of the gesture.
		return true;
	}
}
