/*
 * Test helpers that reset static singletons by reflection and take the engine off the default
 * EventBus. setUp and tearDown pair up: setUp unregisters the engine and remembers it in
 * pausedEngine, and tearDown registers it again and clears the fly-zone state. engine pauses
 * whatever instance getInstance returns, whether or not setUp found one. Events records everything
 * posted on the bus so tests can wait for a given signal.
 */
package dji.pilot.flyforbid;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import dji.midware.data.forbid.db.FlyforbidDbManager;
import dji.midware.data.forbid.db.FlyfrbPolygonMainDbManager;
import dji.midware.data.forbid.model.FlyForbidElement;
import dji.midware.data.model.P3.DataOsdGetPushCommon;
import simulator.TestAircraft;
import simulator.server.FlyZoneDataState;
import simulator.server.SimulatedServer;

/**
 * Shared set-up of the fly-zone data tests: the server stand-in with no zones, fresh fly-zone
 * databases in this test's folders, and the app registered (with a connected aircraft when asked).
 * The engine's own position follower is paused meanwhile, so that only the test's managers talk to
 * the server and the aircraft.
 */
public final class FlyData {
    /**
     * Engine unregistered from the default EventBus, kept so tearDown can register it again; null
     * when nothing is paused. Only one is held, so a later pause of another engine replaces it.
     */
    private static Object pausedEngine;

    private FlyData() {
    }

    public static Context setUp(boolean aircraft) {
        SimulatedServer.start();
        FlyZoneDataState.clear();
        freshDatabases();
        Context context = RuntimeEnvironment.getApplication();
        // Reads the static instance field directly, so no instance is created here; pause skips a
        // null.
        pause(get(FlyforbidEventManager.class, "instance"));
        if (aircraft) {
            TestAircraft.connect("P4P");
        } else {
            TestAircraft.disconnect();
            // No aircraft: the position it reported last goes with it.
            DataOsdGetPushCommon.getInstance().clear();
            TestAircraft.registerApp();
        }
        return context;
    }

    /**
     * Drops the fly-zone database managers, so that the next use opens fresh databases.
     */
    public static void freshDatabases() {
        set(FlyfrbPolygonMainDbManager.class, "instance", null);
        set(FlyforbidDbManager.class, "instance", null);
    }

    /**
     * The engine's position follower, paused for the test.
     */
    public static FlyforbidEventManager engine(Context context) {
        FlyforbidEventManager engine = FlyforbidEventManager.getInstance(context);
        pause(engine);
        return engine;
    }

    /**
     * Only an engine currently registered is unregistered and remembered. Pausing the same engine
     * twice, or one never registered, leaves pausedEngine as it was.
     */
    private static void pause(Object engine) {
        if (engine != null && EventBus.getDefault().isRegistered(engine)) {
            EventBus.getDefault().unregister(engine);
            pausedEngine = engine;
        }
    }

    public static void tearDown() {
        FlyZoneDataState.clear();
        // Registers the paused engine back and forgets it, so a second tearDown does nothing to
        // the bus.
        if (pausedEngine != null) {
            EventBus.getDefault().register(pausedEngine);
            pausedEngine = null;
        }
    }

    /**
     * Fills the given element in place with radius 500 and a name built from the id, and returns
     * it for chaining; areaId 9001 gives the name "zone 9001".
     */
    public static <T extends FlyForbidElement> T zone(T zone, int areaId, double lat, double lng) {
        zone.area_id = areaId;
        zone.lat = lat;
        zone.lng = lng;
        zone.radius = 500;
        zone.name = "zone " + areaId;
        return zone;
    }

    /**
     * Reads a static field, private or not; any reflection failure fails the test as an
     * AssertionError.
     */
    private static Object get(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Writes a static field; the null target passed to field.set requires the field to be static.
     */
    private static void set(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The events of a type posted on the EventBus while it listens.
     */
    public static class Events {
        /**
         * A concurrent list, since events may be posted from other threads while the test reads
         * it.
         */
        public final List<Object> seen = new CopyOnWriteArrayList<>();

        public Events() {
            EventBus.getDefault().register(this);
        }

        /**
         * Subscribed to Object, so every event posted while registered is kept, delivered on the
         * posting thread.
         */
        @Subscribe(threadMode = ThreadMode.POSTING)
        public void onEvent(Object event) {
            seen.add(event);
        }

        /** Waits until the event was posted, then stops listening. */
        public void await(final Object event) {
            // Unregisters even when the wait fails, so a timed-out wait does not leave this
            // listener on the bus for later tests.
            try {
                TestAircraft.waitFor(() -> seen.contains(event));
            } finally {
                EventBus.getDefault().unregister(this);
            }
        }
    }
}
