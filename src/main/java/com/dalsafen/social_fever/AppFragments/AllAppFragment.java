/*
 * Lists the launchable installed apps that are neither already tracked nor in the recommended
 * list, so the user can pick more of them. Creating the view calls SetList, which reads a cached
 * app list and passes it to the LoadApplications task. That task merges stored selections into
 * selectedHashMap and rebuilds the cache from the PackageManager when it is empty. It then fills
 * and sorts dataFillerList and builds the adapter on the main thread. The options menu filters
 * dataFillerList by name prefix and toggles selection on every shown app, and sendBackMillis
 * writes a changed time limit back into the cached list under the same storage key.
 */
package com.dalsafen.social_fever.AppFragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsafen.social_fever.AddAppForTracking;
import com.dalsafen.social_fever.Constant.ConstantInterface;
import com.dalsafen.social_fever.Constant.EnumClass;
import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.R;
import com.dalsafen.social_fever.SetGoalClass;
import com.dalsafen.social_fever.adapter.InstalledAppsAdapter;
import com.dalsafen.social_fever.model.AppsModel;
import com.dalsafen.social_fever.model.TrackingAppsModel;
import com.dalsafen.social_fever.services.ForegroundToastService;
import com.dalsafen.social_fever.utils.NotificationSerializationUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * The host activity must be AddAppForTracking, because onResume and the empty-list path in
 * LoadApplications cast the activity or context to it.
 */
public class AllAppFragment extends Fragment implements ConstantInterface {

    private RecyclerView recycler_view;
    private List<AppsModel> searchResults;
    private PackageManager packageManager = null;
    /**
     * Holds the apps offered for selection: unselected models from list, minus the recommended
     * ones, sorted by name. It is passed to the adapter when the adapter is created, and later
     * loads clear and refill this same instance and then only call notifyDataSetChanged.
     */
    public List<AppsModel> dataFillerList = new ArrayList<AppsModel>();
    private InstalledAppsAdapter listadaptor = null;

    /**
     * Maps package name to tracking entry for apps already tracked, filled from the
     * "SelectedItemKey" store during loading. Apps found here are kept out of dataFillerList, and
     * the map is also handed to the adapter.
     */
    public HashMap<String, TrackingAppsModel> selectedHashMap = new HashMap<>();

    MenuItem action_select;
    private TextView no_more_app;

    /**
     * Holds every launchable app with its limit and selection state, read from or saved to the
     * "AllAppsKey" store. It is null until SetList first reads it, and sendBackMillis edits it and
     * saves it again.
     */
    List<AppsModel>  list = null;



    /**
     * Each model in this list is removed from dataFillerList after loading; when the list is null,
     * nothing is removed.
     */
    List<AppsModel> recommendedlist;

    public AllAppFragment() {
    }


    /**
     * The list is kept in a plain field, not in the arguments Bundle, so it is not part of the
     * fragment's saved state.
     */
    public static AllAppFragment newInstance(List<AppsModel> recommendedlist) {

        AllAppFragment fragment = new AllAppFragment();
        fragment.recommendedlist = recommendedlist;

        return fragment;

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without this call, onCreateOptionsMenu is not invoked, and the search and select-all
        // items never appear.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.add_app_fragment, container, false);

        return  view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        GlobalClass.overrideFonts(getActivity(), view, EnumClass.FontTypeID.NORMALAPP.getCategoryCode());

        FindView(view);

        // SetList starts the asynchronous load. An exception while starting it is printed, and the
        // view stays empty.
        try
        {
            SetList();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void FindView(View view) {

        recycler_view = view.findViewById(R.id.recycler_view);
        no_more_app   = view.findViewById(R.id.no_more_app);


        // The background task queries installed apps and their labels through this field.
        packageManager = getActivity().getPackageManager();


        recycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));


    }

    @Override
    public void onResume() {
        super.onResume();

        // The check runs on every resume, so the permission dialog shows again each time the user
        // comes back without having granted access.
        if (((AddAppForTracking) getActivity()).needsUsageStatsPermission()) {
            ((AddAppForTracking) getActivity()).showDialog(0);

        }
    }



    private void SetList() {


        try {

            // Storage is read only when no list is held yet. A missing or unreadable store leaves
            // list null, which the task treats like an empty list, so it rebuilds the list from
            // the PackageManager.
            if (list == null) {
                list = (List<AppsModel> ) NotificationSerializationUtil.SerializedObjectfromSdcard("AllAppsKey", getActivity());
            }


        } catch (Throwable e) {
        }

        // The list is passed even when it is null, because the task copies it into its own list
        // before use.
        new LoadApplications(getActivity()).execute(list);

    }




    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_menu, menu);

        // Get the search menu.
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.clearFocus();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            // Filtering runs on every keystroke, so submitting returns false and is left to
            // SearchView's default handling.
            @Override
            public boolean onQueryTextChange(String s) {
                SearchList(s);
                return true;
            }
        });

        action_select = menu.findItem(R.id.action_select);
        action_select.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Checks every listed app when the item is unchecked and unchecks all of them
                // otherwise. setSelectView then sets the icon to match the new count.
                SetSelectToAll(!action_select.isChecked());
                setSelectView();
                return true;
            }
        });
        setSelectView();
    }

    /**
     * Hides the select-all item when nothing is listed, and shows it checked only when every
     * listed app is selected; for example, 3 of 5 selected shows the unchecked icon. action_select
     * is null until the menu exists, and the resulting exception is caught and printed.
     */
    public void setSelectView() {
        if (dataFillerList == null || dataFillerList.size() == 0) {
            try {
                action_select.setVisible(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        try {
            action_select.setVisible(true);
            int size = getSelectedItem();
            if (size == dataFillerList.size()) {
                action_select.setChecked(true);
                action_select.setIcon(R.drawable.ic_checkbox);
            } else {
                action_select.setChecked(false);
                action_select.setIcon(R.drawable.ic_uncheckbox);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Counts selected entries in dataFillerList only, not in the full list, and returns 0 when
     * dataFillerList is null.
     */
    public int getSelectedItem() {

        int count = 0;
        if (dataFillerList != null) {
            for (int i = 0; i < dataFillerList.size(); i++) {
                if (dataFillerList.get(i).isSelected()) {
                    count++;
                }
            }
        }

        return count;

    }

    /**
     * Sets the selection on the dataFillerList models, which are the rows the adapter shows, and
     * then redraws every row.
     */
    public void SetSelectToAll(boolean selectAll) {

        if (dataFillerList != null) {

            for (int i = 0; i < dataFillerList.size(); i++) {
                dataFillerList.get(i).setSelected(selectAll);
            }
        }

        //Updating The List
        listadaptor.notifyDataSetChanged();
    }

    /**
     * Matches the query case-insensitively against the start of each app name: "ca" keeps
     * "Calendar" and "Camera" but not "Arcade". Names shorter than the query are skipped before
     * substring, which would otherwise throw. An empty query matches every app.
     */
    private void SearchList(String searchString) {

        int textLength = searchString.length();
        List<AppsModel> searchingList = new ArrayList<AppsModel>();

        for (int i = 0; i < dataFillerList.size(); i++) {
            String spell = dataFillerList.get(i).getName();
            if (textLength <= spell.length()) {
                //compare the search text with the start of the app names
                if (searchString.equalsIgnoreCase(
                        spell.substring(0, textLength)))
                    searchingList.add(dataFillerList.get(i));
            }
        }

        if (searchString.length() == 0) {
            searchingList = new ArrayList<AppsModel>();
            searchingList.addAll(dataFillerList);

        }


        // listadaptor is null until a load finishes with apps to show. The resulting exception is
        // caught, so typing before then has no effect.
        try {
            listadaptor.changeArrayData(searchingList);
            listadaptor.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Receives a new limit for one app. The first model in list with that package name gets its
     * maxLimitDuration set, and the whole list is saved again under "AllAppsKey" only when a match
     * was found.
     */
    @Override
    public void sendBackMillis(long millis, int positionOfTime, String packageName) {
        boolean isModified = false;

        for(AppsModel model: list)
        {
            if(packageName.equals(model.getPackage_name()))
            {
                model.setMaxLimitDuration(millis);
                isModified = true;
                break;
            }

        }

        //Updating The Data
        if(isModified)
        {

            try {
                NotificationSerializationUtil.SavingSerializedObject(getActivity(),"AllAppsKey", list);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

    }


    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
        // Restores the full, unfiltered list when the menu is torn down, so a search filter does
        // not stay applied.
        SearchList("");
    }



    /**
     * Loads the app list off the main thread. onPreExecute shows a progress dialog and clears
     * dataFillerList, doInBackground fills it, and onPostExecute builds or refreshes the adapter
     * and dismisses the dialog. The task reads and writes the fragment's fields directly.
     */
    private class LoadApplications extends AsyncTask<List<AppsModel>, Void, Void> {

        private ProgressDialog progress = null;
        Context context;

        public LoadApplications(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            progress = ProgressDialog.show(context, null, "Loading application info...");
            super.onPreExecute();

            // Clearing first keeps a repeated load from duplicating rows.
            dataFillerList.clear();
        }

        @Override
        protected Void doInBackground(List<AppsModel>... params) {

            // Only the list is copied; its AppsModel objects are shared, so selection changes also
            // reach the models in the list passed in. The copy replaces the fragment's list at the
            // end.
            List<AppsModel> list = new ArrayList<AppsModel>();
            if(params[0]!=null && params[0].size()>0)
            {
                list.addAll(params[0]);
            }


            HashMap<String, TrackingAppsModel> linkedHashMap = null;
            try {
                // A read failure is ignored, which leaves no stored selections.
                linkedHashMap = (HashMap<String, TrackingAppsModel>) NotificationSerializationUtil.SerializedObjectfromSdcard("SelectedItemKey", context);
            } catch (Throwable throwable) {
            }

            if(linkedHashMap!=null && linkedHashMap.size()>0)
            {
                // The stored entries are merged rather than replacing the map, so entries already
                // in selectedHashMap stay.
                selectedHashMap.putAll(linkedHashMap);
            }


            // With no cached list, one is built from installed apps that have a launch intent,
            // which leaves out packages that cannot be opened from a launcher.
            if(list.size()==0)
            {
                List<ApplicationInfo> applist = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
                for (ApplicationInfo info : applist) {
                    if (packageManager.getLaunchIntentForPackage(info.packageName) != null) {
                        AppsModel model = new AppsModel();
                        model.setName(info.loadLabel(packageManager) + "");
                        model.setPackage_name(info.packageName);
                        // Sets a default limit of 1,800,000 ms, which is 30 minutes.
                        model.setMaxLimitDuration(1800000L);
                        model.setSelected(false);

                        // A tracked app takes its duration from the stored entry and is kept only
                        // in list. An untracked app gets duration 0 and is also offered in
                        // dataFillerList.
                        if (selectedHashMap != null && selectedHashMap.size() > 0) {
                            if (selectedHashMap.containsKey(model.getPackage_name())) {
                                model.setSelected(true);
                                model.setDuration(selectedHashMap.get(model.getPackage_name()).getDuration());
                            } else {
                                model.setSelected(false);
                                model.setDuration(0L);
                                dataFillerList.add(model);
                            }
                        } else {
                            dataFillerList.add(model);
                        }

                        list.add(model);
                    }

                }


                // Saving the new list makes later loads take the cached branch; a save failure is
                // only printed.
                try {
                    NotificationSerializationUtil.SavingSerializedObject(context, "AllAppsKey", list);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }else
            {
                // In the cached branch, each model's selection and duration are refreshed from
                // selectedHashMap using the same rules as when the list is built.
                for (int i = 0; i < list.size(); i++) {
                    AppsModel model = list.get(i);
                    if (selectedHashMap != null && selectedHashMap.size() > 0) {
                        if (selectedHashMap.containsKey(model.getPackage_name())) {

                            model.setSelected(true);

                            model.setDuration(selectedHashMap.get(model.getPackage_name()).getDuration());

                        } else {
                            model.setSelected(false);
                            model.setDuration(0L);
                            dataFillerList.add(model);
                        }
                    } else {
                        dataFillerList.add(model);
                    }

                    list.set(i,model);

                }


            }


            // List.remove drops the first element equal to each recommended model, so matching
            // depends on AppsModel's equals.
            if (recommendedlist != null) {
                for (AppsModel model : recommendedlist) {
                    dataFillerList.remove(model);
                }

            }


            // Both lists are sorted with String.compareTo on the name, which is case-sensitive, so
            // "Zebra" comes before "alarm".
            Collections.sort(list, new Comparator<AppsModel>() {
                @Override
                public int compare(AppsModel lhs, AppsModel rhs) {
                    return lhs.getName().compareTo(rhs.getName());
                }
            });
            // Replaces the fragment's list, so sendBackMillis edits the freshly loaded models.
            AllAppFragment.this.list = list;

            Collections.sort(dataFillerList, new Comparator<AppsModel>() {
                @Override
                public int compare(AppsModel lhs, AppsModel rhs) {
                    return lhs.getName().compareTo(rhs.getName());
                }
            });

            return null;
        }


        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // When at least one app is tracked, the foreground service is started unless it is
            // already running.
            if (selectedHashMap != null && selectedHashMap.size() > 0) {
                boolean running = NotificationSerializationUtil.isServiceRunning(context, ForegroundToastService.class);
                if (!running) {
                    ForegroundToastService.start(context);
                }
            }


            searchResults =new ArrayList<>();
            searchResults.addAll(dataFillerList);

            // The first load creates the adapter; later loads only refresh it, because
            // dataFillerList was refilled in place.
            if (listadaptor == null) {


                // This flag is read together with SetGoalClass.recommendAppEmptyList: the
                // empty-state text appears only when both this list and the recommended list are
                // empty.
                SetGoalClass.allAppEmptyList  =dataFillerList.size()==0?true:false;

                if (dataFillerList.size() == 0 && SetGoalClass.recommendAppEmptyList)
                {
                    no_more_app.setVisibility(View.VISIBLE);
                    recycler_view.setVisibility(View.GONE);
                    ((AddAppForTracking) context).btn_save.setVisibility(View.GONE);

                    SetGoalClass.allAppEmptyList  = true;


                    progress.dismiss();


                    // Returns before setSelectView and leaves listadaptor null, so the next load
                    // checks the empty state again.
                    return;
                }else
                {
                    no_more_app.setVisibility(View.GONE);
                    recycler_view.setVisibility(View.VISIBLE);
                    listadaptor = new InstalledAppsAdapter(context, dataFillerList, selectedHashMap, recycler_view, AllAppFragment.this, 2,AllAppFragment.this);
                    recycler_view.setAdapter(listadaptor);
                }

            } else {

                listadaptor.notifyDataSetChanged();
            }


            // Updates the select-all item now that dataFillerList is filled.
            setSelectView();

            progress.dismiss();
        }


        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }


}
