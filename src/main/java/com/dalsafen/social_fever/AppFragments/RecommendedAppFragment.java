/*
 * Builds the recommended-apps tab of the add-app screen: launchable apps whose package is in the
 * socialapp_pkgs array and that are not in the saved selection. When the view is created, it reads
 * the full app list stored under AllAppsKey. A background task then either scans installed
 * packages (if nothing usable was stored) and saves the scan, or reuses the stored list. Either
 * way it fills dataFillerList with matching, pre-selected apps sorted by name. After loading, the
 * empty state, save button and adapter are set up. The options menu adds prefix search and a
 * select-all toggle whose checked state follows whether every shown app is selected.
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

public class RecommendedAppFragment extends Fragment implements ConstantInterface {

    private RecyclerView recycler_view;
    private TextView no_more_app;
    /**
     * Apps shown in this tab. doInBackground replaces it with a new list on each load, and the
     * adapter, search, select-all and the selection count all read it directly.
     */
    public List<AppsModel> dataFillerList = new ArrayList<AppsModel>();
    private List<AppsModel> searchResults;
    MenuItem action_select;
    private PackageManager packageManager = null;
    /**
     * Saved selection keyed by package name. Apps found here are left out of the recommendations
     * but stay in the full list.
     */
    private HashMap<String, TrackingAppsModel> selectItem = new HashMap<>();
    private InstalledAppsAdapter listadaptor = null;
    /**
     * Full list of launchable apps, not only recommended ones. It is set at the end of every load,
     * and sendBackMillis edits and saves it.
     */
    List<AppsModel> list = null;
    public static RecommendedAppFragment newInstance() {

        return new RecommendedAppFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Needed so onCreateOptionsMenu runs and adds this fragment's search and select items.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.add_app_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GlobalClass.overrideFonts(getActivity(), view, EnumClass.FontTypeID.NORMALAPP.getCategoryCode());
        FindView(view);
    }

    private void FindView(View view) {
        recycler_view = view.findViewById(R.id.recycler_view);
        // Must be set before setList, because the background scan uses it.
        packageManager = getActivity().getPackageManager();
        no_more_app = view.findViewById(R.id.no_more_app);
        recycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));

        try {
            setList();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // The host must be AddAppForTracking, or the cast throws. On every resume, the permission
        // dialog is shown again while usage-stats access is still missing.
        if (((AddAppForTracking) getActivity()).needsUsageStatsPermission())
            ((AddAppForTracking) getActivity()).showDialog(0);
    }

    /**
     * The stored list is read only while list is null, so a reload after sendBackMillis reuses the
     * edited list in memory. Read failures are swallowed and leave list null, which makes the task
     * scan installed apps.
     */
    private void setList() {
        try {
            if (list == null)
                list = (List<AppsModel>) NotificationSerializationUtil.SerializedObjectfromSdcard("AllAppsKey", getActivity());
        } catch (Throwable t) {
        }
        // The possibly null list is the task's single argument, read as list[0] in doInBackground.
        new LoadApplications(getActivity()).execute(list);
    }

    private class LoadApplications extends AsyncTask<List<AppsModel>, Void, Void> {
        private ProgressDialog progress = null;
        Context context;

        public LoadApplications(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // Shown before loading starts; both branches of onPostExecute dismiss it.
            progress = ProgressDialog.show(context, null, "Loading application info...");
            super.onPreExecute();
            dataFillerList.clear();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A non-empty saved selection means apps are already being tracked. The service is
            // started only if it isn't already running.
            if ((selectItem != null && selectItem.size() > 0)
                    && !NotificationSerializationUtil.isServiceRunning(getActivity(), ForegroundToastService.class))
                ForegroundToastService.start(getActivity());
            searchResults = new ArrayList<AppsModel>();
            searchResults.addAll(dataFillerList);
            // The empty state shows only when both tabs' lists are empty, as AllAppFragment sets
            // allAppEmptyList.
            SetGoalClass.recommendAppEmptyList = dataFillerList.size() == 0;
            if (SetGoalClass.allAppEmptyList && SetGoalClass.recommendAppEmptyList) {
                no_more_app.setVisibility(View.VISIBLE);
                recycler_view.setVisibility(View.GONE);
                progress.dismiss();
                ((AddAppForTracking) context).btn_save.setVisibility(View.GONE);
            } else {
                no_more_app.setVisibility(View.GONE);
                recycler_view.setVisibility(View.VISIBLE);
                ((AddAppForTracking) context).btn_save.setVisibility(View.VISIBLE);
                // The adapter gets this fragment twice and the constant 1, and shares
                // dataFillerList and selectItem by reference.
                listadaptor = new InstalledAppsAdapter(getActivity(), dataFillerList, selectItem, recycler_view, RecommendedAppFragment.this, 1, RecommendedAppFragment.this);
                recycler_view.setAdapter(listadaptor);
                // Run again now that the list is filled, because onCreateOptionsMenu may have run
                // earlier with an empty list and hidden the toggle.
                setSelectView();
                progress.dismiss();
            }

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Void doInBackground(List<AppsModel>... list) {

            List<AppsModel> listData = new ArrayList<AppsModel>();
            // A null or empty argument leaves listData empty, which sends control into the full
            // scan below.
            if (list[0] != null && list[0].size() > 0)
                listData.addAll(list[0]);

            try {
                // A read that throws keeps the previous map. A null result is handled by the null
                // checks that follow.
                selectItem = (HashMap<String, TrackingAppsModel>) NotificationSerializationUtil.SerializedObjectfromSdcard("SelectedItemKey", context);
            } catch (Throwable t) {
            }
            // A fresh list, not a cleared one, is what AddConditionalData appends to during this
            // run.
            dataFillerList = new ArrayList<AppsModel>();
            String[] launc_app = getResources().getStringArray(R.array.socialapp_pkgs);

            if (listData.size() == 0) {
                List<ApplicationInfo> installedApplications = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
                for (ApplicationInfo applicationInfo : installedApplications) {
                    // Packages without a launch intent, such as system components, are skipped
                    // entirely and never stored.
                    if (packageManager.getLaunchIntentForPackage(applicationInfo.packageName) == null)
                        continue;
                    AppsModel appsModel = new AppsModel();
                    appsModel.setName(applicationInfo.loadLabel(packageManager) + "");
                    appsModel.setPackage_name(applicationInfo.packageName);
                    // Default limit of 1800000 ms, that is 30 minutes.
                    appsModel.setMaxLimitDuration(1800000);
                    appsModel.setSelected(false);
                    appsModel.setDuration(0);
                    listData.add(appsModel);
                    // Apps already selected for tracking are kept in listData but never
                    // recommended. With no saved selection, every app is checked against the
                    // array.
                    if ((selectItem != null && selectItem.size() > 0)) {
                        if (!selectItem.containsKey(appsModel.getPackage_name()))
                            AddConditionalData(appsModel, launc_app);
                    } else {
                        AddConditionalData(appsModel, launc_app);
                    }
                }
                try {
                    // Saved so the next setList read finds a list and skips this scan. Recommended
                    // models are saved with their selected flag already set, because they are the
                    // same objects.
                    NotificationSerializationUtil.SavingSerializedObject(getActivity(), "AllAppsKey", listData);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            } else {
                // Stored-list branch: same filter, without rescanning or saving.
                for (int i = 0; i < listData.size(); i++) {
                    AppsModel appsModel = listData.get(i);
                    if ((selectItem != null && selectItem.size() > 0)) {
                        if (!selectItem.containsKey(appsModel.getPackage_name()))
                            AddConditionalData(appsModel, launc_app);
                    } else {
                        AddConditionalData(appsModel, launc_app);
                    }
                }
            }
            // Kept for sendBackMillis, which updates limits by package name.
            RecommendedAppFragment.this.list = listData;
            // Plain String.compareTo is case-sensitive, so "WhatsApp" sorts before "facebook".
            Collections.sort(dataFillerList, new Comparator<AppsModel>() {
                @Override
                public int compare(AppsModel lhs, AppsModel rhs) {
                    return lhs.getName().compareTo(rhs.getName());
                }
            });
            return null;
        }

    }

    /**
     * Compares the package name, ignoring case, against each array entry. On the first match it
     * marks the model selected and appends it, unless the list already contains it. Because the
     * model object is shared with the full list, the selected flag changes there too.
     */
    private void AddConditionalData(AppsModel appsModel, String[] launc_app) {
        for (int i = 0; i < launc_app.length; i++) {
            if (appsModel.getPackage_name().equalsIgnoreCase(launc_app[i])) {
                if (!dataFillerList.contains(appsModel)) {
                    appsModel.setSelected(true);
                    dataFillerList.add(appsModel);
                    break;
                }
            }
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_menu, menu);
        final SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to SearchView. Filtering already happens
                // on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                SearchList(newText);
                return true;
            }

        });
        action_select = menu.findItem(R.id.action_select);
        action_select.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Applies the opposite of the current checked state to every shown app.
                // setSelectView then recomputes the state from the list.
                SetSelectToAll(!action_select.isChecked());
                setSelectView();
                return true;
            }
        });
        // Sets the toggle's first state; it is hidden while the list is still empty.
        setSelectView();
    }

    /**
     * Checked only when every shown app is selected: with 5 apps, 5 selected shows ic_checkbox and
     * 4 shows ic_uncheckbox. If the menu hasn't been created yet, action_select is null, and the
     * exception below is caught and logged.
     */
    public void setSelectView() {
        if (!(dataFillerList != null && dataFillerList.size() != 0)) {
            if (action_select != null)
                action_select.setVisible(false);
            return;
        }
        try {
            action_select.setVisible(true);
            if (getSelectedItem() == dataFillerList.size()) {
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
     * Counts the selected flags over the whole of dataFillerList, not over the current search
     * results.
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
     * Changes the models themselves, then asks the adapter to redraw.
     */
    public void SetSelectToAll(boolean select) {
        if (dataFillerList != null) {
            for (int i = 0; i < dataFillerList.size(); i++) {
                dataFillerList.get(i).setSelected(select);
            }
        }
        listadaptor.notifyDataSetChanged();
    }

    /**
     * Case-insensitive prefix match on app names: "fa" keeps "Facebook" but not "Snapchat", and
     * names shorter than the query are skipped. An empty query restores the full list.
     */
    private void SearchList(String text) {
        int textlength = text.length();
        List<AppsModel> searchingList = new ArrayList<AppsModel>();
        for (int i = 0; i < dataFillerList.size(); i++) {
            String appname = dataFillerList.get(i).getName();
            if (textlength <= appname.length())
                if (text.equalsIgnoreCase((String) appname.subSequence(0, textlength))) {
                    searchingList.add(dataFillerList.get(i));
                }
        }
        if (text.length() == 0) {
            searchingList = new ArrayList<AppsModel>();
            searchingList.addAll(dataFillerList);
        }
        try {
            // Only the adapter's data is swapped; dataFillerList stays whole. An exception, for
            // example before the adapter exists, is caught and logged.
            listadaptor.changeArrayData(searchingList);
            listadaptor.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the limit on the first app in the full list with that package name. The list is saved
     * only when a match was found. The shown model is the same object, so its limit changes too.
     */
    @Override
    public void sendBackMillis(long timeInMilliseconds, int position, String packageName) {
        boolean isUpdated = false;
        for (AppsModel appsModel : list) {
            if (packageName.equals(appsModel.getPackage_name())) {
                appsModel.setMaxLimitDuration(timeInMilliseconds);
                isUpdated = true;
                break;
            }
        }
        if (isUpdated) {
            try {
                NotificationSerializationUtil.SavingSerializedObject(getActivity(), "AllAppsKey", list);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
        // Clears any filter so the adapter shows every recommended app again after the menu goes
        // away.
        SearchList("");
    }
}
