/*
 * Binds the goal screen's list of tracked apps to RecyclerView rows, showing each app's icon,
 * today's usage and its maximum allowed time, and colouring each row by how much of that limit has
 * been used. The hosting SetGoalClass supplies the list and handles deletion. The edit button
 * opens MaxtimeEditorDialogFragment and passes this adapter to it as a ConstantInterface. A new
 * limit arriving through sendBackMillis updates the item, writes usage and limit through
 * DBAdapter, goes on to the interface given at construction and redraws every row.
 */
package com.dalsafen.social_fever.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsafen.social_fever.AppFragments.MaxtimeEditorDialogFragment;
import com.dalsafen.social_fever.Constant.ConstantInterface;
import com.dalsafen.social_fever.Constant.EnumClass;
import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.DataBase.DBAdapter;
import com.dalsafen.social_fever.R;
import com.dalsafen.social_fever.SetGoalClass;
import com.dalsafen.social_fever.SetGoalClass.AdpterDataPlotter;
import com.dalsafen.usage.ui.DetailActivity;

import java.util.List;

public class SelectedAppAdpter extends
		RecyclerView.Adapter<SelectedAppAdpter.MyViewHolder>
		implements ConstantInterface {
	List<AdpterDataPlotter> appsListAdaptor;
	private final SetGoalClass context;
	private RecyclerView recycler_view;
	private String isFromAppExceed_str;
	ConstantInterface interfaceObj;

	public SelectedAppAdpter(final SetGoalClass context,
			List<AdpterDataPlotter> appsListAdaptor,
			ConstantInterface interfaceObj) {
		this.context = context;
		this.appsListAdaptor = appsListAdaptor;
		this.interfaceObj = interfaceObj;
		this.isFromAppExceed_str = "";
	}

	public SelectedAppAdpter(final SetGoalClass context,
			List<AdpterDataPlotter> appsListAdaptor,
			ConstantInterface interfaceObj, String isFromAppAdapter_str,
			String packageName) {
		this.context = context;
		this.appsListAdaptor = appsListAdaptor;
		this.interfaceObj = interfaceObj;
		this.isFromAppExceed_str = isFromAppAdapter_str;

		// Open the usage detail screen for the requested package, if it is in the list
		for (AdpterDataPlotter adpterDataPlotter : appsListAdaptor) {
			if (adpterDataPlotter.getPkgName().equals(packageName)) {
				Intent intent = new Intent(context, DetailActivity.class);
				intent.putExtra("package_name",
						adpterDataPlotter.getPkgName());
				intent.putExtra("day", 0);
				intent.putExtra(DetailActivity.App_Time,
						adpterDataPlotter.getDuration());
				context.startActivity(intent);
				// Stops at the first match, so at most one detail screen is started even if the
				// package appears more than once in the list.
				break;
			}
		}
	}

	/**
	 * Receives a new limit in milliseconds for the item at position. The pkg_name argument is not
	 * used; the package name stored on the item is what gets saved and forwarded.
	 */
	@Override
	public void sendBackMillis(long millis, int position, String pkg_name) {
		AdpterDataPlotter adpterDataPlotter = appsListAdaptor.get(position);
		adpterDataPlotter.setLongMaxAllowtime(millis);
		// The database is opened for this single update and closed again right after, and the
		// row's current duration is written along with the new limit.
		DBAdapter m_dbAdapter = new DBAdapter(context);
		m_dbAdapter.open();
		m_dbAdapter.updateTracking_appsQuary(adpterDataPlotter.getPkgName(),
				adpterDataPlotter.getLongDuration(),
				adpterDataPlotter.getLongMaxAllowtime());
		m_dbAdapter.close();

		// The host's callback gets the package name taken from the list item, and the full redraw
		// afterwards recomputes this row's label and colour from the new limit.
		interfaceObj.sendBackMillis(millis, position,
				adpterDataPlotter.getPkgName());
		notifyDataSetChanged();

	}

	@Override
	public SelectedAppAdpter.MyViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.selected_app_item_new, parent, false);
		// Fonts are applied once when a row is inflated, so recycled holders keep them without
		// redoing it on every bind.
		GlobalClass.overrideFonts(context, itemView,
				EnumClass.FontTypeID.NORMALAPP.getCategoryCode());

		return new SelectedAppAdpter.MyViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, final int position) {

		// The item is read from whatever list the adapter holds at bind time, so a list swapped in
		// by changeArrayData shows up on the next bind.
		final AdpterDataPlotter NowObj = appsListAdaptor.get(position);

		holder.appName.setText(NowObj.getAppName());
		// The view named packageName is used for the today's-usage text, not for the package.
		holder.packageName.setText(context.getResources().getString(
				R.string.today_usage)
				+ " "
				+ GlobalClass.ReplaceColonWithTimeStringWithday(NowObj
						.getDuration()));

		// The limit is kept in milliseconds and divided down to seconds for formatting, e.g.
		// 5400000 becomes 5400.
		holder.maxtime.setText("Max Limit: "
				+ GlobalClass
						.getDurationBreakdownFromSeconds(NowObj.getLongMaxAllowtime() / 1000));

		holder.app_timing.setText(GlobalClass.ReplaceColonWithTimeStringWithday(NowObj
				.getDuration()));

		// A failure to set the icon is only logged, and the rest of the row is still bound.
		try {
			holder.iconview.setImageDrawable(NowObj.getIcon());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Percentage of the allowed time already used; stays 0 if no limit is set
		double per = 0;
		try {
			// Example: 45 minutes used of a 60 minute limit gives 45 * 100 / 60 = 75, which
			// selects the orange branch; any exception here leaves per at 0 and so the green
			// styling.
			per = NowObj.getLongDuration() * 100 / NowObj.getLongMaxAllowtime();
		} catch (Exception e2) {
		}

		// Each band sets the same four properties, so a recycled row never keeps the colours of
		// the app it showed before: 90 and above is red, 70 up to 90 orange, 50 up to 70 yellow,
		// below 50 green.
		if (per >= 90) {
			holder.leftcolor_layout.setBackgroundColor(context.getResources()
					.getColor(R.color.cardview_red));
			holder.app_timing.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.twoside_corner_bg_red));
			holder.app_timing.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.time_grey, 0, 0, 0);
			holder.packageName.setTextColor(context.getResources().getColor(R.color.cardview_red));
		} else if (per >= 70 && per < 90) {
			holder.leftcolor_layout.setBackgroundColor(context.getResources()
					.getColor(R.color.cardview_orange));
			holder.app_timing.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.twoside_corner_bg_orange));
			holder.app_timing.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.time_grey, 0, 0, 0);
			holder.packageName.setTextColor(context.getResources().getColor(R.color.cardview_orange));
		} else if (per >= 50 && per < 70) {
			holder.leftcolor_layout.setBackgroundColor(context.getResources()
					.getColor(R.color.meter_indicator_yello));
			holder.app_timing.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.twoside_corner_bg_yello));
			holder.app_timing.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.time_grey, 0, 0, 0);
			holder.packageName.setTextColor(context.getResources().getColor(R.color.meter_indicator_yello));
		} else if (per < 50) {
			holder.leftcolor_layout.setBackgroundColor(context.getResources()
					.getColor(R.color.cardview_green));
			holder.app_timing.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.twoside_corner_bg_green));
			holder.app_timing.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.time_grey, 0, 0, 0);
			holder.packageName.setTextColor(context.getResources().getColor(R.color.cardview_green));
		}
		int screenSize = GlobalClass.getScreenSize(context);
		// All four paddings are scaled by the screen-size factor from GlobalClass, e.g. a factor
		// of 2 gives 16 pixels on each side.
		holder.app_timing.setPadding((8 * screenSize), (8 * screenSize),
				(8 * screenSize), (8 * screenSize));

		// The listener captures this bind's item and position, which tell the editor which list
		// entry it is changing.
		holder.edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GlobalClass
						.System_out_println("selectAppAdpter list edit click  on position =  "
								+ position
								+ " AppName = "
								+ NowObj.getAppName());
				openEditBoxMaximumTime(NowObj, position);
			}
		});

		holder.toclickformore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		holder.delete_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The confirmation cannot be cancelled by tapping outside. Only Ok hands the item
				// to the host's Delete_Item_FromList, which does the actual removal.
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
						context);
				dialogBuilder.setCancelable(false);
				dialogBuilder
						.setMessage(context.getResources().getString(
								R.string.sure_delete));
				dialogBuilder.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {
								context.Delete_Item_FromList(NowObj);
							}
						});
				dialogBuilder.setNegativeButton(context.getResources()
						.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {
								dialog.dismiss();
							}
						});

				AlertDialog alerDeleteDialog = dialogBuilder.create();
				alerDeleteDialog.show();
			}
		});

	}

	private void openHistoryDialog(
			SetGoalClass.AdpterDataPlotter adpterDataPlotter) {
	}

	/**
	 * Shows the limit editor for this item and passes the position and this adapter along.
	 * Cancelling by touching outside the dialog is turned off right after it is shown.
	 */
	private void openEditBoxMaximumTime(AdpterDataPlotter NowObj, int position) {

		FragmentManager fm = context
				.getSupportFragmentManager();

		MaxtimeEditorDialogFragment maxtimeEditorDialogFragment = MaxtimeEditorDialogFragment
				.newInstance(NowObj, position, this, true);

		maxtimeEditorDialogFragment.show(fm, "MaxtimeEditorDialogFragment");
		maxtimeEditorDialogFragment.setCancelable(false);
	}

	/**
	 * Only swaps the list reference. The RecyclerView is not notified here, so rows change only
	 * after a notify call or a later rebind.
	 */
	public void changeArrayData(
			List<AdpterDataPlotter> appsListAdaptor) {
		this.appsListAdaptor = appsListAdaptor;
	}

	@Override
	public int getItemCount() {
		return appsListAdaptor.size();
	}

	/**
	 * Looks up the row's views once at creation, so binding only has to set their content.
	 */
	public class MyViewHolder extends RecyclerView.ViewHolder {

		TextView appName, packageName, app_timing, maxtime, edit,
				delete_icon;
		ImageView iconview;
		RelativeLayout toclickformore;
		LinearLayout leftcolor_layout;

		public MyViewHolder(View view) {
			super(view);
			toclickformore = view
					.findViewById(R.id.toclickformore);

			appName = view.findViewById(R.id.app_name);
			app_timing = view.findViewById(R.id.app_timing);
			packageName = view.findViewById(R.id.app_paackage);
			maxtime = view.findViewById(R.id.maxtime);
			edit = view.findViewById(R.id.edit);
			leftcolor_layout = view
					.findViewById(R.id.leftcolor_layout);
			iconview = view.findViewById(R.id.app_icon);
			delete_icon = view.findViewById(R.id.delete_icon);

		}
	}
}
