/*
 * Checks how CustomLayout sizes and places children by lane. Each child gets a pixel width and a
 * layout_position of left, right or middle. The layout is measured with no constraint and then
 * laid out at its measured width. The expected figures put left children side by side from the
 * left edge, right children against the right edge, and a middle child in the space between them.
 */
package com.TalriNor.PhotoBlender.components;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.TalriNor.PhotoBlender.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomLayoutTest {

    /** A child whose layout attributes are read as inflation reads them. */
    private View child(CustomLayout layout, int width, String position) {
        View view = new View(layout.getContext());
        // Params come from generateLayoutParams with an attribute set so the custom
        // layout_position attribute is parsed; px units keep the widths free of density scaling.
        layout.addView(view, layout.generateLayoutParams(Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.layout_width, width + "px")
                .addAttribute(android.R.attr.layout_height, "50px")
                .addAttribute(R.attr.layout_position, position).build()));
        return view;
    }

    @Test
    public void lanesFollowTheFiguresInItsComments() {
        CustomLayout layout = new CustomLayout(RuntimeEnvironment.getApplication());
        View left1 = child(layout, 40, "left");
        View left2 = child(layout, 60, "left");
        View right = child(layout, 30, "right");
        View middle = child(layout, 200, "middle");
        layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The lanes add up: 40 + 60 + 30 + 200 = 330.
        assertEquals(330, layout.getMeasuredWidth());
        layout.layout(0, 0, 330, 50);
        assertEquals(0, left1.getLeft());
        assertEquals(40, left1.getRight());
        assertEquals(40, left2.getLeft());
        assertEquals(100, left2.getRight());
        // The right lane sits against the right edge: 330 - 30 = 300.
        assertEquals(300, right.getLeft());
        // Middle spans from the end of the left lane at 100 to the start of the right lane at 300.
        assertEquals(100, middle.getLeft());
        assertEquals(300, middle.getRight());
        // A middle child ahead of a side lane widens only the middle.
        CustomLayout middleFirst = new CustomLayout(RuntimeEnvironment.getApplication());
        child(middleFirst, 200, "middle");
        child(middleFirst, 40, "left");
        middleFirst.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // 200 + 40 = 240, so the left child still adds its own width after the middle one.
        assertEquals(240, middleFirst.getMeasuredWidth());
    }
}
