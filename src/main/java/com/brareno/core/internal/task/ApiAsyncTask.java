/*
 * Runs one request on an AsyncTask worker thread and reports the outcome to an ApiCallback on the
 * UI thread: onPrepare first, then onSuccess or onError. Subclasses implement request. When
 * timeoutMillis is positive, a timer on PPCore's handler records a TimeoutException and cancels
 * the task. Errors from the timer or from the request are kept in one shared atomic reference,
 * which onCancelled and onPostExecute read.
 */
package com.brareno.core.internal.task;

import android.os.AsyncTask;
import android.util.Log;

import com.brareno.core.ApiCallback;
import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.PPException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TaskCanceledException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.PPCore;

import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.conn.ConnectTimeoutException;

public abstract class ApiAsyncTask<Param, Result> extends AsyncTask<Param, Integer, Result> {
    private AtomicReference<Throwable> error = new AtomicReference<Throwable>(null);
    protected final int timeoutMillis;
    protected final ApiCallback<Result> callback;

    public ApiAsyncTask(ApiCallback<Result> callback) {
        this(callback, 0);
    }

    /**
     * A timeoutMillis of 0, as the one-argument constructor passes, or any negative value disables
     * the timeout.
     */
    public ApiAsyncTask(ApiCallback<Result> callback, int timeoutMillis) {
        this.callback = callback;
        this.timeoutMillis = timeoutMillis;
    }

    private Integer getTimeoutMillis() {
        return timeoutMillis;
    }

    /**
     * Logs by exception type, tells PPCore when the token has expired, and maps
     * ConnectTimeoutException to TimeoutException before handing the error to callback.onError.
     */
    private void reportError(Throwable throwable) {
        if (throwable != null && throwable instanceof RequestFailException) {
            Log.w("pplus", "Request Failed:" + ((RequestFailException) throwable).statusLine, throwable);
        } else if (throwable instanceof ApiFailException) {
            ErrorCode resultCode = ((ApiFailException) throwable).resultCode;
            Log.w("pplus", "API failed:" + resultCode.code + ":" + resultCode.name(), throwable);
        } else {
            Log.w("pplus", "Task execution failed:" + throwable.getClass(), throwable);
        }

        if (throwable instanceof TokenExpiredException) {
            PPCore.getInstance().notifyTokenExpired();
        }

        // The wrapping happens after logging, so the log shows the original exception while the
        // callback receives a TimeoutException.
        if (throwable instanceof ConnectTimeoutException) {
            throwable = new TimeoutException(throwable);
        }

        callback.onError(throwable);
    }

    protected abstract Result request(Param param) throws PPException;

    @Override
    protected Result doInBackground(Param... params) {
        Result result = null;
        final Runnable task = new Runnable() {

            @Override
            public void run() {
                // cancel(true) interrupts the worker; AsyncTask then calls onCancelled, not
                // onPostExecute, which reports this TimeoutException.
                Log.w("pplus", "TimoutAsyncTask: request timeout");
                error.set(new TimeoutException());
                cancel(true);
            }
        };

        try {
            if (timeoutMillis > 0) {
                PPCore.getInstance().getHandler().postDelayed(task, timeoutMillis);
            }
            // Only params[0] is passed on; an empty array throws inside the try, and the catch
            // reports that as the task's error.
            if (params != null)
                result = request(params[0]);
            else
                result = request(null);

            // Removing the timer after success stops a late timeout from cancelling a task that
            // already has its result.
            if (timeoutMillis > 0) {
                PPCore.getInstance().getHandler().removeCallbacks(task);
            }
        } catch (Throwable e) {
            if (timeoutMillis > 0) {
                PPCore.getInstance().getHandler().removeCallbacks(task);
            }

            // The error is stored before cancel(true), unless the timeout already recorded one, so
            // onCancelled reports the first recorded exception. The result stays null.
            error.compareAndSet(null, e);
            cancel(true);
        }

        return result;
    }

    @Override
    protected void onCancelled() {
        Throwable t = error.get();
        // A cancel that stored no error, such as an outside cancel call, is reported as
        // TaskCanceledException.
        if (t == null) {
            t = new TaskCanceledException();
        }
        reportError(t);
    }

    @Override
    protected void onPostExecute(Result result) {
        Throwable t = error.get();
        if (t == null) {
            callback.onSuccess(result);
        } else {
            reportError(t);
        }
    }

    @Override
    protected void onPreExecute() {
        callback.onPrepare();
        super.onPreExecute();
    }
}
