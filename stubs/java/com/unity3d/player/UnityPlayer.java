package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Unity engine's player view: a plain FrameLayout the activity shows and adds
 * views to. UnitySendMessage, which on a phone delivers a message to a script method of a scene
 * object, hands each message to the registered MessageListeners instead.
 */
public class UnityPlayer extends FrameLayout {

    /** Receives every message sent through UnitySendMessage. */
    public interface MessageListener {
        void onMessage(String gameObject, String method, String message);
    }

    private static final List<MessageListener> listeners = new CopyOnWriteArrayList<MessageListener>();

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        for (MessageListener listener : listeners) {
            listener.onMessage(gameObject, method, message);
        }
    }

    public static void addMessageListener(MessageListener listener) {
        listeners.add(listener);
    }

    public static void removeMessageListener(MessageListener listener) {
        listeners.remove(listener);
    }
}
