/*
 * Checks that EventBusProvider returns one shared bus. A new subscriber receives only the latest
 * earlier post, then receives later posts, including Envelope objects, before post returns.
 */
package dji.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EventBusProviderTest {

    @Test
    public void oneSharedBusReplaysTheLastPostToALateSubscriber() {
        assertSame(EventBusProvider.getInstance(), EventBusProvider.getInstance());
        EventBusProvider.getInstance().post("first");
        EventBusProvider.getInstance().post("second");

        List<Object> seen = new ArrayList<>();
        EventBusProvider.getInstance().serializedRegister(Object.class).subscribe(seen::add);
        // Only "second" arrives and "first" does not: the replay keeps just the most recent post.
        assertEquals(1, seen.size());
        assertEquals("second", seen.get(0));

        // An Envelope posted after subscribing arrives as the same object, so its code of 3 can be
        // read back.
        EventBusProvider.getInstance().post(new EventBusProvider.Envelope("third", 3));
        assertEquals(2, seen.size());
        assertEquals(3, ((EventBusProvider.Envelope) seen.get(1)).getCode());
    }
}
