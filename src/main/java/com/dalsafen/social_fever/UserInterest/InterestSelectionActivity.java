/*
 * Lets the user page through the interests in a DiscreteScrollView carousel while a ForecastView
 * above it shows the centered one. The list from InterestStation is shared by the carousel adapter
 * and this activity. Liking the shown item calls sendBack, which updates that module in memory,
 * and only the save button writes the list back under the key InterestStation reads. Scroll
 * callbacks drive the ForecastView: they hide the card text while moving, blend colors during the
 * swipe and show the settled item. Every close path goes through PerformClose, which sends
 * first-run users on to SummaryPage_Home.
 */
package com.dalsafen.social_fever.UserInterest;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import com.dalsafen.social_fever.Constant.EnumClass;
import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.HomeCustomViewClasses.like.LikeButtonView;
import com.dalsafen.social_fever.HomeCustomViewClasses.like.SendBackResult;
import com.dalsafen.social_fever.R;
import com.dalsafen.social_fever.SplashScreen;
import com.dalsafen.social_fever.SummaryPage_Home;
import com.dalsafen.social_fever.utils.MyExceptionHandler;
import com.dalsafen.social_fever.utils.NotificationSerializationUtil;
import com.dalsafen.social_fever.utils.Session;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.List;

public class InterestSelectionActivity extends AppCompatActivity implements DiscreteScrollView.ScrollStateChangeListener<ForecastAdapter.ViewHolder>,
        DiscreteScrollView.OnItemChangedListener<ForecastAdapter.ViewHolder>, View.OnClickListener,SendBackResult {

    private ForecastView forecastView;
    private List<InterestModule> forecasts;
    private ViewGroup root;
    Session session;
    private DiscreteScrollView cityPicker;
    private LikeButtonView likeButton;
    private LinearLayout main_content;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces the default uncaught-exception handler for every thread that has none of its
        // own, for as long as the process runs.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(InterestSelectionActivity.this, SplashScreen.class));

        setContentView(R.layout.activity_weather);

        GlobalClass.System_out_println("InterestSelectionActivity is Start");

        session=new Session(this);

        root = (ViewGroup) getWindow().getDecorView().getRootView();
        main_content=findViewById(R.id.main_content);

        forecastView = findViewById(R.id.forecast_view);
        GlobalClass.overrideFonts(this, forecastView,EnumClass.FontTypeID.NORMALAPP.getCategoryCode());

        likeButton =forecastView.findViewById(R.id.likebtn);
        // Routes like-button toggles to sendBack, so the selection lands on the carousel's current
        // module.
        likeButton.resObj=this;
        forecasts = InterestStation.get(this).getForecasts();

        cityPicker = findViewById(R.id.forecast_city_picker);
        cityPicker.setAdapter(new ForecastAdapter(forecasts));
        cityPicker.addOnItemChangedListener(this);
        cityPicker.addScrollStateChangeListener(this);
        cityPicker.scrollToPosition(0);
        cityPicker.setItemTransitionTimeMillis(DiscreteScrollViewOptions.getTransitionTime());
        cityPicker.setItemTransformer(new ScaleTransformer.Builder()
                .setMinScale(0.8f)
                .build());

        // Starts the carousel at the first selected interest, or at index 0 when none is selected.
        // An empty list would make the forecasts.get call below throw, since that call is outside
        // the try.
        int posNo=0;

        try{
            for(int i=0;i< forecasts.size();i++)
            {
                if(forecasts.get(i).isSelected())
                {
                    posNo=i; break;
                }
            }
        }catch (Exception ex){ex.printStackTrace();}

        forecastView.setForecast(forecasts.get(posNo));
        cityPicker.scrollToPosition(posNo);

        findViewById(R.id.home).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_skip).setOnClickListener(this);
    }


    @Override public void onCurrentItemChanged(@Nullable ForecastAdapter.ViewHolder viewHolder, int position) {
        // Runs when the carousel settles; the card text hidden at scroll start is shown again
        // here.
        if (viewHolder != null) {
            forecastView.setForecast(forecasts.get(position));
            viewHolder.showText();
        }
    }

    @Override public void onScrollStart(@NonNull ForecastAdapter.ViewHolder currentItemHolder, int adapterPosition) {
        currentItemHolder.hideText();
    }

    @Override public void onScrollEnd(@NonNull ForecastAdapter.ViewHolder currentItemHolder, int adapterPosition) { }
    @Override public void onScroll(float scrollPosition, @NonNull ForecastAdapter.ViewHolder currentHolder, ForecastAdapter.ViewHolder newCurrent) {
        InterestModule currentForecast = forecasts.get(cityPicker.getCurrentItem());
        // A positive scrollPosition moves toward the previous item and a negative one toward the
        // next; e.g. current 3 and scrollPosition -0.4 give newPos 4 and an offset of 0.6 for the
        // ForecastView.
        int newPos = cityPicker.getCurrentItem() + (scrollPosition > 0 ? -1 : 1);
        // No blend happens when swiping past the first or last item, since there is no neighbour
        // there.
        if (newPos >= 0 && newPos < cityPicker.getAdapter().getItemCount()) {
            InterestModule nextForecast = forecasts.get(newPos);
            forecastView.onScroll(1f - Math.abs(scrollPosition), currentForecast, nextForecast);
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Reports every menu item as handled, including ones not matched above.
        return true;
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.home:

                PerformClose();

                break;

            // Skip and home both close without saving, so likes made on this screen stay only in
            // memory.
            case R.id.btn_skip:
                PerformClose();
                break;

            case R.id.btn_save:
                try {
                    NotificationSerializationUtil.SavingSerializedObject(this, "InterestListKey", forecasts);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                PerformClose();
                break;
        }
    }

    private void PerformClose()
    {
        // On the first run the flag is cleared and the summary screen is opened with
        // permissionGranted set to true; later runs just finish.
        if(session.isFirstRun()) {
            session.setFirstRun(false);
            Intent intent=new Intent(this,SummaryPage_Home.class);
            intent.putExtra("permissionGranted",true);
            startActivity(intent);
        }

        finish();
    }

    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.help_menu, popup.getMenu());
        popup.show();
    }



    @Override
    public void sendBack(boolean isSelected) {
        // Applies the toggle to whichever item is centered now and records that index as its
        // position.
        int posNo=cityPicker.getCurrentItem();
        forecasts.get(posNo).setSelected(isSelected);
        forecasts.get(posNo).setPosition(posNo);
    }
}
