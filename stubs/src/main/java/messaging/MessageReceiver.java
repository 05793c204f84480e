// Stand-in for an AndroidX message receiver (AndroidX is not served by any registry here); no job of this app makes one.
package messaging;

public interface MessageReceiver {
    void deliver(int what, Object message);
}
