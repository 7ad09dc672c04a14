/*
 * Lets callers run an AsyncTask with its parameters through a runner that can be swapped.
 */
package com.melralor.upn.qr.common.executor;

import android.os.AsyncTask;

public interface AsyncTaskExecInterface {
    <T> void execute(AsyncTask<T, ?, ?> asyncTask, T... params);
}
