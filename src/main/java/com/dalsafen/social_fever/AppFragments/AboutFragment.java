package com.dalsafen.social_fever.AppFragments;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalsafen.social_fever.Constant.EnumClass;
import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.R;

import java.util.Calendar;

public class AboutFragment extends Fragment {

    ImageView applogo;
    TextView app_name, version;

    public AboutFragment() {
    }

    /**
     * Builds a fresh fragment with no arguments, so it carries no state between uses.
     */
    public static AboutFragment getInstance() {
        return new AboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_view, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fonts are applied to the whole inflated tree before the texts are set.
        GlobalClass.overrideFonts(getActivity(), view, EnumClass.FontTypeID.NORMALAPP.getCategoryCode());
        findView(view);
    }

    private void findView(View view) {
        applogo = view.findViewById(R.id.applogo);
        app_name = view.findViewById(R.id.app_name);
        version = view.findViewById(R.id.version);
        String Appversion = getAppVersion(getActivity());
        // The label resource, " : " and the versionName are joined, so versionName 1.4 gives
        // "<label> : 1.4".
        version.setText(getResources().getString(R.string.version) + " : " + Appversion);
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        final TextView CopyRight_Txt = view
                .findViewById(R.id.copyright);
        CopyRight_Txt.setText(getString(R.string.aboutbottom) + " " + currentYear + " " + getString(R.string.aboutbottom1));
    }

    /**
     * Looks up this app's own package with no extra flags and returns its versionName. It is
     * static so other screens can call it with any Context.
     */
    public static String getAppVersion(Context context) {
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = pInfo.versionName;
        return version;
    }
}
