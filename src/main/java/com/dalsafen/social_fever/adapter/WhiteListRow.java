/*
 * Feeds a ListView with the contacts in DataController's addedContactList, drawing each one with
 * its photo or a lettered badge, its name, its number and a checkbox. The adapter holds the
 * singleton's list object itself, so removals made here change the list other screens read.
 * Tapping a row's checkbox removes that contact, clears its selection in DataController's
 * contactList, adjusts ContactsRow.selectedCount and raises isThereAnyChange. When the last
 * contact is removed, the two fragments are notified instead of the list being refreshed.
 */
package com.dalsafen.social_fever.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsafen.social_fever.AppFragments.AddedContactsFragment;
import com.dalsafen.social_fever.AppFragments.NewContactFragment;
import com.dalsafen.social_fever.R;
import com.dalsafen.social_fever.model.ContactModel;
import com.dalsafen.social_fever.utils.ColorGenerator;
import com.dalsafen.social_fever.utils.DataController;
import com.dalsafen.social_fever.utils.TextDrawable;
import com.dalsafen.social_fever.utils.Utils;

import java.util.ArrayList;

public class WhiteListRow extends BaseAdapter implements View.OnClickListener {

    ArrayList<ContactModel> addedList;
    private final Context context;
    /**
     * Index of the row last clicked, taken from the checkbox tag in onClick.
     */
    private int pos;
    private LayoutInflater inflater = null;
    private final NewContactFragment newContactFragment;
    private final AddedContactsFragment addedContactsFragment;

    public WhiteListRow(Context context, NewContactFragment newContactFragment, AddedContactsFragment addedContactsFragment) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.newContactFragment = newContactFragment;
        this.addedContactsFragment = addedContactsFragment;
        addedList = DataController.getInstance().addedContactList;

    }

    @Override
    public int getCount() {
        return addedList.size();
    }

    @Override
    public ContactModel getItem(int position) {
        return addedList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            // Inflated without a parent, so the row is not attached here; the ListView adds it
            // itself.
            convertView = inflater.inflate(R.layout.white_list_row, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Retagged on every bind because a recycled view may now show a different position, and
        // onClick reads this tag to find the contact.
        vh.contactCB.setTag(position);

        ContactModel dataModel = getItem(position);
        vh.setDataToViews(dataModel);
        // The adapter itself handles every checkbox click, so no listener object is created per
        // row.
        vh.contactCB.setOnClickListener(this);
        return convertView;
    }

    // Removes the clicked contact from the added list and deselects it in the full contact list
    @Override
    public void onClick(View view) {
        try {
            // The change flag is raised first, so it is set even if the removal below throws.
            DataController.getInstance().isThereAnyChange = true;
            pos = ((Integer) view.getTag());
            // The index in the full contact list is looked up before the removal, while pos still
            // refers to this contact. A contact no longer in that list has nothing to deselect.
            int  isSelectedPos = DataController.getInstance().contactList.indexOf(addedList.get(pos));
            if (isSelectedPos != -1)
                DataController.getInstance().contactList.get(isSelectedPos).setSelected(false);
            addedList.remove(pos);

            // A count of 0 is treated as unset and replaced by the remaining size, e.g. removing
            // one of 3 added contacts sets it to 2; any other count is reduced by one.
            if (ContactsRow.selectedCount == 0)
                ContactsRow.selectedCount = addedList.size();
            else {
                ContactsRow.selectedCount--;
            }

            // An emptied list asks for no refresh; the two fragments are updated instead.
            if(addedList.size() == 0) {
                addedContactsFragment.noContactsFound();
                newContactFragment.setButtonAndRelativeLayou();
            }
            else
                notifyDataSetChanged();

        } catch (Exception e) {
            // A failure after the removal leaves the contact removed, deselected and counted, so no
            // second contact is removed here; the rows are only refreshed.
            notifyDataSetChanged();
            e.printStackTrace();
        }
    }

    /**
     * Cached in the row's tag, so a recycled row skips the view lookups.
     */
    private class ViewHolder {

        private final TextView contactName;
        private final TextView contactNumber;
        private final CheckBox contactCB;
        private final ImageView contactImg;
        private final LinearLayout contact_ll;

        ViewHolder(View view) {
            contactImg = view.findViewById(R.id.contactImg);
            contactName = view.findViewById(R.id.contactName);
            contactNumber = view.findViewById(R.id.contactNumber);
            contactCB = view.findViewById(R.id.contactCB);
            contact_ll = view.findViewById(R.id.contact_ll);
        }

        public void setDataToViews(ContactModel dataModel) {

            String name = dataModel.getContactName();
            contactName.setText(name);
            contactNumber.setText(dataModel.getPhoneNumber());
            contactCB.setClickable(true);
            // A photo is cropped to a circle by Utils and stretched to fill the image view.
            if (dataModel.getContactPhoto() != null) {
                contactImg.setImageBitmap(Utils
                        .getCircleBitmap(dataModel
                                .getContactPhoto()));
                contactImg.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                // No photo: show a round badge with the first letter of the name, blank for a blank name
                final TextDrawable drawable = TextDrawable
                        .builder()
                        .buildRound(
                                name.trim().isEmpty() ? "" : name.trim().substring(0, 1),
                                ColorGenerator.MATERIAL
                                        .getColor(dataModel));
                contactImg.setImageDrawable(drawable);
            }

            // Both branches set the checkbox, so a recycled row never shows the previous contact's
            // check state.
            if (dataModel.isSelected())
                contactCB.setChecked(dataModel.isSelected());
            else
                contactCB.setChecked(false);
        }
    }
}
