/*
 * Runs one of three deferred deliveries chosen by kind a: handing a value to an
 * ActivityResultRegistry callback, turning an IntentSender failure into a cancelled result, or
 * passing a message to a channel's receiver. Field c carries the request code or index, and d the
 * payload.
 */
package androidx.activity;

import android.content.Intent;
import android.content.IntentSender;

import channels.ChannelTask;

import holder.ValueHolder;

import messaging.MessageReceiver;

import result.CallbackEntry;
import result.ResultCallback;

public final class DispatchTask implements Runnable {
    public final int a;
    public final Object b;
    public final int c;
    public final Object d;

    /**
     * kind is the last argument but is stored in a, which run() switches on.
     */
    public DispatchTask(Object owner, int index, Object payload, int kind) {
        this.a = kind;
        this.b = owner;
        this.c = index;
        this.d = payload;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.a) {
            case 0: {
                ActivityResultRegistry registry = (ActivityResultRegistry) this.b;
                Object value = ((ValueHolder) this.d).value;
                String key = (String) registry.a.get(this.c);
                if (key != null) {
                    CallbackEntry entry = (CallbackEntry) registry.e.get(key);
                    // Without a registered callback, the value is parked in f for later pickup.
                    // With one, it is delivered only if the key is still in d, and removing it
                    // there limits delivery to at most once.
                    if ((entry != null ? entry.callback : null) == null) {
                        registry.g.remove(key);
                        registry.f.put(key, value);
                    } else {
                        ResultCallback callback = entry.callback;
                        if (registry.d.remove(key)) {
                            callback.onResult(value);
                        }
                    }
                }
                return;
            }
            case 1: {
                ActivityResultRegistry registry = (ActivityResultRegistry) this.b;
                IntentSender.SendIntentException sendIntentException = (IntentSender.SendIntentException) this.d;
                Intent intent = new Intent()
                        .setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                        .putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", sendIntentException);
                // Result code 0 is RESULT_CANCELED, and the exception travels in the intent extra.
                registry.dispatchResult(this.c, 0, intent);
                return;
            }
            default:
                ((MessageReceiver) ((ChannelTask) this.b).receiver).deliver(this.c, this.d);
                return;
        }
    }
}
