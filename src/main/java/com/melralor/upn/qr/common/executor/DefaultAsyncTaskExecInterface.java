/*
 * Runs the given AsyncTask with Android's plain execute call, passing the parameters through.
 */
package com.melralor.upn.qr.common.executor;

import android.os.AsyncTask;

public final class DefaultAsyncTaskExecInterface implements AsyncTaskExecInterface {

  @Override
  public <T> void execute(final AsyncTask<T, ?, ?> asyncTask,
      final T... params) {
    asyncTask.execute(params);
  }
}
