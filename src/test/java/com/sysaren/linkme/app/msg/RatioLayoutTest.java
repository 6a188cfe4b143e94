/*
 * Checks that RatioLayout sizes itself from a picture ratio. Width-based sizing uses an exact
 * width, as set in the type-3 row layout, and height-based sizing uses an exact height set through
 * setters. When its base dimension is not exact, it measures as a plain FrameLayout.
 */
package com.sysaren.linkme.app.msg;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;

import com.sysaren.linkme.app.msg.ui.RatioLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RatioLayoutTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void sizesByRatioFromXmlOrSetters() {
        // Row type 3 gives its picture frame ratio 2, width-based.
        View row = LayoutInflater.from(activity).inflate(R.layout.msg_list_type3, null);
        row.measure(MeasureSpec.makeMeasureSpec(424, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        View frame = row.findViewById(R.id.ratio_layout_pic);
        assertEquals(400, frame.getMeasuredWidth());
        // The frame gets 400 of the 424 pixels; ratio 2 then makes its height 400 / 2 = 200, and
        // the picture fills it.
        assertEquals(200, frame.getMeasuredHeight());
        assertEquals(200, row.findViewById(R.id.iv_pic).getMeasuredHeight());

        RatioLayout byHeight = new RatioLayout(activity);
        byHeight.setPicRatio(1.5f);
        byHeight.setRelative(RatioLayout.RELATIVE_HEIGHT);
        byHeight.setPadding(5, 0, 5, 0);
        byHeight.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
        // The exact height of 200 times ratio 1.5 is 300, and adding 5 + 5 of horizontal padding
        // gives 310.
        assertEquals(310, byHeight.getMeasuredWidth());
        assertEquals(200, byHeight.getMeasuredHeight());

        // Width-based without an exact width: measured as a plain FrameLayout.
        byHeight.setRelative(RatioLayout.RELATIVE_WIDTH);
        byHeight.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
        // With no children, the measured width is just the 10 pixels of padding.
        assertEquals(10, byHeight.getMeasuredWidth());
    }
}
