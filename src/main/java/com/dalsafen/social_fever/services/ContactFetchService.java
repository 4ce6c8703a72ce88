/*
 * Reads every contact that has a phone number from the contacts provider and builds a list of
 * ContactModel entries, one per contact, in display-name order. onHandleIntent runs the scan on
 * the IntentService worker thread and discards the result, while getAllContacts can also be called
 * directly with any Context. During the scan a listener held in a field is notified every 50
 * contact rows through a Handler on the calling thread's looper. The provider client and the
 * contact cursor are fields that each scan replaces.
 */
package com.dalsafen.social_fever.services;

import android.app.IntentService;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;

import com.dalsafen.social_fever.listeners.UpdateViewListener;
import com.dalsafen.social_fever.model.ContactModel;

import java.util.ArrayList;

/**
 * IntentService whose contact scan runs in onHandleIntent, on its worker thread; the service stops
 * itself once the queued intents are handled.
 */
public class ContactFetchService extends IntentService {
    /**
     * Client for the contacts provider, acquired again on each getAllContacts call; both the
     * contact query and the per-contact phone query go through it.
     */
    ContentProviderClient mCProviderClient;
    /**
     * Held in a field, so it keeps the last query's cursor between calls; it is closed only after
     * a complete pass of the row loop.
     */
    Cursor cur = null;
    /**
     * Receives updateView(true) during the scan; it stays null unless set from outside, and each
     * call is guarded by a null check.
     */
    UpdateViewListener updateViewListener;

    public ContactFetchService() {
        super("ContactFetchService");

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The returned list is not kept.
        getAllContacts(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Queues the intent for the worker thread. If the process is killed, the system does not
        // restart the service to repeat the scan (START_NOT_STICKY).
        return super.onStartCommand(intent, flags, startId);


    }

    /**
     * Each contact row whose HAS_PHONE_NUMBER is positive gets a second query for its numbers, and
     * the contact is added once with the last number read, passed as both number arguments. Rows
     * without numbers are skipped but still count toward the every-50 notice.
     */
    public ArrayList<ContactModel> getAllContacts(Context context) {
        ArrayList<ContactModel> nameNumberList = new ArrayList<>();

        ContentResolver cr = context.getContentResolver();


        mCProviderClient = cr.acquireContentProviderClient(ContactsContract.Contacts.CONTENT_URI);


        String[] projection = new String[]{
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.HAS_PHONE_NUMBER,
                ContactsContract.Contacts._ID,
        };


        try {
            cur = mCProviderClient.query(ContactsContract.Contacts.CONTENT_URI,
                    projection, null, null,
                    ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // An empty contacts table counts as a finished scan: the empty list is returned and the
        // cursor is not closed here.
        if (cur.getCount() > 0) {
            try {

                // Counts every contact row, with or without a number, starting at 1 so that the
                // 50th row sends the first notice.
                int count = 1;
                Cursor phoneCursor = null;
                while (cur.moveToNext()) {

                    // The flag is read as a string and parsed; a value that does not parse throws
                    // NumberFormatException, caught below, which ends the whole scan and returns
                    // the contacts gathered so far.
                    if (Integer.parseInt(cur.getString(cur.getColumnIndex(
                            ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                        int id = cur.getInt(cur.getColumnIndex(ContactsContract.Contacts._ID));

                        String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));


                        String projection2[] = new String[]{
                                ContactsContract.CommonDataKinds.Phone.NUMBER
                        };
                        try {
                            // The id is bound as a selection argument, so only phone rows with
                            // this contact's CONTACT_ID are read.
                            phoneCursor = mCProviderClient.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    projection2,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                    new String[]{String.valueOf(id)}, null);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }


                        // Keeps the last phone number of the contact
                        String number = null;
                        while (phoneCursor.moveToNext()) {

                            number = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                        }
                        phoneCursor.close();
                        // A contact flagged as having a number but with no phone rows is left out.
                        if (number != null) {
                            ContactModel contactModel = new ContactModel(id, name, number, number);
                            nameNumberList.add(contactModel);
                        }

                    }

                    // Notify the listener after every 50 contacts
                    try {
                        Log.w("before complee 50", "before complee 50");
                        // Example: with 120 contact rows the notice is posted at rows 50 and 100
                        // only, so a trailing partial batch gets none.
                        if (count % 50 == 0) {
                            Log.e("after complee 50", "after complee 50");
                            // new Handler() binds to the calling thread's Looper, which in
                            // onHandleIntent is the worker thread, so the runnable waits until the
                            // current intent has been handled. On a thread without a Looper it
                            // throws, and the catch below logs the error and the scan goes on.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (updateViewListener != null) {
                                        updateViewListener.updateView(true);
                                    }

                                }
                            }, 100);

                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    count++;
                }


                // Reached only when the loop ends without an exception.
                cur.close();

            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return nameNumberList;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
