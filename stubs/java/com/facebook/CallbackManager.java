package com.facebook;

import android.content.Intent;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's CallbackManager: the activity result of a Facebook screen is
 * passed to onActivityResult, which hands it to the handler registered for that request code
 * (login or share).
 */
public class CallbackManager {

    /** Turns one activity result into a callback; registered by LoginManager and ShareDialog. */
    public interface ResultHandler {
        void onActivityResult(int resultCode, Intent data);
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private final Map<Integer, ResultHandler> handlers = new HashMap<>();

    public void registerHandler(int requestCode, ResultHandler handler) {
        handlers.put(requestCode, handler);
    }

    public void unregisterHandler(int requestCode) {
        handlers.remove(requestCode);
    }

    /** Returns whether a handler took the result. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler = handlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.onActivityResult(resultCode, data);
        return true;
    }
}
