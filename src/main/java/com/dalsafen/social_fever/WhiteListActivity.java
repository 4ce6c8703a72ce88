/*
 * Hosts a two-tab pager: the whitelist tab and the full contacts tab, each reloaded through
 * ReFresh when its page is selected. On creation it reads the saved entries and picks one by the
 * "position" extra. If DataController's shared addedContactList is empty, it is filled from that
 * entry's contacts. The toolbar search filters DataController.contactList by word prefix and
 * pushes the results into the contacts fragment's adapter. The fragments hide or show the search
 * and refresh items through showOverflowMenu.
 */
package com.dalsafen.social_fever;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dalsafen.social_fever.AppFragments.AddedContactsFragment;
import com.dalsafen.social_fever.AppFragments.NewContactFragment;
import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.model.ContactModel;
import com.dalsafen.social_fever.model.QualityTimeModel;
import com.dalsafen.social_fever.utils.DataController;
import com.dalsafen.social_fever.utils.MyExceptionHandler;
import com.dalsafen.social_fever.utils.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class WhiteListActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Stays an empty model unless initialize picks a saved entry.
     */
    private QualityTimeModel qualityTimeModel=new QualityTimeModel();
    private Toolbar toolbar;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private AddedContactsFragment addedContactsFragment;
    NewContactFragment newContactFragment;
    int position;
    private ArrayList<ContactModel> searchResultList;
    public SearchView searchView;
    public TextView selected;
    private ArrayList<QualityTimeModel> qualityTimeModelArrayList;

    /**
     * Index of the contacts tab, which matches the order of the addFragment calls.
     */
    private final int newContactPage = 1;
    /**
     * Read by onCreateOptionsMenu; changed only through showOverflowMenu.
     */
    private boolean isShown = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.whitelist_activity_layout);
        setupToolbar();
        // Installs a process-wide handler for uncaught exceptions, given this activity and the
        // SplashScreen class; it applies to every thread that has no handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this, SplashScreen.class));
        initialize();
    }

    private void setupToolbar() {
        toolbar=findViewById(R.id.toolbar);
        toolbar.setTitle("WhiteList Contacts");
        setSupportActionBar(toolbar);
        // The Up arrow reaches onOptionsItemSelected, which collapses an open search or otherwise
        // closes the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        GlobalClass.overrideFontsHomeTitle(this, toolbar);
    }

    private void initialize() {
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
        newContactFragment=new NewContactFragment();
        // Both fragments are created here before the pager, and the whitelist fragment is handed
        // the contacts fragment for its adapter.
        addedContactsFragment=new AddedContactsFragment(newContactFragment);
        qualityTimeModelArrayList= Utils.readJSON(getResources().getString(R.string.app_name),WhiteListActivity.this);
        // getExtras() is used without a check, so the intent must carry extras; -1 means no entry
        // was picked.
        position=getIntent().getExtras().getInt("position",-1);
        if (position!=-1)
        {
            qualityTimeModel=qualityTimeModelArrayList.get(position);
        }
        setupViewPager(viewPager);
    }

    private void setupViewPager(ViewPager viewPager) {
        try {
            // With only two pages, a limit of 1 keeps the page that is not shown alive.
            viewPager.setOffscreenPageLimit(1);
            ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(addedContactsFragment, "WhiteList Contacts");
            adapter.addFragment(newContactFragment, "Contacts");
            viewPager.setAdapter(adapter);
            onViewPagerPageChanged();
                // The seeding happens only when the shared list is empty, so a list already filled
                // earlier is kept. The shared field is set to the list returned by
                // getContactList().
                if (DataController.getInstance().addedContactList.size() == 0) {
                    if (qualityTimeModel.getContactList()!=null && qualityTimeModel.getContactList().size()>0)
                    {
                        DataController.getInstance().addedContactList = qualityTimeModel.getContactList();
                    }
                }
            viewPager.setCurrentItem(0);
            tabLayout.setupWithViewPager(viewPager);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onViewPagerPageChanged() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page 1 reloads the contacts fragment; any other page reloads the whitelist
                // fragment.
                if (position == newContactPage) {
                    newContactFragment.ReFresh();
                } else {
                    addedContactsFragment.ReFresh();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Keeps fragments and titles in two parallel lists, so index i holds both the page and its tab
     * title. getItem returns the instances added here rather than building new ones. addFragment
     * must be called before the adapter is set on the pager.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Any view that registers this activity as its click listener triggers a contacts reload.
     */
    @Override
    public void onClick(View v) {
        RefreshCOntent();
    }


    private void RefreshCOntent() {
        newContactFragment.refreshContactlist();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.whitelist_search, menu);
        // Both items follow isShown, which is rebuilt every time showOverflowMenu invalidates the
        // menu.
        menu.findItem(R.id.action_search).setVisible(isShown);
        menu.findItem(R.id.item_refresh).setVisible(isShown);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        AutoCompleteTextView searchTextView = searchView.findViewById(R.id.search_src_text);
        try {
            // Uses reflection to set TextView's private cursor drawable on the search field. Any
            // failure is printed, and the default cursor stays.
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchTextView, R.drawable.text_cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling; filtering is
                // done on each text change instead.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                SearchList(query);
                Log.e("Value Change", "Value Changes");
                return true;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                return false;
            }
        });
        return true;
    }

    /**
     * invalidateOptionsMenu makes onCreateOptionsMenu run again with the new flag.
     */
    public void showOverflowMenu(boolean showMenu) {
        isShown = showMenu;
        invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Any item other than refresh first collapses an open search. Otherwise it cancels the
        // contacts fragment's task and closes the screen, then falls through to super.
        if (id == R.id.item_refresh)
        {
            RefreshCOntent();
            return true;
        }
        else if(!searchView.isIconified()) {
            searchView.setIconified(true);
            searchView.onActionViewCollapsed();
        }
        else
        {
            newContactFragment.cancelAsyncTaskAndCloseCursor();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A contact matches when any space-separated word of its name starts with the query, ignoring
     * case. The break adds each contact at most once. For example, "Ann Lee" with the query "le"
     * matches on "Lee" and is added once.
     */
    private void SearchList(String newText) {
        searchResultList = new ArrayList<>();
        int txtLength = newText.length();
        for (int i = 0; i < DataController.getInstance().contactList.size(); i++) {
            String[] nameArray = DataController.getInstance().contactList.get(i).getContactName().split(" ");
            for (String aNameArray : nameArray) {
                if (txtLength <= aNameArray.length() && aNameArray.toLowerCase().startsWith(newText.toLowerCase())) {
                    searchResultList.add(DataController.getInstance().contactList.get(i));
                    break;
                }
            }
        }
        // For an empty query, the results are replaced by the full contact list. The adapter is
        // then told true, while any other query passes false.
        if (newText.length() == 0) {
            searchResultList.clear();
            searchResultList.addAll(DataController.getInstance().contactList);
        }
        try {
            // With no results, the contacts list is hidden instead of showing an empty adapter.
            if (searchResultList.size() == 0) {
                newContactFragment.hideListView();
            }
            else {
                if (newText.length() == 0) {
                    newContactFragment.showListView();
                    newContactFragment.contactRow_adaptor.setSearchResult(searchResultList, true);
                    newContactFragment.contactRow_adaptor.notifyDataSetChanged();
                } else {
                    newContactFragment.showListView();
                    newContactFragment.contactRow_adaptor.setSearchResult(searchResultList, false);
                    newContactFragment.contactRow_adaptor.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // super runs first, then any running fling is stopped and the contacts fragment's task and
        // cursor are released.
        super.onBackPressed();
        try {
            stopScroll(newContactFragment.contactListView);
            newContactFragment.cancelAsyncTaskAndCloseCursor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reaches AbsListView's private fling runnable by reflection and calls its endFling, so a
     * running fling stops. A null runnable means nothing is flinging, and any reflection failure
     * is ignored.
     */
    private void stopScroll(AbsListView v) {
        try {
            Field field = AbsListView.class.getDeclaredField("mFlingRunnable");
            field.setAccessible(true);
            Object flingRunnable = field.get(v);
            if (flingRunnable != null) {
                Method method = Class.forName("android.widget.AbsListView$FlingRunnable").getDeclaredMethod("endFling");
                method.setAccessible(true);
                method.invoke(flingRunnable);
            }
        } catch (Exception e) {
            // Ignore
        }
    }
}
