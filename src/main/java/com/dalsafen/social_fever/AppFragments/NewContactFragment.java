/*
 * Loads the phone's contacts into a list screen and marks which ones are already chosen for a
 * saved entry. Loaded contacts are cached in DataController's shared list and in JSON storage.
 * onViewCreated calls initialization and then execution, which either reuses the cached list and
 * builds the ContactsRow adapter at once, or starts CommanAsync, whose background run calls
 * getAllContacts. getAllContacts walks the contacts provider and posts a UI update every 50 rows,
 * which creates or refreshes the adapter. onPostExecute then copies the final list into the shared
 * list, saves a copy with every selection cleared, and reapplies selection through
 * updateContactList. The task, the cursor and ContactsRow's static selectedCount and
 * isContactFetched are shared across these paths, and cancelAsyncTaskAndCloseCursor tears them
 * down on refresh and on destroy.
 */
package com.dalsafen.social_fever.AppFragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.dalsafen.social_fever.R;
import com.dalsafen.social_fever.WhiteListActivity;
import com.dalsafen.social_fever.adapter.ContactsRow;
import com.dalsafen.social_fever.model.ContactModel;
import com.dalsafen.social_fever.model.QualityTimeModel;
import com.dalsafen.social_fever.utils.DataController;
import com.dalsafen.social_fever.utils.Utils;

import java.util.ArrayList;

public class NewContactFragment extends Fragment {
    public ContactsRow contactRow_adaptor;
    public ListView contactListView;
    public RelativeLayout selectedContactRl;
    /**
     * Working list. On the cached path it is the same object as DataController's shared list;
     * after a load it is the list returned by getAllContacts.
     */
    private ArrayList<ContactModel> contactList;
    public TextView selected;
    private ProgressDialog progressDialog;
    private View footerView;
    /**
     * True while a footer is shown or after loading ends, so the scroll listener does not add the
     * footer again; each batch update sets it back to false.
     */
    public boolean isLoadMore;
    View view;
    private PhoneNumberUtil phoneUtil;
    public CommanAsync commanAsync;
    private LinearLayout linearLayout;
    private TextView noContacts, count;
    Context mContext;
    public TextView totalCount;
    /**
     * Storage key under which the contact list JSON is read and written.
     */
    private final String CONTACT_SETTING = "contactList";
    /**
     * Index into the saved entries read by updateContactList, taken from the intent extra
     * "position"; -1 means no entry, and selection is then left alone.
     */
    private int position;
    private ContactModel contactDetailObj;
    private ArrayList<QualityTimeModel> qualityTimeModelArrayList;
    private QualityTimeModel qualityTimeModel = new QualityTimeModel();
    ContentProviderClient mCProviderClient;
    int startIndex = 0;
    /**
     * Contacts cursor, shared by getAllContacts, the batch runnables (for the total count), the
     * adapter and cancelAsyncTaskAndCloseCursor, which closes it to stop a load.
     */
    Cursor cur = null;
    /**
     * Collects contacts across loads, skipping ones equal by ContactModel.equals; getAllContacts
     * returns this same object, so it becomes contactList after a load.
     */
    final ArrayList<ContactModel> contactListLocal = new ArrayList<>();
    AddedContactsFragment addedContactsFragment;
    private Button whtlstContactBtn;
    public NewContactFragment(){

    }
    public NewContactFragment(AddedContactsFragment addedContactsFragment) {

        this.addedContactsFragment = addedContactsFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept until onDetach nulls it; the delayed runnables check it for null so they do nothing
        // once the fragment has left its activity.
        this.mContext = activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any load, closes the cursor and empties the shared list, then sets
        // isContactFetched back to true, since CommanAsync's constructor set it to false.
        cancelAsyncTaskAndCloseCursor();
        ContactsRow.isContactFetched = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mContext = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_white_list, null, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        // initialization must run first, because execution and the scroll listener use the views
        // it looks up.
        initialization(view);
        execution();
        ((WhiteListActivity) getActivity()).showOverflowMenu(true);
    } 

    public void setButtonAndRelativeLayou() {
        // The selection bar shows only while ContactsRow.selectedCount is positive. For example, 3
        // chosen out of 120 shows "Your Contacts 120" and "3 Selected".
        if (ContactsRow.selectedCount > 0) {
            selectedContactRl.setVisibility(View.VISIBLE);
            totalCount.setText("Your Contacts " + String.valueOf(contactList.size()));
            selected.setText(String.valueOf(ContactsRow.selectedCount) + " Selected");
        } else {
            selectedContactRl.setVisibility(View.GONE);
        }
    }
 

    private void initialization(View v) {
        contactListView = v.findViewById(R.id.listview_whitelist);
        selectedContactRl = v.findViewById(R.id.selectedContactRl);
        // noContacts and linearLayout are found in the host activity's layout, not in this
        // fragment's view.
        noContacts = getActivity().findViewById(R.id.noContacts);
        linearLayout = getActivity().findViewById(R.id.ll);
        totalCount = v.findViewById(R.id.totalCount);
        selected = v.findViewById(R.id.selected);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A single footer view is inflated once, then added by the scroll listener and removed
        // after each batch and at the end of loading.
        footerView = inflater.inflate(R.layout.footer_view, null, false);
        count = footerView.findViewById(R.id.count);
        phoneUtil = PhoneNumberUtil.getInstance();

    }

    private void execution() {
        try {
            DataController.getInstance().isChangeInWhiteList = true;
            // JSON is read only when the shared list is null or empty, so a list already in memory
            // is reused.
            if (DataController.getInstance().contactList == null || DataController.getInstance().contactList.size() == 0) {
                DataController.getInstance().contactList = Utils.readContactListJSON(CONTACT_SETTING, mContext);
            }
            if (contactList == null) {
                contactList = DataController.getInstance().contactList;
            }

            // The host activity's intent extras carry the index of the saved entry being edited.
            Bundle bundle = ((Activity) mContext).getIntent().getExtras();
            position = bundle.getInt("position", -1);
            if (contactList == null || contactList.size() == 0) {
                // No cache yet: the load below fills the shared list, so it must exist.
                if (DataController.getInstance().contactList == null) DataController.getInstance().contactList = new ArrayList<>();
                // Creating the task resets the adapter and selectedCount in its constructor,
                // before execute shows the spinner.
                commanAsync = new CommanAsync(true, mContext);
                commanAsync.execute();

            } else {
                // Selection flags and the count are set before the adapter is built, so the first
                // drawing already shows them.
                updateContactList();
                if (DataController.getInstance().contactList == null) {
                    DataController.getInstance().contactList = contactList;
                }
                // The adapter also gets the selection bar views and the cursor; on this path the
                // cursor may still be null.
                contactRow_adaptor = new ContactsRow(mContext, contactList, selectedContactRl, totalCount, selected, cur);
                contactListView.setAdapter(contactRow_adaptor);
                contactRow_adaptor.setButtonAndRelativeLayou();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        // The listener is attached on both paths, even when the steps above threw.
        setListViewFooter();
    }

    private void setListViewFooter() {
        // listview listener for scroll
        contactListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                try {
                    // Index just past the last visible row. With first 40, visible 10 and total 50
                    // this gives 50, so the list is at its end.
                    int lastInScreen = firstVisibleItem + visibleItemCount;
                    // The footer is added only while a load task exists and has not been
                    // cancelled, and only when no footer is pending.
                    if ((lastInScreen == totalItemCount) && (commanAsync != null && !commanAsync.isCancelled()) && !isLoadMore) {
                        isLoadMore = true;
                        contactListView.addFooterView(footerView);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs one load: the constructor resets the shared state, onPreExecute shows the spinner,
     * doInBackground calls getAllContacts, and onPostExecute publishes and saves the result.
     */
    class CommanAsync extends AsyncTask<Void, Integer, Void> {

        public CommanAsync(boolean loading_contact, Context context) {
            // The dialog is stored in the fragment's field, so batch runnables and
            // cancelAsyncTaskAndCloseCursor can also dismiss it.
            progressDialog = new ProgressDialog(context);
            ContactsRow.isContactFetched = false;
            contactRow_adaptor = null;
            ContactsRow.selectedCount = 0;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            initializeProgressBar();

        }

        private void initializeProgressBar() {
            progressDialog.setMessage("Loading Contacts ");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Back cannot close the spinner. It is dismissed by the first batch, by onPostExecute,
            // or on cancel.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // If loading throws, contactList keeps whatever it held before.
                contactList = getAllContacts(mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;

        }

        private void updateProgressBar(int progress, int Total) {

            // Integer percentage. For example, 37 of 120 gives 3700 / 120 = 30; a Total of 0 would
            // throw ArithmeticException.
            int percentage = (progress * 100) / Total;
            // Update the progress on progress bar
            publishProgress(percentage);
            progressDialog.setProgressNumberFormat(progress + "/" + Total);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            ContactsRow.isContactFetched = true;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs 200 ms later, after any batch updates already posted by getAllContacts,
                    // unless the screen has closed by then. Setting isLoadMore to true keeps the
                    // footer from coming back once loading is done.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mContext == null)
                                return;

                            // The shared list is refilled in place rather than replaced, because
                            // an adapter created by a batch update holds that same object.
                            DataController.getInstance().contactList.clear();
                            DataController.getInstance().contactList.addAll(contactList);
                            contactListView.removeFooterView(footerView);
                            isLoadMore = true;
                            if (contactRow_adaptor != null) {
                                contactRow_adaptor.notifyDataSetChanged();
                            } else {
                                contactRow_adaptor = new ContactsRow(mContext, contactList, selectedContactRl, totalCount, selected, cur);
                                contactListView.setAdapter(contactRow_adaptor);
                            }
                        }
                    }, 200);

                }
            });
            // An empty result shows the no-contacts text in place of the list.
            if (contactList.size() == 0) {
                hideListView();

            }
            // Each contact is copied with its selection cleared before saving, so the stored cache
            // carries no selection; updateContactList reapplies it from addedContactList.
            ArrayList<ContactModel> contactModelArrayList = new ArrayList<>(contactList.size());
            for (ContactModel contactModel : contactList) {
                ContactModel contactDetailObj = new ContactModel(contactModel.getId(), contactModel.getContactName(), contactModel.getPhoneNumber(), contactModel.getModifiedNumber());
                contactDetailObj.setSelected(false);
                contactModelArrayList.add(contactDetailObj);
            }
            Utils.writeJSONContactList(mContext, contactModelArrayList, CONTACT_SETTING);
            // Selection is recomputed now, but the adapter may not exist yet because it is created
            // in the delayed runnable; hence the null check.
            updateContactList();
            if (contactRow_adaptor != null) {
                contactRow_adaptor.setButtonAndRelativeLayou();
            }
        }

    }

    private void updateContactList() {
        // Saved entries are read under the app-name key on every call.
        qualityTimeModelArrayList = Utils.readJSON(getResources().getString(R.string.app_name), mContext);
        // With no entry, the method returns early, and selectedCount keeps its earlier value.
        if (position == -1) {
            return;
        }
        if (qualityTimeModelArrayList != null && position != -1) {
            try {
                // An out-of-range position is caught, which leaves qualityTimeModel as it was
                // (initially a new, empty model).
                qualityTimeModel = qualityTimeModelArrayList.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The entry's contacts seed the shared chosen list only when that list is empty, so
        // choices already in memory win.
        if ((DataController.getInstance().addedContactList.size() == 0) && (qualityTimeModel.getContactList() != null && qualityTimeModel.getContactList().size() > 0)) {
            DataController.getInstance().addedContactList = qualityTimeModel.getContactList();
        }

        ContactsRow.selectedCount = 0;
        for (ContactModel contactModel : DataController.getInstance().addedContactList) {
            try {
                // indexOf depends on ContactModel.equals. A chosen contact no longer in the list
                // gives -1, so get throws and the contact is skipped.
                contactList.get(contactList.indexOf(contactModel)).setSelected(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The count comes from the flags, so contacts marked earlier by getAllContacts are counted
        // as well.
        for (ContactModel contactModel : contactList) {
            if (contactModel.isSelected()) {
                ContactsRow.selectedCount++;
            }
        }
    }

    public void refreshContactlist() {
        try {
            isLoadMore = false;
            if (contactList != null) {
                contactList.clear();
            }
            // The old task is stopped and its cursor closed before the new one starts; this also
            // clears the shared list and detaches the adapter.
            cancelAsyncTaskAndCloseCursor();
            selectedContactRl.setVisibility(View.GONE);


            // The new load starts with an empty list, and its rows appear through the batch and
            // post-execute runnables.
            commanAsync = new CommanAsync(true, mContext);
            commanAsync.execute();
            ContactsRow.selectedCount = 0;
            contactRow_adaptor=null;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void ReFresh() {
        ((WhiteListActivity) getActivity()).showOverflowMenu(true);
        // Only redraws the current rows; nothing is reloaded.
        if (contactRow_adaptor != null) {
            contactRow_adaptor.notifyDataSetChanged();
        }
    }

    /**
     * Runs on the background thread. Any UI work is posted to the activity's thread, batch by
     * batch.
     */
    public ArrayList<ContactModel> getAllContacts(Context context) {
        mCProviderClient = context.getContentResolver().acquireContentProviderClient(ContactsContract.Contacts.CONTENT_URI);
        String name;

        Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
        String _ID = ContactsContract.Contacts._ID;
        String DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;
        String HAS_PHONE_NUMBER = ContactsContract.Contacts.HAS_PHONE_NUMBER;

        String Phone_CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
        String NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;

        String[] proj_column = new String[]{DISPLAY_NAME, HAS_PHONE_NUMBER, _ID};
        try {
            // Contacts are sorted by display name using the locale's order. If the query throws,
            // cur keeps its previous value.
            cur = mCProviderClient.query(CONTENT_URI, proj_column, null, null, DISPLAY_NAME + " COLLATE LOCALIZED ASC");
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // With no contacts, the method hides the list, cancels the task and dismisses the
            // spinner.
            if (cur.getCount() > 0) {
                // Counts every contact row visited, including those without numbers, starting at 1
                // so that updates fall on rows 50, 100 and so on.
                int total = 1;
                Cursor phoneCursor = null;
                // Checking isClosed lets cancelAsyncTaskAndCloseCursor end this walk from the UI
                // thread, because the loop never checks whether the task was cancelled.
                while (!cur.isClosed() && cur.moveToNext()) {
                    // HAS_PHONE_NUMBER is read as text and parsed; contacts without a number are
                    // skipped.
                    if (Integer.parseInt(cur.getString(cur.getColumnIndex(HAS_PHONE_NUMBER))) > 0) {

                        int id = cur.getInt(cur.getColumnIndex(_ID));
                        name = cur.getString(cur.getColumnIndex(DISPLAY_NAME));

                        String[] proj_number = {NUMBER};
                        try {
                            // The contact's phone rows are matched by contact id, and each number
                            // becomes its own ContactModel.
                            phoneCursor = mCProviderClient.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, proj_number, Phone_CONTACT_ID + " = ?", new String[]{String.valueOf(id)}, null);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        while (phoneCursor.moveToNext()) {
                            String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(NUMBER)).trim();
                            long numberWithoutCountryCode;
                            if (phoneNumber != null) {
                                // Numbers with "+" are parsed with an empty region, so the library
                                // takes the country code from the number itself and
                                // getNationalNumber drops it. For example, "+1 650-253-0000" gives
                                // 6502530000.
                                if (phoneNumber.contains("+")) {
                                    Phonenumber.PhoneNumber phoneNumberObj = null;
                                    try {
                                        phoneNumberObj = phoneUtil.parse(phoneNumber, "");
                                    } catch (NumberParseException e) {
                                        e.printStackTrace();
                                    }

                                    // A number the library cannot parse keeps 0, as an overlong one
                                    // does below.
                                    numberWithoutCountryCode = phoneNumberObj != null ? phoneNumberObj.getNationalNumber() : 0;
                                } else {
                                    // Keeps digits only. For example "(650) 253-0000" and
                                    // "650.253.0000" become 6502530000. Leading zeros are lost when
                                    // the result is stored as a long.
                                    String digitsOnly = phoneNumber.replaceAll("\\D", "");
                                    numberWithoutCountryCode = 0;
                                    // No digits, or 16 or more, are not parsed and keep 0, which
                                    // keeps parseLong within long range.
                                    if (digitsOnly.length() > 0 && digitsOnly.length() < 16) {
                                        numberWithoutCountryCode = Long.parseLong(digitsOnly);
                                    }
                                }

                                // Stores the id, the name, the number as written, and its digits
                                // without a country code as text.
                                contactDetailObj = new ContactModel(id, name, phoneNumber, String.valueOf(numberWithoutCountryCode));
                                // A contact counts as chosen when an equal one is in the shared
                                // addedContactList.
                                if (DataController.getInstance().addedContactList.contains(contactDetailObj)) {
                                    contactDetailObj.setSelected(true);
                                }
                                // Set to the size of the chosen list, not to the number of matches
                                // found; onPostExecute later recounts it from the flags.
                                ContactsRow.selectedCount = DataController.getInstance().addedContactList.size();
                                // Equal entries, such as the same number saved twice for one
                                // contact, are kept once.
                                if (!contactListLocal.contains(contactDetailObj)) {
                                    contactListLocal.add(contactDetailObj);
                                }
                            }
                        }
                        phoneCursor.close();
                    }
                    // Every 50th row posts an update. With 120 rows, updates come at 50 and 100,
                    // and the last 20 show up through onPostExecute.
                    if (total % 50 == 0) {
                        final int finalTotal = total;
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The first batch dismisses the spinner and creates the
                                        // adapter over the shared list, so rows appear before
                                        // loading ends. Later batches refill the same list in
                                        // place and notify. Nothing is done once the screen has
                                        // closed.
                                        if (mContext == null)
                                            return;
                                        if (contactRow_adaptor == null) {
                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                            }
                                            DataController.getInstance().contactList.clear();
                                            DataController.getInstance().contactList.addAll(contactListLocal);
                                            contactRow_adaptor = new ContactsRow(mContext, DataController.getInstance().contactList, selectedContactRl, totalCount, selected, cur);
                                            contactListView.setAdapter(contactRow_adaptor);
                                        } else {
                                            // After the walk ends, the finally block has set
                                            // contactDetailObj to null, so a batch that runs later
                                            // skips the refill and leaves it to onPostExecute.
                                            if (contactDetailObj != null) {
                                                DataController.getInstance().contactList.clear();
                                                DataController.getInstance().contactList.addAll(contactListLocal);
                                                contactRow_adaptor.notifyDataSetChanged();
                                            }
                                        }
                                        if (cur!=null && !cur.isClosed()) {
                                            // Shows progress in the footer, for example "Loading
                                            // 100/350".
                                            count.setText("Loading " + finalTotal + "/" +cur.getCount() );
                                        }
                                        contactListView.removeFooterView(footerView);
                                        // Allows the scroll listener to add the footer again when
                                        // the user reaches the bottom.
                                        isLoadMore = false;

                                    }
                                }, 100);

                            }
                        });
                    }
                    total++;
                }
                cur.close();
            } else {
                hideListView();
                cancelAsyncTaskAndCloseCursor();
                progressDialog.dismiss();
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleared whether the walk finished or threw, which the batch runnables use to tell
            // that loading has ended.
            contactDetailObj = null;

        }
        // Returns the same accumulated list on every call, even when nothing was read.
        return contactListLocal;
    }

    /**
     * Hides the list area and shows the no-contacts text.
     */
    public void hideListView() {
        linearLayout.setVisibility(View.GONE);
        noContacts.setVisibility(View.VISIBLE);
    }

    public void showListView() {
        linearLayout.setVisibility(View.VISIBLE);
        noContacts.setVisibility(View.GONE);
    }




    /**
     * Cancels the task, dismisses the spinner, closes the cursor, empties the shared list and
     * detaches the adapter, in that order. The list stays empty until a new load fills it.
     */
    public void cancelAsyncTaskAndCloseCursor() {
        try {
            if (commanAsync != null && !commanAsync.isCancelled()) {
                commanAsync.cancel(true);
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
            DataController.getInstance().contactList.clear();
            contactListView.setAdapter(null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
