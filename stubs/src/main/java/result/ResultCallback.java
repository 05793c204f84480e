// Stand-in for AndroidX's ActivityResultCallback (AndroidX is not served by any registry here).
package result;

public interface ResultCallback {
    void onResult(Object result);
}
