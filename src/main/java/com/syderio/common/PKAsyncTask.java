/*
 * Empty base over AsyncTask, giving the app's tasks one shared parent.
 */
package com.syderio.common;

import android.os.AsyncTask;

public abstract class PKAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
