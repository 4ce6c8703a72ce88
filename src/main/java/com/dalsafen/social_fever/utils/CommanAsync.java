/*
 * Runs a caller-supplied job on a background thread through AsyncTask, optionally behind a modal
 * spinner, and then hands control back to the caller on the UI thread. The Context passed in also
 * serves as the ContactListener. inBackGround runs on the worker thread. The dialog is then
 * dismissed and updateView receives the same progress flag that was given to the constructor.
 */
package com.dalsafen.social_fever.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dalsafen.social_fever.listeners.ContactListener;

public class CommanAsync extends AsyncTask<Void, Void, Void> {
    private final ProgressDialog progressDialog;
    private final ContactListener contactListener;
    String progressDialogMesg = "Please wait..";
    boolean isProgressBarRequired;

    public CommanAsync(boolean isProgressBarRequired, Context context, String msg) {
        this.isProgressBarRequired = isProgressBarRequired;
        // The cast throws ClassCastException at construction time if the Context does not
        // implement ContactListener.
        contactListener = (ContactListener) context;
        // The dialog is built even when it will never be shown, which lets onPostExecute dismiss
        // it without checking the flag.
        progressDialog = new ProgressDialog(context);
        progressDialogMesg = msg;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (isProgressBarRequired)
            initializeProgressBar();
    }

    private void initializeProgressBar() {
        progressDialog.setMessage(progressDialogMesg);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The dialog cannot be cancelled, so the spinner stays up until onPostExecute dismisses it
        // after the background work returns.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
    @Override
    protected Void doInBackground(Void... voids) {
        //Here we will call function which needs to be be executed in background
        contactListener.inBackGround();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (progressDialog != null)
            progressDialog.dismiss();
        // Passing the flag back tells the listener whether this run showed a spinner.
        contactListener.updateView(isProgressBarRequired);
    }

}
