/*
 * Checks which thread MainThreadDispatcher delivers callbacks on under its two static switches. By
 * default delivery is on the background looper. Post-to-main sends it to the main looper, and the
 * new-thread switch, when also set, sends it to a thread of its own. A Caught result records the
 * delivering thread so each test can compare it with the looper threads. The switches are static,
 * so reset clears both after every test; without that, one test's routing would leak into the
 * next.
 */
package dji.internal.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dji.common.error.DJIError;
import dji.midware.util.LooperUtil;
import simulator.TestAircraft;

@RunWith(RobolectricTestRunner.class)
public class MainThreadDispatcherTest {

    /**
     * Records the delivering thread before handing the value to the base result, so the thread is
     * already set when await returns; volatile because it is written on the delivering thread and
     * read on the test thread.
     */
    private static class Caught extends TestAircraft.Result<String> {
        volatile Thread thread;

        @Override
        public void onSuccess(String value) {
            thread = Thread.currentThread();
            super.onSuccess(value);
        }
    }

    @After
    public void reset() {
        MainThreadDispatcher.setPostToMain(false);
        MainThreadDispatcher.setUseNewThread(false);
    }

    @Test
    public void postsGoToTheBackgroundLooperByDefault() {
        Caught caught = new Caught();
        MainThreadDispatcher.postSuccess(caught, "v");
        assertEquals("v", caught.await().value);
        assertEquals(LooperUtil.getBackgroundLooper().getThread(), caught.thread);
    }

    @Test
    public void postsGoToTheMainLooperWhenAsked() {
        MainThreadDispatcher.setPostToMain(true);
        Caught caught = new Caught();
        MainThreadDispatcher.postSuccess(caught, "v");
        // The post waits in the main looper's queue until idle runs it, which the call count
        // before and after idle shows.
        assertEquals(0, caught.calls);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, caught.calls);
        assertEquals(Looper.getMainLooper().getThread(), caught.thread);
    }

    @Test
    public void aNewThreadWinsOverTheMainLooper() {
        MainThreadDispatcher.setPostToMain(true);
        MainThreadDispatcher.setUseNewThread(true);
        Caught caught = new Caught();
        MainThreadDispatcher.postSuccess(caught, "v");
        // Nothing is queued on a looper the test can idle, so await is the only way to wait; the
        // thread then matches neither looper's thread.
        caught.await();
        assertNotEquals(Looper.getMainLooper().getThread(), caught.thread);
        assertNotEquals(LooperUtil.getBackgroundLooper().getThread(), caught.thread);
    }

    @Test
    public void aNullCallbackPostsNothing() {
        MainThreadDispatcher.setPostToMain(true);
        MainThreadDispatcher.postSuccess(null, "v");
        MainThreadDispatcher.postFailure(null, DJIError.COMMON_TIMEOUT);
        MainThreadDispatcher.postCompletionFailure(null, null);
        MainThreadDispatcher.postSuccessWithTwoParams(null, 1, 2);
        MainThreadDispatcher.postRegisterResult(null, null);
        MainThreadDispatcher.postProductChange(null, null, null);
        MainThreadDispatcher.postDownloadStart(null);
        MainThreadDispatcher.postEventSent(null, null, null);
        // Post-to-main is on, so any queued post would leave the main looper busy; every post
        // method given a null callback leaves it idle.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }
}
