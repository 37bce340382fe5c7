package com.galdelix.s3photo.tools;

import android.os.Handler;
import android.os.Message;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Handler that keeps the messages arriving while it is paused and sends them again, in order, on
 * resume. Subclasses handle messages in processMessage. Use it on the main thread only.
 */
public abstract class PauseHandler extends Handler {
    private final Queue<Message> buffer = new LinkedList<Message>();
    private boolean paused = false;

    public final void pause() {
        paused = true;
    }

    public final void resume() {
        paused = false;
        while (!buffer.isEmpty()) {
            sendMessage(buffer.poll());
        }
    }

    @Override
    public final void handleMessage(Message msg) {
        if (paused) {
            // The original message is recycled after this call, so a copy is kept.
            buffer.add(Message.obtain(msg));
        } else {
            processMessage(msg);
        }
    }

    /**
     * Called for each message while the handler is not paused.
     */
    protected abstract void processMessage(Message msg);
}
