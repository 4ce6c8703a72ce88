/*
 * Lists the whitelisted contacts of one saved entry, switching between the list view and an
 * empty-state text. The saved entries are read as a JSON list stored under the app name, and the
 * entry is picked by the "position" intent extra. Visibility follows the size of DataController's
 * shared addedContactList. Deleting a contact removes it from the picked entry and writes the
 * whole list back to JSON. The host must be WhiteListActivity, since the code casts to it to hide
 * the overflow menu.
 */
package com.dalsafen.social_fever.AppFragments;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.dalsafen.social_fever.R;
import com.dalsafen.social_fever.WhiteListActivity;
import com.dalsafen.social_fever.adapter.ContactsRow;
import com.dalsafen.social_fever.adapter.WhiteListRow;
import com.dalsafen.social_fever.model.QualityTimeModel;
import com.dalsafen.social_fever.utils.DataController;
import com.dalsafen.social_fever.utils.Utils;

import java.util.ArrayList;

public class AddedContactsFragment extends Fragment {
    public WhiteListRow whiteListRow;
    private ListView contactListView;
    private TextView noContacts;
    /**
     * Set only by the one-argument constructor and handed to the row adapter; the no-argument
     * constructor leaves it null.
     */
    private NewContactFragment starredFragment;
    /**
     * Index of the picked entry in the saved list, taken from the "position" extra; -1 means none
     * was given.
     */
    private int position;
    /**
     * Stays an empty model unless execution replaces it with the saved entry; the delete dialog
     * reads and edits it.
     */
    private QualityTimeModel qualityTimeModel=new QualityTimeModel();
    private ArrayList<QualityTimeModel>qualityTimeModelArrayList;
    public AddedContactsFragment()
    {

    }
    public AddedContactsFragment(NewContactFragment starredContactsFragment)
    {
        this.starredFragment=starredContactsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View InfalatedView = inflater.inflate(R.layout.whitelist_contact_layout, null, false);
        return InfalatedView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initialization must run first, because execution uses the list view, the saved list and
        // the position it sets up.
        initialization();
        execution();
        ((WhiteListActivity) getActivity()).showOverflowMenu(false);
    }

    private void initialization() {
        qualityTimeModelArrayList=Utils.readJSON(getResources().getString(R.string.app_name),getActivity());
        // getExtras() is used without a check, so the activity must be started with extras; the
        // activity reads the same extra.
        position=getActivity().getIntent().getExtras().getInt("position",-1);
        // These views are looked up through the activity's view hierarchy, not through this
        // fragment's own view.
        noContacts = getActivity().findViewById(R.id.no_contacts);
        contactListView = getActivity().findViewById(R.id.whiteListContactView);
    }
    private void execution() {
        // The adapter receives both fragments so its rows can call back into them.
        whiteListRow = new WhiteListRow(getActivity(), starredFragment,AddedContactsFragment.this);
        contactListView.setAdapter(whiteListRow);
        // The saved entry replaces the empty default only when the saved list exists and a
        // position was given.
        if (qualityTimeModelArrayList!=null)
        {
            if (position!=-1)
            {
                qualityTimeModel=qualityTimeModelArrayList.get(position);
            }
        }
        // The empty state is chosen from the shared addedContactList, not from the picked entry's
        // contacts.
        if (DataController.getInstance().addedContactList.size() == 0) {
            showListview(false);
        }
        else {
            showListview(true);
        }
    }

    public void showListview(boolean showList) {
        if (showList) {
            contactListView.setVisibility(View.VISIBLE);
            noContacts.setVisibility(View.GONE);
        } else {
            contactListView.setVisibility(View.GONE);
            noContacts.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The position parameter indexes the entry's contact list and hides the field; the field is
     * reached as AddedContactsFragment.this.position.
     */
    public void showDeleteDialog(final int position, View v) {
        AlertDialog.Builder dialog;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog = new AlertDialog.Builder(getActivity());
        } else {
            dialog = new AlertDialog.Builder(getActivity());
        }
        // The dialog cannot be dismissed by back or an outside touch, so one of the two buttons
        // must be chosen.
        dialog.setCancelable(false);

        dialog.setTitle(getResources().getString(R.string.app_name))
                .setMessage("Delete " +qualityTimeModel.getContactList().get(position).getContactName())
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // On yes, the contact is removed, the entry is put back at its index and
                        // the whole list is saved. selectedCount is then reset to the new size.
                        // For example, deleting index 1 of 3 contacts leaves 2, and selectedCount
                        // becomes 2.
                        qualityTimeModel.getContactList().remove(position);
                       qualityTimeModelArrayList.set(AddedContactsFragment.this.position,qualityTimeModel);
                        Utils.writeJSON(getActivity(),qualityTimeModelArrayList,getResources().getString(R.string.app_name));
                        ContactsRow.selectedCount=qualityTimeModel.getContactList().size();
                        if (whiteListRow != null) {
                            whiteListRow.notifyDataSetChanged();
                        }
                         dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();

    }

    public void noContactsFound() {
        contactListView.setVisibility(View.GONE);
        noContacts.setVisibility(View.VISIBLE);
    }
    /**
     * Saves the current saved list as it stands, so changes made to its objects elsewhere are
     * persisted.
     */
    public void setQualityListForDeleteContact()
    {
        Utils.writeJSON(getActivity(),qualityTimeModelArrayList,getActivity().getResources().getString(R.string.app_name));
    }
    @Override
    public void onResume() {
        super.onResume();
        // Hides the items again 200 ms after resume. getActivity() is read when the runnable runs,
        // and is null once the screen has closed or rotated in the meantime.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null)
                    ((WhiteListActivity) getActivity()).showOverflowMenu(false);
            }
        }, 200);
    }

    /**
     * Called by the activity when this tab is selected. With a non-null adapter and a non-empty
     * shared list, it redraws the rows and shows the list. With an empty list, it shows the empty
     * state. With a null adapter and a non-empty list, only the menu is hidden.
     */
    public void ReFresh() {
        ((WhiteListActivity) getActivity()).showOverflowMenu(false);
        if (whiteListRow != null && DataController.getInstance().addedContactList.size()>0) {
            whiteListRow.notifyDataSetChanged();
            showListview(true);
        } else if(DataController.getInstance().addedContactList.size()==0) {
            showListview(false);
        }
    }
}
