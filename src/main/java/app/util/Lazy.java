/*
 * Computes a value once on first request and caches it, using a sentinel for "not yet computed"
 * and double-checked locking so concurrent callers run the initializer at most once.
 */
package app.util;

import java.io.Serializable;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class Lazy implements Serializable {
   public Function0 initializer;
   public volatile Object value;
   public final Object lock;

   public Lazy(Function0 initializer) {
      this.initializer = initializer;
      this.value = UninitializedValue.INSTANCE;
      this.lock = this;
   }

   public final Object getValue() {
      Object current = this.value;
      // The fast path reads the volatile field without locking, and only the sentinel sends a
      // caller into the synchronized block.
      if (current != UninitializedValue.INSTANCE) {
         return current;
      } else {
         synchronized(this.lock) {
            current = this.value;
            if (current == UninitializedValue.INSTANCE) {
               Function0 init = this.initializer;
               Intrinsics.checkNotNull(init);
               // If invoke throws, the value stays the sentinel and the initializer is kept, so a
               // later call tries again.
               current = init.invoke();
               this.value = current;
               this.initializer = null;
            }

            return current;
         }
      }
   }

   public final String toString() {
      // Reading the field directly means printing never runs the initializer.
      return this.value != UninitializedValue.INSTANCE ? String.valueOf(this.getValue()) : "Lazy value not initialized yet.";
   }
}
