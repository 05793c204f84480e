package app.util;

import java.io.Serializable;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Computes the value once on the first getValue call and caches it for later calls.
 */
public final class Lazy implements Serializable {
   public Function0 initializer;
   public volatile Object value;
   public final Object lock;

   public Lazy(Function0 initializer) {
      this.initializer = initializer;
      // A sentinel marks the not-yet-computed state, so a null result can still be cached as a
      // real value.
      this.value = UninitializedValue.INSTANCE;
      this.lock = this;
   }

   public final Object getValue() {
      Object _v1 = this.value;
      if (_v1 != UninitializedValue.INSTANCE) {
         return _v1;
      } else {
         Object damn_illegal_monitor_exception = this.lock;
         synchronized(damn_illegal_monitor_exception) {
            // Re-check under the lock: another thread may have finished initialization since the
            // unlocked read.
            _v1 = this.value;
            if (_v1 == UninitializedValue.INSTANCE) {
               Function0 init = this.initializer;
               Intrinsics.checkNotNull(init);
               _v1 = init.invoke();
               this.value = _v1;
               // Dropping the initializer releases whatever it captured. If invoke throws, the
               // value stays unset and the next call retries.
               this.initializer = (Function0)null;
            }

            return _v1;
         }
      }
   }

   public final String toString() {
      // Does not force initialization.
      return this.value != UninitializedValue.INSTANCE ? String.valueOf(this.getValue()) : "Lazy value not initialized yet.";
   }
}
