/*
 * Backs a ListView of contacts with checkboxes. Tapping a row toggles that contact's selected
 * flag, adjusts a static selection count, and adds the contact to or removes it from the shared
 * DataController list. After each bind and each toggle, the summary bar shows the total and
 * selected counts while the count is above zero, and is hidden otherwise. setSearchResult swaps
 * the shown list between a filtered list and the DataController list, and the caller must then
 * refresh the view.
 */
package com.dalsafen.social_fever.adapter;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsafen.social_fever.R;
import com.dalsafen.social_fever.model.ContactModel;
import com.dalsafen.social_fever.utils.ColorGenerator;
import com.dalsafen.social_fever.utils.DataController;
import com.dalsafen.social_fever.utils.TextDrawable;
import com.dalsafen.social_fever.utils.Utils;

import java.util.ArrayList;

public class ContactsRow extends BaseAdapter {

    /**
     * Static, so all instances share one list and each constructor call replaces it.
     */
    static ArrayList<ContactModel> contactList;
    public static boolean isContactFetched = true;
    /**
     * Static and never reset here, so it carries over between adapter instances and must stay in
     * step with the models' selected flags.
     */
    public static int selectedCount = 0;
    private final TextView totalCount;
    private final TextView selected;
    private final RelativeLayout selectedContactRl;
    private final Context context;
    private final Cursor cursor;
    private LayoutInflater inflater = null;
    private Button whtlstContactBtn;

    public ContactsRow(Context context, ArrayList<ContactModel> contactList,
                       RelativeLayout rl_btns, TextView tvTotalContact, TextView tvSelectedContact, Cursor cursor) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ContactsRow.contactList = contactList;
        this.selectedContactRl = rl_btns;
        this.totalCount = tvTotalContact;
        this.selected = tvSelectedContact;
        this.context = context;
        this.cursor = cursor;
    }

    @Override
    public int getCount() {
        return contactList.size();
    }

    @Override
    public ContactModel getItem(int i) {
        return contactList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder = null;
        try {
            if (convertView == null) {
                // With a null parent the row's root layout parameters from the XML are not
                // applied.
                convertView = inflater.inflate(R.layout.contact_row_layout, null);
                viewHolder = new ViewHolder(convertView);
                // The tag is set only when the row is first inflated, so on a recycled row it
                // holds the first position; the click handler uses the captured position instead.
                viewHolder.contactCB.setTag(position);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Runs on every bind so the summary bar reflects the current count even before any
            // tap.
            setButtonAndRelativeLayou();

            viewHolder.setDataToViews(getItem(position));

            final ViewHolder finalViewHolder = viewHolder;
            // A new listener is set on each bind, capturing the current position, so a tap on a
            // recycled row toggles the contact it now shows.
            viewHolder.contact_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The state is read from the model, not the checkbox, and both are then set to
                    // its opposite so they stay in step.
                    boolean flag = getItem(position).isSelected();
                    finalViewHolder.contactCB.setChecked(!flag);
                    getItem(position).setSelected(!flag);
                    DataController.getInstance().isThereAnyChange = true;
                    if (!flag) {
                        selectedCount++;
                        Log.e("selected", "selected");
                        DataController.getInstance().addedContactList.add(getItem(position));
                    } else {
                        selectedCount--;
                        // ArrayList.remove(Object) drops only the first element that equals this
                        // contact.
                        DataController.getInstance().addedContactList.remove(getItem(position));
                        Log.e("unSelected", "unSelected");
                    }

                    setButtonAndRelativeLayou();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable ignored) {
            // Errors are swallowed so the row is still returned
        }
        return convertView;
    }

    /**
     * The total text uses the size of whichever list is current, so after a search it counts the
     * filtered contacts.
     */
    public void setButtonAndRelativeLayou() {
        if (selectedCount > 0) {
            selectedContactRl.setVisibility(View.VISIBLE);
            totalCount.setText("Your Contacts " + contactList.size());
            selected.setText(selectedCount + " Selected");
        } else {
            selectedContactRl.setVisibility(View.GONE);
        }
    }

    /**
     * A true flag restores the full DataController list and ignores filteredList. Neither branch
     * notifies the ListView.
     */
    public void setSearchResult(ArrayList<ContactModel> filteredList, boolean isSearchResultNull) {
        if (isSearchResultNull) {
            contactList = DataController.getInstance().contactList;
        } else {
            contactList = filteredList;
        }
    }

    private class ViewHolder {
        private final ImageView contactImg;
        private final TextView contactName;
        private final TextView contactNumber;
        private final CheckBox contactCB;
        private final LinearLayout contact_ll;

        ViewHolder(View itemView) {
            contactImg = itemView.findViewById(R.id.contactImg);
            contactName = itemView.findViewById(R.id.contactName);
            contactNumber = itemView.findViewById(R.id.contactNumber);
            contactCB = itemView.findViewById(R.id.contactCB);
            contact_ll = itemView.findViewById(R.id.contact_ll);
        }

        public void setDataToViews(ContactModel contactModel) {
            String name = contactModel.getContactName();
            contactName.setText(name);
            contactNumber.setText(contactModel.getPhoneNumber());
            if (contactModel.getContactPhoto() != null) {
                // Contacts with a photo get it cropped to a circle and stretched to fit the view.
                contactImg.setImageBitmap(Utils.getCircleBitmap(contactModel.getContactPhoto()));
                contactImg.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                // No photo: show a round badge with the first letter of the name, blank for a blank name
                TextDrawable drawable = TextDrawable.builder().buildRound(name.trim().isEmpty() ? "" : name.trim().substring(0, 1), ColorGenerator.MATERIAL.getColor(contactModel));
                contactImg.setImageDrawable(drawable);
            }
            // Both branches clear the box for unselected contacts, so a recycled row never keeps a
            // previous contact's check.
            if (contactModel.isSelected()) {
                contactCB.setChecked(contactModel.isSelected());
            } else {
                contactCB.setChecked(false);
            }
        }
    }
}
