/*
 * Draws a ListView timeline of phone tracking entries, each row a center dot with connectors and a
 * date placed on one side. Flag 0 entries put the date in the offTime view with a red connector
 * and dot. Flag 1 entries put it in the onTime view with the primary color and a green dot. A day
 * icon appears only where the entry's drawable differs from the previous entry's.
 */
package com.dalsafen.social_fever.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dalsafen.social_fever.R;
import com.dalsafen.social_fever.model.PhoneTrackInfo;

import java.util.ArrayList;

public class CustomAdapter extends ArrayAdapter<PhoneTrackInfo> {

    Context context;
    /**
     * The constructor replaces this with the same list it passes to the ArrayAdapter superclass.
     */
    ArrayList<PhoneTrackInfo> list = new ArrayList<>();
    ListView listView;

    public CustomAdapter(Context context, ArrayList<PhoneTrackInfo> objects, ListView listView) {
        super(context, 0, objects);
        this.context = context;
        this.list = objects;
        this.listView = listView;

    }


    @Override
    public View getView(final int position, @Nullable View convertView, ViewGroup parent) {

        View view = convertView;

        if (view == null) {
            // With a null parent the row's root layout parameters from the XML are not applied.
            view = LayoutInflater.from(getContext()).inflate(R.layout.active_minutes_adpter_view, null);
        }

        PhoneTrackInfo trackViewInfo = list.get(position);


        // A null entry returns the view as it was, which for a recycled view still shows its
        // earlier row.
        if (trackViewInfo != null) {

            ImageView dialyImageStatus = view.findViewById(R.id.dayicon);

            ImageView centerImage = view.findViewById(R.id.imageviewListItem);

            TextView date_on_time = view.findViewById(R.id.onTime);

            TextView utcDate = view.findViewById(R.id.offTime);

            View connector = view.findViewById(R.id.connector);

            View rightconnector = view.findViewById(R.id.rightconnector);

            View leftconnector = view.findViewById(R.id.leftconnector);

            // Show the day icon only when it differs from the previous row
            if (position == 0) {
                dialyImageStatus.setVisibility(View.VISIBLE);
                dialyImageStatus.setImageResource(trackViewInfo.getDrawableid());
            } else if (position > 0) {

                PhoneTrackInfo previousTrackViewInfo = list.get(position - 1);

                // Entries with drawable ids A, A, B show the icon on rows 0 and 2. INVISIBLE,
                // unlike GONE, keeps the icon's space so the rows stay aligned.
                if (previousTrackViewInfo.getDrawableid() == trackViewInfo.getDrawableid()) {
                    dialyImageStatus.setVisibility(View.INVISIBLE);
                } else {
                    dialyImageStatus.setVisibility(View.VISIBLE);
                    dialyImageStatus.setImageResource(trackViewInfo.getDrawableid());
                }

            }


            // A flag other than 0 or 1 changes nothing, so a recycled view keeps its previous
            // row's texts and colors.
            if (trackViewInfo.getFlag() == 0) {
                utcDate.setText(trackViewInfo.getDate());
                utcDate.setVisibility(View.VISIBLE);
                date_on_time.setText("");
                date_on_time.setVisibility(View.INVISIBLE);
                leftconnector.setVisibility(View.INVISIBLE);
                rightconnector.setVisibility(View.VISIBLE);
                connector.setBackgroundColor(context.getResources().getColor(R.color.red_boundry));
                centerImage.setImageResource(R.drawable.dot_center_red);


            } else if (trackViewInfo.getFlag() == 1) {
                utcDate.setText("");
                utcDate.setVisibility(View.INVISIBLE);
                rightconnector.setVisibility(View.INVISIBLE);
                leftconnector.setVisibility(View.VISIBLE);
                date_on_time.setText(trackViewInfo.getDate());
                // Raises the date above overlapping siblings in its parent before it is shown.
                date_on_time.bringToFront();
                date_on_time.setVisibility(View.VISIBLE);
                connector.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                centerImage.setImageResource(R.drawable.dot_center_green);
            }
        }
        return view;
    }
}
