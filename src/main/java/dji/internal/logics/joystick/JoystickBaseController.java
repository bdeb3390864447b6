/*
 * Holds four virtual stick values that any thread may set. One daemon scheduler thread sends the
 * latest values as a DataRcVirtualJoystick at a fixed rate, between startHighFrequency and
 * stopHighFrequency. A new start replaces the running schedule, so only one is ever active.
 */
package dji.internal.logics.joystick;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import dji.midware.data.model.P3.DataRcVirtualJoystick;

/**
 * Keeps the four virtual stick values (centre 1024) and, while started at a frequency, sends them to
 * the aircraft that many times a second.
 */
public class JoystickBaseController {

    /**
     * Each stick starts centred at this value until a setter changes it.
     */
    private static final int CENTER = 1024;
    private static final JoystickBaseController INSTANCE = new JoystickBaseController();

    private final ScheduledExecutorService sender = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "dji-joystick");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Only read or written under the lock on this, by the start and stop methods.
     */
    private ScheduledFuture<?> sending;
    /**
     * Volatile, because callers write these values while the sender thread reads them on each
     * tick.
     */
    private volatile int leftVertical = CENTER;
    private volatile int leftHorizontal = CENTER;
    private volatile int rightVertical = CENTER;
    private volatile int rightHorizontal = CENTER;

    public static JoystickBaseController getInstance() {
        return INSTANCE;
    }

    /**
     * Sends the current values {@code frequency} times a second until stopped.
     */
    public synchronized void startHighFrequency(int frequency) {
        if (sending != null) {
            // Cancelling without interrupting lets a send already under way finish before the new
            // schedule takes over.
            sending.cancel(false);
        }
        // The first send goes out at once, with no initial delay.
        sending = sender.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Reads the four fields at each tick, so a setter's value goes out on the next
                // send; no callback is given.
                new DataRcVirtualJoystick().setValues(leftVertical, leftHorizontal, rightVertical, rightHorizontal).start(null);
            }
        }, 0, 1000 / Math.max(frequency, 1), TimeUnit.MILLISECONDS);
    }

    public synchronized void stopHighFrequency() {
        if (sending != null) {
            sending.cancel(false);
            // Cleared, so a second stop does nothing.
            sending = null;
        }
    }

    public void setLeftVerticalValue(int value) {
        leftVertical = value;
    }

    public void setLeftHorizontalValue(int value) {
        leftHorizontal = value;
    }

    public void setRightVerticalValue(int value) {
        rightVertical = value;
    }

    public void setRightHorizontalValue(int value) {
        rightHorizontal = value;
    }
}
