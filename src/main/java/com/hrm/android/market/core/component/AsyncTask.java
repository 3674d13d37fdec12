package com.hrm.android.market.core.component;

/**
 * The store's background task type. It is android.os.AsyncTask itself (same execute, cancel,
 * isCancelled, getStatus and the onPreExecute/doInBackground/onPostExecute/onCancelled hooks);
 * the tasks of the screens extend it under this name.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
