/*
 * Drives a horizontal list of home-screen cards, each pairing an icon with a title, and decides
 * what happens when a card is tapped. Each card is inflated, given the app font, and has its icon
 * loaded through Glide and tinted gray once loaded. The adapter-wide clickposition marks the
 * selected card. Tapping any other card only selects it, records the position on the owning
 * fragment and scrolls to it. Tapping the already selected card opens the activity or dialog for
 * that card's enum value. showText and hideText grow or shrink a card's icon and switch its colour
 * and title visibility.
 */
package com.dalsafen.social_fever.adapter;

import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalsafen.social_fever.AppFragments.AppUsageInGridDialogFragment;
import com.dalsafen.social_fever.AppFragments.History_Home_GraphDialogFragment;
import com.dalsafen.social_fever.AppFragments.NewHomeFragment;
import com.dalsafen.social_fever.Constant.EnumClass;
import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.EarTrackingActivity;
import com.dalsafen.social_fever.EyesTrackingActivity;
import com.dalsafen.social_fever.QualityTimeActivity;
import com.dalsafen.social_fever.R;
import com.dalsafen.social_fever.SetGoalClass;
import com.dalsafen.social_fever.UserInterest.InterestSelectionActivity;
import com.dalsafen.social_fever.WaterReminderPkg.MainActivity;
import com.dalsafen.social_fever.model.HomeTitleHolder;
import com.dalsafen.social_fever.utils.NotificationSerializationUtil;

import java.util.HashMap;
import java.util.List;

public class HomeTitleAdpter extends RecyclerView.Adapter<HomeTitleAdpter.ViewHolder> {
    /**
     * Owning fragment; the only thing written to it here is currentScrollPosition when a new card
     * is selected.
     */
    NewHomeFragment fragment;
    /**
     * Index of the selected card; starting at 0 means a first tap on card 0 opens its screen
     * straight away instead of just selecting it.
     */
    public int clickposition = 0;

    private List<HomeTitleHolder> data;
    /**
     * Set in onAttachedToRecyclerView and used by onClick to scroll to a newly selected card.
     */
    private RecyclerView parentRecycler;


    public HomeTitleAdpter(List<HomeTitleHolder> data, NewHomeFragment homeFragment) {
        this.data = data;
        this.fragment = homeFragment;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Keeps the host list so view holders can call smoothScrollToPosition on it.
        parentRecycler = recyclerView;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city_card, parent, false);
        // Applies the app's normal font to the new card's views before it is wrapped in a holder.
        GlobalClass.overrideFonts(parent.getContext(), view, EnumClass.FontTypeID.NORMALAPP.getCategoryCode());
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final int tintColor = ContextCompat.getColor(holder.itemView.getContext(), R.color.grayIconTint);
        HomeTitleHolder homeTitleHolder = data.get(position);
        // Only the gray tint is applied here; the coloured tint for the selected card is set by
        // showText.
        Glide.with(holder.itemView.getContext())
                .load(Integer.valueOf(homeTitleHolder.getCityIcon()))
                .listener(new TintOnLoad(holder.imageView, tintColor))
                .into(holder.imageView);

        // Card 0 reads its saved goals from storage on every bind, so its title follows the latest
        // saved state.
        if (position == 0) {
            // The first card shows "track goals" once goals have been saved
            HashMap hashMaptemp = null;
            try {
                // Any failure while reading the map is logged and swallowed, so hashMaptemp stays
                // null and the card falls back to its default title.
                hashMaptemp = (HashMap) NotificationSerializationUtil.SerializedObjectfromSdcard("SelectedItemKey", holder.itemView.getContext());
            } catch (Throwable throwable) {
                GlobalClass.System_out_println("Track list empty bug reported HomeTitleAdaptor class 84 line");
                throwable.printStackTrace();
            }
            // A null or empty map counts as no saved goals.
            if (hashMaptemp!=null && hashMaptemp.size()>0) {
                holder.textView.setText(holder.itemView.getContext().getString(R.string.track_goals));
            } else {
                holder.textView.setText(homeTitleHolder.getEnumName().getDisplayName());
            }
        } else {
            holder.textView.setText(homeTitleHolder.getEnumName().getDisplayName());
        }
    }


    @Override
    public int getItemCount() {
        return data.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imageView;
        private TextView textView;
        /**
         * Extra label shown only for the QualityTime and WaterReminder cards and hidden for the
         * others in showText.
         */
        private TextView text_beta;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.city_image);
            textView = (TextView) itemView.findViewById(R.id.city_name);
            text_beta = (TextView) itemView.findViewById(R.id.text_beta);

            // Clicks are taken on the container view inside the card, so they reach onClick below.
            itemView.findViewById(R.id.container).setOnClickListener(this);
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        public void showText() {
            // The scale factor is the height left in the parent after the title, divided by the
            // icon's current height; for example, a 200 px parent, a 40 px title and a 100 px icon
            // give (200 - 40) / 100 = 1.6.
            float currentScale = imageView.getHeight();
            float desiredScale = ((View) imageView.getParent()).getHeight() - textView.getHeight();
            float imageScale = desiredScale / currentScale;

            // Pivot at horizontal centre and top edge, so the icon stays centred and grows
            // downward from its top.
            imageView.setPivotX(imageView.getWidth() * 0.5f);
            imageView.setPivotY(0);

            // The colours and title are changed in withEndAction, so they only appear after the
            // 200 ms scale animation ends.
            imageView.animate()
                    .scaleX(imageScale)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            textView.setVisibility(View.VISIBLE);
                            // The colour comes from the card at clickposition, not from this
                            // holder's own position, so it matches whichever card is currently
                            // selected.
                            switch (data.get(clickposition).getEnumName()) {
                                case SETGOAL:
                                    imageView.setColorFilter(ContextCompat.getColor(imageView.getContext(), R.color.newhome_setgoal));
                                    textView.setTextColor(ContextCompat.getColor(imageView.getContext(), R.color.newhome_setgoal));
                                    text_beta.setVisibility(View.GONE);
                                    break;
                                case MOSTUSED:
                                    imageView.setColorFilter(ContextCompat.getColor(imageView.getContext(), R.color.newhome_mostused));
                                    textView.setTextColor(ContextCompat.getColor(imageView.getContext(), R.color.newhome_mostused));
                                    text_beta.setVisibility(View.GONE);
                                    break;
                                case LAST7DAYHISTORY:
                                    imageView.setColorFilter(ContextCompat.getColor(imageView.getContext(), R.color.newhome_history));
                                    textView.setTextColor(ContextCompat.getColor(imageView.getContext(), R.color.newhome_history));
                                    text_beta.setVisibility(View.GONE);
                                    break;
                                case INTERESTS:
                                    imageView.setColorFilter(ContextCompat.getColor(imageView.getContext(), R.color.newhome_interest));
                                    textView.setTextColor(ContextCompat.getColor(imageView.getContext(), R.color.newhome_interest));
                                    text_beta.setVisibility(View.GONE);
                                    break;
                                case EAR:
                                    imageView.setColorFilter(ContextCompat.getColor(imageView.getContext(), R.color.newhome_ear));
                                    textView.setTextColor(ContextCompat.getColor(imageView.getContext(), R.color.newhome_ear));
                                    text_beta.setVisibility(View.GONE);
                                    break;
                                case EYE:
                                    imageView.setColorFilter(ContextCompat.getColor(imageView.getContext(), R.color.newhome_eye));
                                    textView.setTextColor(ContextCompat.getColor(imageView.getContext(), R.color.newhome_eye));
                                    text_beta.setVisibility(View.GONE);
                                    break;
                                case QualityTime:
                                    imageView.setColorFilter(ContextCompat.getColor(imageView.getContext(), R.color.newhome_qualityTime));
                                    textView.setTextColor(ContextCompat.getColor(imageView.getContext(), R.color.newhome_qualityTime));
                                    // Only the QualityTime and WaterReminder cases show text_beta;
                                    // each other case hides it.
                                    text_beta.setVisibility(View.VISIBLE);
                                    break;
                                case WaterReminder:
                                    imageView.setColorFilter(ContextCompat.getColor(imageView.getContext(), R.color.newhome_waterreminder));
                                    textView.setTextColor(ContextCompat.getColor(imageView.getContext(), R.color.newhome_waterreminder));
                                    text_beta.setVisibility(View.VISIBLE);
                                    break;
                            }

                        }
                    })
                    .scaleY(imageScale)
                    .setDuration(200)
                    .start();
        }

        /**
         * Reverses showText: gray tint and hidden title right away, then the icon animates back to
         * its normal size over 200 ms.
         */
        public void hideText() {
            final int tintColor = ContextCompat.getColor(imageView.getContext(), R.color.grayIconTint);
            imageView.setColorFilter(tintColor);
            // INVISIBLE keeps the title's layout space, so showText's height measurement stays the
            // same across cards.
            textView.setVisibility(View.INVISIBLE);

            imageView.animate()
                    .scaleX(1F)
                    .scaleY(1F)
                    .setDuration(200)
                    .start();
        }

        @Override
        public void onClick(View v) {

            // A tap only acts on the card that is already selected; any other tap just moves the
            // selection (else branch).
            if (clickposition == getAdapterPosition()) {
                switch (data.get(clickposition).getEnumName()) {
                    case SETGOAL:
                        v.getContext().startActivity(new Intent(v.getContext(), SetGoalClass.class));
                        break;
                    case MOSTUSED:
                        // The cast requires the card's context to be an AppCompatActivity; a
                        // dialog fragment needs its support fragment manager.
                        FragmentManager fm = ((AppCompatActivity) v.getContext()).getSupportFragmentManager();
                        AppUsageInGridDialogFragment fragment = AppUsageInGridDialogFragment.newInstance();
                        fragment.show(fm, "AppUsageInGridDialogFragment");
                        // The dialog is made non-cancelable right after show, so back presses and
                        // outside touches do not dismiss it.
                        fragment.setCancelable(false);
                        break;
                    case LAST7DAYHISTORY:
                        FragmentManager fm2 = ((AppCompatActivity) v.getContext()).getSupportFragmentManager();
                        History_Home_GraphDialogFragment fragment2 = History_Home_GraphDialogFragment.newInstance();
                        fragment2.show(fm2, "History_Home_GraphDialogFragment");
                        fragment2.setCancelable(false);
                        break;
                    case INTERESTS:
                        v.getContext().startActivity(new Intent(v.getContext(), InterestSelectionActivity.class));
                        break;
                    case EAR:
                        v.getContext().startActivity(new Intent(v.getContext(), EarTrackingActivity.class));
                        break;
                    case EYE:
                        v.getContext().startActivity(new Intent(v.getContext(), EyesTrackingActivity.class));
                        break;
                    case QualityTime:
                        v.getContext().startActivity(new Intent(v.getContext(), QualityTimeActivity.class));
                        break;
                    case WaterReminder:
                        v.getContext().startActivity(new Intent(v.getContext(), MainActivity.class));
                        break;
                }
            } else {
                // Only the selection is updated here; nothing in this method calls showText or
                // hideText or notifies the adapter.
                clickposition = getAdapterPosition();
                // Records the selected index on the fragment so it knows which card is current.
                HomeTitleAdpter.this.fragment.currentScrollPosition = getAdapterPosition();
                parentRecycler.smoothScrollToPosition(getAdapterPosition());
            }
        }
    }


    /**
     * Declared static so it holds only the image view and colour and keeps no reference to the
     * adapter.
     */
    private static class TintOnLoad implements RequestListener<Integer, GlideDrawable> {

        private ImageView imageView;
        private int tintColor;

        public TintOnLoad(ImageView imageView, int tintColor) {
            this.imageView = imageView;
            this.tintColor = tintColor;
        }

        @Override
        public boolean onResourceReady(GlideDrawable resource, Integer model, Target<GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
            // Tints the icon as soon as its drawable is ready.
            imageView.setColorFilter(tintColor);
            // Returning false lets Glide go on and set the drawable on the target as usual.
            return false;
        }

        @Override
        public boolean onException(Exception e, Integer model, Target<GlideDrawable> target, boolean isFirstResource) {
            // Returning false leaves failure handling to Glide; no tint is applied on failure.
            return false;
        }
    }
}
