package com.sysaren.linkme.app.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.sysaren.linkme.app.msg.ui.autoload.PullHeaderLinkme;
import com.sysaren.linkme.app.msg.ui.autoload.PullHeaderWifi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PullHeaderTest {

    private Activity activity;

    @Before
    public void setUp() {
        // Frames follow the looper's clock, so the animations can be watched as they play.
        ShadowChoreographer.setPaused(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the main looper for the given time, a frame at a time. */
    private static void run(long ms) {
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /**
     * The largest scale that the view reaches while the looper runs for the given time; it keeps
     * its shape all the while.
     */
    private static float peakScale(View view, long ms) {
        float peak = 0;
        for (long t = 0; t < ms; t += 10) {
            run(10);
            assertEquals(view.getScaleX(), view.getScaleY(), 0.001f);
            peak = Math.max(peak, view.getScaleX());
        }
        return peak;
    }

    /**
     * Pull, refresh and finish, as a pull-to-refresh list drives the header: states set in the
     * middle of an animation, and the refreshing wave looping until the refresh finishes.
     */
    private void runThroughStates(LinearLayout header, int pullIconId, int lastIconId) throws Exception {
        activity.setContentView(header);
        View pullIcon = header.findViewById(pullIconId);
        View refreshing = header.findViewById(R.id.rl_txt_icon);
        View lastIcon = header.findViewById(lastIconId);

        // Each move of the pull sets the state again; only the latest fade-in plays.
        for (int i = 0; i < 4; i++) {
            setState(header, 0);
            run(20);
        }
        Field pullSet = header.getClass().getDeclaredField("pullRefreshSet");
        pullSet.setAccessible(true);
        assertEquals(4, ((AnimatorSet) pullSet.get(header)).getChildAnimations().size());
        run(1000);
        assertEquals(View.VISIBLE, pullIcon.getVisibility());
        assertEquals(View.INVISIBLE, refreshing.getVisibility());
        assertEquals(1f, pullIcon.getAlpha(), 0.01f);

        setState(header, 0);
        run(100);
        setState(header, 2);
        assertEquals(View.INVISIBLE, pullIcon.getVisibility());
        assertEquals(View.VISIBLE, refreshing.getVisibility());
        assertTrue(peakScale(lastIcon, 1000) > 1.2f);
        // The next round pulses the same icon again.
        run(300);
        assertTrue(peakScale(lastIcon, 1000) > 1.2f);

        setState(header, 3);
        assertEquals(View.INVISIBLE, refreshing.getVisibility());
        assertEquals(View.VISIBLE, pullIcon.getVisibility());
        run(100);
        setState(header, 3);
        run(2000);
        assertEquals(View.INVISIBLE, pullIcon.getVisibility());
        assertEquals(View.INVISIBLE, refreshing.getVisibility());

        // Finished while the last icon still pulses: no new round starts.
        setState(header, 2);
        run(700);
        setState(header, 3);
        run(2000);
        assertEquals(View.INVISIBLE, refreshing.getVisibility());

        // Taken off the screen while refreshing: the wave stops with it.
        setState(header, 2);
        run(700);
        activity.setContentView(new View(activity));
        run(1000);
        assertEquals(1f, peakScale(lastIcon, 2000), 0f);
    }

    private static void setState(LinearLayout header, int state) {
        if (header instanceof PullHeaderLinkme) {
            ((PullHeaderLinkme) header).setState(state, 0.5f);
        } else {
            ((PullHeaderWifi) header).setState(state, 0.5f);
        }
    }

    @Test
    public void linkmeHeaderRunsThroughItsStates() throws Exception {
        runThroughStates(new PullHeaderLinkme(activity, false), R.id.iv_pull_refresh_linkme, R.id.iv_smile);
    }

    @Test
    public void wifiHeaderRunsThroughItsStates() throws Exception {
        runThroughStates(new PullHeaderWifi(activity, false), R.id.iv_pull_refresh_wifi, R.id.iv_wifi_top);
    }

    @Test
    public void heightStartsByEmptinessAndClampsAtZero() {
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals(0, new PullHeaderLinkme(activity, true).getVisiableHeight());
        assertEquals(0, new PullHeaderWifi(activity, true).getVisiableHeight());
        PullHeaderLinkme linkme = new PullHeaderLinkme(activity, false);
        PullHeaderWifi wifi = new PullHeaderWifi(activity, false);
        assertEquals(Math.round(104 * density), linkme.getVisiableHeight());
        assertEquals(Math.round(104 * density), wifi.getVisiableHeight());
        linkme.setVisiableHeight(-5);
        wifi.setVisiableHeight(-5);
        assertEquals(0, linkme.getVisiableHeight());
        assertEquals(0, wifi.getVisiableHeight());
        linkme.setVisiableHeight(60);
        assertEquals(60, linkme.getVisiableHeight());
    }
}
