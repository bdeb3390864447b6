/*
 * Checks how the shared RetryExecutor retries a command that fails a set number of times and then
 * succeeds. The run helper collects every callback result and waits for the first one. It then
 * waits half a second longer, so that any extra run or second report would show up in the
 * assertions.
 */
package dji.sdk.mission.timeline.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;
import simulator.TestAircraft;

@RunWith(RobolectricTestRunner.class)
public class RetryExecutorTest {

    /**
     * Fails on its first `failures` runs and succeeds after that, with a zero retry delay. For
     * example, failures 2 makes runs 1 and 2 fail and run 3 succeed.
     */
    private static class FailingCommand extends RetryExecutor.BaseRetryCommand {
        final AtomicInteger runs = new AtomicInteger();
        final int failures;

        FailingCommand(int failures, int maxRetries) {
            this.failures = failures;
            setMaxRetries(maxRetries);
            setRetryDelayInSecond(0);
        }

        @Override
        public void onExecute(CommonCallbacks.CompletionCallback callback) {
            // runs counts every execution, retries included, so tests can check how many attempts
            // were made.
            callback.onResult(runs.incrementAndGet() <= failures ? DJIError.COMMON_EXECUTION_FAILED : null);
        }
    }

    private static List<DJIError> run(FailingCommand command) throws InterruptedException {
        // A thread-safe list, because the callback may arrive on another thread than the waiting
        // test.
        List<DJIError> results = new CopyOnWriteArrayList<>();
        RetryExecutor.getInstance().run(command, results::add);
        TestAircraft.waitFor(() -> !results.isEmpty());
        // Room for a further run or report, which must not come.
        TimeUnit.MILLISECONDS.sleep(500);
        return results;
    }

    @Test
    public void aFailedCommandIsRepeatedUntilItSucceedsAndReportsOnce() throws InterruptedException {
        // Two failures under a limit of five retries, so the third run succeeds and a single null
        // result is expected.
        FailingCommand command = new FailingCommand(2, 5);
        List<DJIError> results = run(command);
        assertEquals(3, command.runs.get());
        assertEquals(1, results.size());
        assertNull(results.get(0));
    }

    @Test
    public void aCommandThatThrowsIsAnsweredWithAnError() throws InterruptedException {
        // Throws instead of calling back; the executor must still answer once with
        // COMMON_EXECUTION_FAILED.
        FailingCommand command = new FailingCommand(0, 2) {
            @Override
            public void onExecute(CommonCallbacks.CompletionCallback callback) {
                throw new IllegalStateException("no aircraft");
            }
        };
        assertEquals(Arrays.asList(DJIError.COMMON_EXECUTION_FAILED), run(command));
    }

    @Test
    public void whenTheRetriesRunOutOnlyTheLastErrorIsReported() throws InterruptedException {
        // The first run plus two retries makes 3 runs, all failing, and only the last error
        // reaches the callback.
        FailingCommand command = new FailingCommand(100, 2);
        List<DJIError> results = run(command);
        assertEquals(3, command.runs.get());
        assertEquals(1, results.size());
        assertSame(DJIError.COMMON_EXECUTION_FAILED, results.get(0));
    }
}
