package com.dalsafen.social_fever.UserInterest;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsafen.social_fever.R;

import java.util.List;

/**
 * Interest carousel items: the interest's icon and name. The name is shown only on the centred
 * item (showText on item change, hideText when a scroll starts).
 */
public class ForecastAdapter extends RecyclerView.Adapter<ForecastAdapter.ViewHolder> {

    private final List<InterestModule> data;

    public ForecastAdapter(List<InterestModule> data) {
        this.data = data;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_interest, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        InterestModule interest = data.get(position);
        holder.imageView.setImageResource(interest.getIcon());
        holder.textView.setText(interest.getEnumName().getDisplayName());
        holder.textView.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView imageView;
        private final TextView textView;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.interest_image);
            textView = itemView.findViewById(R.id.interest_name);
        }

        public void showText() {
            textView.setVisibility(View.VISIBLE);
        }

        /** INVISIBLE keeps the name's space, so the item keeps its height. */
        public void hideText() {
            textView.setVisibility(View.INVISIBLE);
        }
    }
}
