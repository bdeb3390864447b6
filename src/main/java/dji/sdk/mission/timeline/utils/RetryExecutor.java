/*
 * Runs a command off the caller's thread and re-runs it while it reports an error, pausing between
 * attempts. Each onExecute call is wrapped in an Observable that emits its result and completes,
 * and repeat resubscribes to start the next attempt. The check that stops the chain increments the
 * command's retryCount, and the filter reads it; run never resets it.
 */
package dji.sdk.mission.timeline.utils;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;
import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import java.util.concurrent.TimeUnit;

public class RetryExecutor {

    private CompositeSubscription subscriptions = new CompositeSubscription();

    public static RetryExecutor getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Initialised only when getInstance first reads INSTANCE, so the singleton is built lazily and
     * once under the JVM's class-initialisation rules.
     */
    private static class LazyHolder {
        private static final RetryExecutor INSTANCE = new RetryExecutor();
    }

    public abstract static class BaseRetryCommand {
        /**
         * Advanced by run's stop check on each failed result; a reused command keeps its count.
         */
        private int retryCount = 0;
        private int maxRetries = 10;
        private int retryDelayInSecond = 2;

        public int getRetryCount() {
            return retryCount;
        }

        public void setRetryCount(int retryCount) {
            this.retryCount = retryCount;
        }

        public int getMaxRetries() {
            return maxRetries;
        }

        public void setMaxRetries(int maxRetries) {
            this.maxRetries = maxRetries;
        }

        public int getRetryDelayInSecond() {
            return retryDelayInSecond;
        }

        public void setRetryDelayInSecond(int retryDelayInSecond) {
            this.retryDelayInSecond = retryDelayInSecond;
        }

        @Override
        public String toString() {
            return "retryCount = " + retryCount;
        }

        /**
         * A null error means success and ends the retries; if the callback is never called, the
         * attempt never completes, so no repeat or result follows.
         */
        public abstract void onExecute(final CommonCallbacks.CompletionCallback callback);
    }

    public void run(final BaseRetryCommand command, final CommonCallbacks.CompletionCallback callback) {

        Subscriber<DJIError> resultSubscriber = new Subscriber<DJIError>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // The command itself failed to run.
                if (callback != null) {
                    // Reached when onExecute throws; repeat does not resubscribe after an error.
                    callback.onResult(DJIError.COMMON_EXECUTION_FAILED);
                }
            }

            @Override
            public void onNext(DJIError e) {
                if (callback != null) {
                    callback.onResult(e);
                }
            }
        };

        // Re-run the command after each delay until it succeeds or the retries run out;
        // only the final result is passed on.
        Observable.create(new Observable.OnSubscribe<DJIError>() {
            @Override
            public void call(Subscriber<? super DJIError> subscriber) {
                try {
                    if (!subscriber.isUnsubscribed()) {
                        command.onExecute(new CommonCallbacks.CompletionCallback() {
                            @Override
                            public void onResult(DJIError e) {
                                // Completing lets repeat start the next attempt once delay
                                // releases the result and completion, retryDelayInSecond seconds
                                // later.
                                subscriber.onNext(e);
                                subscriber.onCompleted();
                            }
                        });
                    }
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).delay(command.retryDelayInSecond, TimeUnit.SECONDS)
                .repeat()
                .takeUntil(new Func1<DJIError, Boolean>() {
                    @Override
                    public Boolean call(DJIError e) {
                        // Post-increment compares the earlier count: with maxRetries 10 and a
                        // fresh command, failures at counts 0 to 9 continue, and the one at 10
                        // stops, leaving 11.
                        return e == null || command.retryCount++ >= command.maxRetries;
                    }
                })
                .filter(new Func1<DJIError, Boolean>() {
                    @Override
                    public Boolean call(DJIError e) {
                        // Reads the incremented count, so a success passes, as does any failure
                        // once retryCount reaches maxRetries.
                        return e == null || command.retryCount >= command.maxRetries;
                    }
                })
                .subscribeOn(Schedulers.computation())
                .subscribe(resultSubscriber);

    }

}
