package com.brareno.core.internal.task;

import com.brareno.core.ApiCallback;

/** ApiTask which is uniquely identified by it's key. */
public abstract class KeyedApiTask<Param, Result> extends ApiAsyncTask<Param, Result> {
    /**
     * Null until TaskRegistry.executeUnique stores the task key here. removeTask uses it to find
     * the registry entry to drop.
     */
    private String key = null;

    public KeyedApiTask(ApiCallback<Result> callback) {
        super(callback);
    }

    public KeyedApiTask(ApiCallback<Result> callback, int timeoutMillis) {
        super(callback, timeoutMillis);
    }

    /**
     * to get key of task,<br>
     * if multiple tasks with same key is running, the newer one will notify
     * {@link ApiCallback#onAlreadyRunning()}.
     */
    public abstract String getTaskKey();

    public final void setKey(String key) {
        this.key = key;
    }

    public final void notifyAlreadyRunning() {
        callback.onAlreadyRunning();
    }

    public final String getKey() {
        return key;
    }

    /**
     * The registry entry is removed before the callback runs, so a task started from the callback
     * with the same key is not reported as already running.
     */
    @Override
    protected void onCancelled() {
        TaskRegistry.removeTask(this);
        super.onCancelled();
    }

    /**
     * The entry is removed before success or error is reported, for the same reason as in
     * onCancelled.
     */
    @Override
    protected void onPostExecute(Result result) {
        TaskRegistry.removeTask(this);
        super.onPostExecute(result);
    }
}
