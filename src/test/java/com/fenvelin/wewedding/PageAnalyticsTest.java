/*
 * Checks that MainActivity's resume and pause reach the Umeng analytics SDK by watching the
 * SharedPreferences file it writes. Resume must create a session id while the end time is still 0,
 * and pause must then record an end time above 0. Both checks poll through idleUntil because the
 * writes land asynchronously rather than inside the resume or pause call.
 */
package com.fenvelin.wewedding;

import static com.fenvelin.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Alone in its class: Umeng's workers stop with the first test of a JVM. */
@RunWith(RobolectricTestRunner.class)
public class PageAnalyticsTest {

    @Test
    public void resumeAndPauseReachUmengAnalytics() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
        SharedPreferences umeng = RuntimeEnvironment.getApplication().getSharedPreferences("umeng_general_config", 0);

        controller.resume();
        idleUntil(() -> umeng.contains("session_id"));
        // The default of -1 makes a missing key fail as well, so the end time must exist and be
        // exactly 0 before pause.
        assertEquals(0L, umeng.getLong("a_end_time", -1));

        controller.pause();
        // Here the default is 0, so a key that was never written keeps the poll waiting instead of
        // passing.
        idleUntil(() -> umeng.getLong("a_end_time", 0) > 0);
    }
}
