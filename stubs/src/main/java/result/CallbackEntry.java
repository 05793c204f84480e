// Stand-in for AndroidX's ActivityResultRegistry callback entry (AndroidX is not served by any registry here).
package result;

public final class CallbackEntry {
    public final ResultCallback callback;

    public CallbackEntry(ResultCallback callback) {
        this.callback = callback;
    }
}
