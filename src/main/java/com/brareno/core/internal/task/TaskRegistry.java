/*
 * Allows one running KeyedApiTask per key, using a static map shared by all callers. executeUnique
 * starts a task only when no running task holds its key. KeyedApiTask removes its entry when it
 * finishes or is cancelled.
 */
package com.brareno.core.internal.task;

import android.os.AsyncTask;
import android.os.Handler;

import java.util.concurrent.ConcurrentHashMap;

public final class TaskRegistry {
    private static ConcurrentHashMap<String, AsyncTask> runningTasks = new ConcurrentHashMap<String, AsyncTask>();

    /**
     * Execute task if there is no same task. When the same task is running,
     * notify to caller by invoking <code>ApiCallback.onAlreadyRunning()</code>
     * immediately.
     */
    public static <Result, Resp, Param> KeyedApiTask<Param, Result> executeUnique(Handler handler, final KeyedApiTask<Param, Result> task,
            Param param) {
        String key = task.getTaskKey();
        // Only a RUNNING entry blocks; a pending or finished task under the same key is replaced
        // by the new one.
        if (runningTasks.containsKey(key) && runningTasks.get(key).getStatus() == AsyncTask.Status.RUNNING) {
            // The already-running callback is posted to the given handler rather than called
            // inline, and the caller gets null instead of the task.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    task.notifyAlreadyRunning();
                }
            });
            return null;
        }

        task.setKey(key);
        runningTasks.put(key, task.execute(param));
        return task;
    }

    static void removeTask(KeyedApiTask task) {
        runningTasks.remove(task.getKey());
    }
}
