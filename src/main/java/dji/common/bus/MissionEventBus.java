/*
 * Keeps one process-wide EventBus of Object backed by a PublishSubject, so observers get only what
 * is posted after they subscribe and nothing is replayed.
 */
package dji.common.bus;

import rx.subjects.PublishSubject;

/**
 * The bus on which the mission state machines post their state events.
 */
public class MissionEventBus extends EventBus<Object> {

    private static final MissionEventBus INSTANCE = new MissionEventBus();

    private MissionEventBus() {
        super(PublishSubject.create());
    }

    public static MissionEventBus getInstance() {
        return INSTANCE;
    }
}
