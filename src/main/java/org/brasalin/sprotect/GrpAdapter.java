/*
 * Binds GrpInfo rows to the list_grp_row layout, showing each group's name, on/off state,
 * permission count, description and icon. The static sortGrpList orders such a list by name before
 * it is handed to the adapter, and the adapter then reads rows straight from the same list object
 * it was given.
 */
package org.brasalin.sprotect;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GrpAdapter extends ArrayAdapter<GrpInfo> {
	/**
	 * The same list that was passed to the ArrayAdapter constructor.
	 */
	private List<GrpInfo> grpList = null;
	private Context context;

	public GrpAdapter(Context context, int textViewResourceId, List<GrpInfo> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.grpList = objects;
	}

	/**
	 * Sorts the group list by name.
	 * @param grpslist: grpslist to sort
	 */
	public static void sortGrpList(List<GrpInfo> grpslist){
		// Sorts ascending by String.compareTo, so the order is case-sensitive and upper-case names
		// come before lower-case ones.
		if (grpslist.size() > 0) {
			Collections.sort(grpslist, new Comparator<GrpInfo>() {
				@Override
				public int compare(final GrpInfo object1, final GrpInfo object2) {
					return object1.Name.compareTo(object2.Name);
				}
			});
		}
	}

	public int getCount() {
		// A null list shows as zero rows instead of throwing.
		return this.grpList != null ? this.grpList.size() : 0;
	}

	public GrpInfo getItem(int position) {
		return this.grpList != null ? this.grpList.get(position) : null;
	}

	public long getItemId(int position) {
		// The row position doubles as its id.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Reuses a recycled row view when one is given and inflates the layout only otherwise,
		// without attaching it to the parent.
		if (view == null) {
			view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_grp_row, null);
		}
		GrpInfo grponview = this.grpList.get(position);
		if (grponview != null) {
			TextView txtGrpName = view.findViewById(R.id.txtGrpName);
			TextView strgrpstate = view.findViewById(R.id.txtGrpState);
			TextView txtPersNum = view.findViewById(R.id.grp_pers_num);
			TextView grp_description = view.findViewById(R.id.grp_description);
			ImageView grp_icon = view.findViewById(R.id.grp_icon);
			txtGrpName.setText(grponview.Name);
			// An on group gets a moderate-coloured name and a normal-coloured ON label; an off
			// group is grey throughout.
			if (grponview.isEnable()) {
				txtGrpName.setTextColor(ContextCompat.getColor(getContext(), R.color.moderate));
				strgrpstate.setText(getContext().getString(R.string.ON));
				strgrpstate.setTextColor(ContextCompat.getColor(getContext(), R.color.normal));
			} else {
				txtGrpName.setTextColor(Color.GRAY);
				strgrpstate.setText(getContext().getString(R.string.OFF));
				strgrpstate.setTextColor(Color.GRAY);
			}
			txtPersNum.setText(getContext().getString(R.string.num_of_pers) + ": " + grponview.grp_pers.size());
			// A null description still shows the label, with nothing after the colon.
			if (grponview.grp_description == null) {
				grp_description.setText(getContext().getString(R.string.description_of_group) + ": ");
			} else {
				grp_description.setText(getContext().getString(R.string.description_of_group) + ": " + grponview.grp_description);
			}
			grp_icon.setImageDrawable(grponview.grp_icon);
		}
		return view;
	}
}
