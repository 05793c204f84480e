// Stand-in for AndroidX's tracing switch (AndroidX is not served by any registry here); no job of this app uses it.
package tracing;

public final class TraceConfig {
    public static int level = 0;
}
