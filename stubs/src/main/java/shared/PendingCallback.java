// Stand-in for an AndroidX callback holder (AndroidX is not served by any registry here); no job of this app makes one.
package shared;

public final class PendingCallback {
}
