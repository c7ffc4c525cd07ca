/*
 * Runs BackgroundTask objects one at a time, in arrival order, on a worker thread started by the
 * constructor. enqueue appends to queue and wakes the worker only when the queue goes from empty
 * to one task. The head task is removed only after it runs, so enqueue's size check still counts a
 * running task. A task's exception is printed and the next task follows.
 */
package unnamed;

import java.util.Vector;

public final class TaskQueue implements Runnable {
    public TaskQueue() {
        queue = new Vector();
        running = true;
        Thread thread = new Thread(this);
        thread.start();
    }

    public final void enqueue(BackgroundTask task) {
        queue.addElement(task);
        if (queue.size() == 1) synchronized (this) {
            notify();
        }
    }

    public final synchronized void run() {
        BackgroundTask task = null;
        while (running) {
            while (queue.size() == 0 && running) try {
                wait();
            } catch (InterruptedException _ex) {
            }
            if (!running) break;

            try {
                task = (BackgroundTask) queue.elementAt(0);
                task.run();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Removing the task in finally keeps a failing task from being run again.
                queue.removeElementAt(0);
            }
        }
    }

    private Vector queue;
    private boolean running;
}
