/*
 * Hands out one process-wide event bus, built by BusFactory.createRepeating with REPLAY_COUNT of 1
 * and created lazily through a holder class on the first getInstance call; Envelope pairs a posted
 * value with an integer code.
 */
package dji.bus;

import dji.common.bus.BusFactory;
import dji.common.bus.EventBus;

public class EventBusProvider {
   private static final int REPLAY_COUNT = 1;

   public static EventBus<Object> getInstance() {
      return EventBusProvider.SharedBusHolder.bus;
   }

   public static final class Envelope {
      private final Object value;
      private final int code;

      public Envelope(Object value, int code) {
         this.value = value;
         this.code = code;
      }

      public Object getValue() {
         return this.value;
      }

      public int getCode() {
         return this.code;
      }
   }

   private static class SharedBusHolder {
      private static final EventBus<Object> bus;

      static {
         // Runs once, when getInstance first reads the holder's field, because class
         // initialization happens only once even if several threads call at the same time.
         bus = BusFactory.createRepeating(REPLAY_COUNT);
      }

      private SharedBusHolder() {
      }
   }
}
