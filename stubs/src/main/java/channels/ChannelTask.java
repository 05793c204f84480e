// Stand-in for an AndroidX message channel (AndroidX is not served by any registry here); no job of this app makes one.
package channels;

public final class ChannelTask {
    public final Object receiver;

    public ChannelTask(Object receiver) {
        this.receiver = receiver;
    }
}
