/*
 * Backs the app ListView. DisplayAppTask supplies AppInfo records through AddAppInfo or
 * setAppsList, and getView inflates the given row layout, reusing convertView when one is offered.
 * The name and the score take the colour of the app's order bucket, and any order outside the
 * three risk buckets gets the disabled colour. A malware line appears only for apps flagged as
 * malware.
 */
package org.brasalin.sprotect;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the app list: icon, name and risk score coloured by the app's order, and the malware's
 * name for a malware app. The list arrives already sorted by DisplayAppTask.sortAppListNew.
 */
public class ApplicationAdapter extends BaseAdapter {
	private final Activity activity;
	private final int layoutId;
	/**
	 * Never null: it starts empty, and setAppsList always replaces it with a fresh list.
	 */
	private List<AppInfo> appsList = new ArrayList<AppInfo>();

	public ApplicationAdapter(Activity activity, int layoutId, boolean isRiskSort) {
		this.activity = activity;
		this.layoutId = layoutId;
	}

	public void AddAppInfo(AppInfo appInfo) {
		appsList.add(appInfo);
	}

	/**
	 * Returns the live list, not a copy, so changes made through it alter what getCount and
	 * getView report.
	 */
	public List<AppInfo> getAppsList() {
		return appsList;
	}

	/**
	 * Keeps a copy, so the list shown does not change while the task goes on adding to its own.
	 */
	public void setAppsList(List<AppInfo> list) {
		appsList = new ArrayList<AppInfo>(list);
	}

	@Override
	public int getCount() {
		return appsList.size();
	}

	@Override
	public AppInfo getItem(int position) {
		return appsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids are only stable while the list keeps its order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = activity.getLayoutInflater().inflate(layoutId, parent, false);
		}
		AppInfo appInfo = appsList.get(position);
		ImageView icon = view.findViewById(R.id.app_icon);
		TextView name = view.findViewById(R.id.app_name);
		TextView score = view.findViewById(R.id.app_score);
		TextView malware = view.findViewById(R.id.app_malware);
		// A package removed since the scan has no icon left, and the row then shows none instead
		// of failing.
		try {
			icon.setImageDrawable(activity.getPackageManager().getApplicationIcon(appInfo.packageName));
		} catch (PackageManager.NameNotFoundException e) {
			icon.setImageDrawable(null);
		}
		name.setText(appInfo.appName);
		// Uses the same "#.##" format as the detail extras, e.g. 0.6 shows as "Risk score: 0.6".
		score.setText(activity.getString(R.string.risk_score) + ": " + new DecimalFormat("#.##").format(appInfo.riskScore));
		int color;
		// Risk colours follow order, not riskScore, so a disabled app shows the disabled colour
		// whatever its score.
		if (appInfo.order == Constants.APPLICATION_HIGH_RISK_ORDER)
			color = R.color.risk;
		else if (appInfo.order == Constants.APPLICATION_MEDIUM_RISK_ORDER)
			color = R.color.moderate;
		else if (appInfo.order == Constants.APPLICATION_LOW_RISK_ORDER)
			color = R.color.normal;
		else
			color = R.color.disable;
		name.setTextColor(ContextCompat.getColor(activity, color));
		score.setTextColor(ContextCompat.getColor(activity, color));
		// Visibility is set in both branches because a recycled row may still carry the malware
		// line of an earlier app.
		if (appInfo.isMalware()) {
			malware.setVisibility(View.VISIBLE);
			malware.setText(activity.getString(R.string.device_virus_report) + ": " + appInfo.nameMalware);
			malware.setTextColor(ContextCompat.getColor(activity, R.color.risk));
		} else {
			malware.setVisibility(View.GONE);
		}
		return view;
	}
}
