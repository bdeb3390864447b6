/*
 * Checks that the typed key classes build cache keys naming the component, index 0 and the
 * parameter, equal to what KeyHelper.get builds from the same parts. Keys compare by value across
 * separate create calls, with matching hash codes. A different component, or a sub-component added
 * by the flight-assistant variant, gives an unequal key.
 */
package dji.keysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import dji.sdksharedlib.extension.KeyHelper;
import dji.sdksharedlib.keycatalog.DJISDKCacheKey;

public class TypedKeysTest {

    @Test
    public void typedKeysNameTheirComponentIndexAndParam() {
        DJISDKCacheKey fc = FlightControllerKey.create("X").getCacheKey();
        assertEquals("FlightController", fc.getComponent());
        assertEquals(0, fc.getIndex());
        assertEquals("X", fc.getParamKey());
        assertNull(fc.getSubComponent());
        assertEquals(KeyHelper.get("FlightController", 0, "X"), fc);
        assertEquals(KeyHelper.get("RemoteController", 0, "X"), RemoteControllerKey.create("X").getCacheKey());
        assertEquals(FlightControllerKey.create("X"), FlightControllerKey.create("X"));
        assertEquals(FlightControllerKey.create("X").hashCode(), FlightControllerKey.create("X").hashCode());
        // Keys of different components differ even for a parameter with the same constant name.
        assertNotEquals(FlightControllerKey.create(FlightControllerKey.SERIAL_NUMBER),
                RemoteControllerKey.create(RemoteControllerKey.SERIAL_NUMBER));
    }

    @Test
    public void flightAssistantKeysNameTheSubComponent() {
        DJISDKCacheKey key = FlightControllerKey.createFlightAssistantKey("X").getCacheKey();
        assertEquals("FlightController", key.getComponent());
        // The flight-assistant variant sets the sub-component, which plain create leaves null.
        assertEquals(KeyHelper.INTELLIGENT_FLIGHT_ASSISTANT, key.getSubComponent());
        assertEquals("X", key.getParamKey());
        assertNotEquals(FlightControllerKey.create("X"), FlightControllerKey.createFlightAssistantKey("X"));
    }
}
