/*
 * An AsyncTask that shows a non-cancelable message dialog while it runs. executeWithDialog builds
 * the dialog before execute, onPreExecute shows it on the UI thread and onPostExecute dismisses
 * and drops it; starting with plain execute leaves the dialog null, so none appears. Subclasses
 * overriding onPostExecute must call super to dismiss it.
 */
package app.wallpaper.task;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

public abstract class ProgressTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    public AlertDialog dialog;

    @SafeVarargs
    public final void executeWithDialog(Context context, String message, Params... params) {
        dialog = new AlertDialog.Builder(context).create();
        dialog.setCancelable(false);
        dialog.setMessage(message);
        super.execute(params);
    }

    @Override
    public void onPostExecute(Result result) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPreExecute() {
        try {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

}
