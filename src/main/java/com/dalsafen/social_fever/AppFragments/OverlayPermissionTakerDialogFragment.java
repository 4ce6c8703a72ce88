package com.dalsafen.social_fever.AppFragments;

import static android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dalsafen.social_fever.Constant.EnumClass;
import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.ProfileProgressPkg.ProfileProgressClass;
import com.dalsafen.social_fever.R;

/**
 * Asks the user to grant draw-over-other-apps permission. The fields below are set only by the
 * factory methods, not kept in the arguments Bundle; the buttons work with the target fragment,
 * which the system restores with the dialog.
 */
public class OverlayPermissionTakerDialogFragment extends DialogFragment {

    Button cancel_action, permissiontaker;

    Activity context;

    public SettingsFragment sFrag;
    public ProfileProgressClass PFrag;


    public static OverlayPermissionTakerDialogFragment newInstance(Activity context, SettingsFragment sFrag) {
        OverlayPermissionTakerDialogFragment permissonfrag = new OverlayPermissionTakerDialogFragment();
        permissonfrag.context = context;
        permissonfrag.sFrag = sFrag;
        return permissonfrag;
    }
    public static OverlayPermissionTakerDialogFragment newInstance(Activity context, ProfileProgressClass PFrag) {
        OverlayPermissionTakerDialogFragment permissonfrag = new OverlayPermissionTakerDialogFragment();
        permissonfrag.context = context;
        permissonfrag.PFrag = PFrag;
        return permissonfrag;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Window features must be requested before the dialog gets its content.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.overlay_permission_taker_view, container);

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A transparent window background lets only the layout's own shape show.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        GlobalClass.overrideFonts(getActivity(), view, EnumClass.FontTypeID.NORMALAPP.getCategoryCode());
        FindView(view);
    }

    private void FindView(View v) {

        cancel_action = v.findViewById(R.id.cancel_action);
        permissiontaker = v.findViewById(R.id.permissiontaker);


        cancel_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Reports a cancel to the target fragment, so the caller must have set one with a
                // request code.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, intent);
                getDialog().dismiss();
            }
        });

        permissiontaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system overlay settings from the host fragment, so request code 2002
                // comes back to it. RESULT_OK is sent to the target as soon as the screen opens,
                // before the user decides.
                getTargetFragment().startActivityForResult(new Intent(ACTION_MANAGE_OVERLAY_PERMISSION), 2002);
                Intent intent = new Intent();
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                getDialog().dismiss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null)
            return;
        Window w = getDialog().getWindow();
        Display display = w.getWindowManager().getDefaultDisplay();
        // Width is the display width less twice the screen-size padding, e.g. 1080 - 2 * 40 =
        // 1000.
        int padding = GlobalClass.getScreenSize(getActivity()) * 2;
        w.setLayout(display.getWidth() - padding, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
