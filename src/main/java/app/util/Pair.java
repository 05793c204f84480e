/*
 * Immutable holder for two values with value-based equality, where either value may be null.
 */
package app.util;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Pair implements Serializable {
   public final Object first;
   public final Object second;

   public Pair(Object first, Object second) {
      this.first = first;
      this.second = second;
   }

   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof Pair)) {
         return false;
      } else {
         Pair that = (Pair)other;
         // Intrinsics.areEqual compares without failing on null, so two pairs with null in the
         // same slot are equal.
         if (!Intrinsics.areEqual(this.first, that.first)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.second, that.second);
         }
      }
   }

   public final int hashCode() {
      Object value = this.first;
      int secondHash = 0;
      int firstHash;
      if (value == null) {
         firstHash = 0;
      } else {
         firstHash = value.hashCode();
      }

      value = this.second;
      if (value != null) {
         secondHash = value.hashCode();
      }

      // Null values hash as 0. For example, a first hash of 1 and a second hash of 2 give 1*31+2 =
      // 33, so swapping the two values usually changes the hash.
      return firstHash * 31 + secondHash;
   }

   public final String toString() {
      return "(" + this.first + ", " + this.second + ")";
   }
}
