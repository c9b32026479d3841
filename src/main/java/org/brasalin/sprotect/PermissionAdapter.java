/*
 * Adapts a list of PerInfo into rows that show the permission name and an ON/OFF state. In the
 * constructor it sorts the caller's list in place, ascending by getOrder. Each row's name colour
 * follows the permission's protection kind, and disabled permissions are shown grey.
 */
package org.brasalin.sprotect;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PermissionAdapter extends ArrayAdapter<PerInfo> {
    private List<PerInfo> perList = null;
    private Context context;
    private PackageManager packageManager;

    public PermissionAdapter(Context context, int textViewResourceId, List<PerInfo> perslist) {
        super(context, textViewResourceId, perslist);
        this.context = context;
        // perList is the caller's own list, so the in-place sort below also reorders it for the
        // caller.
        this.perList = perslist;
        sortAppList(perslist);
        this.packageManager = context.getPackageManager();
    }

    public void sortAppList(List<PerInfo> perslist) {
        if (perslist.size() > 0) {
            // Sorts ascending by getOrder, compared as doubles. Collections.sort is stable, so
            // entries with equal order keep their incoming order. An empty list is left untouched.
            Collections.sort(this.perList, new Comparator<PerInfo>() {
                public int compare(final PerInfo object1, final PerInfo object2) {
                    return Double.compare(object1.getOrder(), object2.getOrder());
                }
            });
        }
    }

    public int getCount() {
        return this.perList != null ? this.perList.size() : 0;
    }

    public PerInfo getItem(int position) {
        return this.perList != null ? this.perList.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses rowView when the ListView passes one back and inflates a new row only otherwise.
     */
    public View getView(int position, View rowView, ViewGroup parent) {
        if (rowView == null) {
            rowView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_per_row, null);
        }
        PerInfo per = this.perList.get(position);
        if (per != null) {
            TextView namePermission = rowView.findViewById(R.id.txtPerName);
            TextView statePermission = rowView.findViewById(R.id.txtPerState);
            namePermission.setText(per.sName);
            if (per.isEnable()) {
                statePermission.setText(getContext().getString(R.string.ON));
                statePermission.setTextColor(ContextCompat.getColor(getContext(), R.color.normal));
                // Signature is tested first, so a permission that also reports dangerous still
                // gets the risk colour. Kinds matching none of the checks are grey.
                if (per.isSignature()) {
                    namePermission.setTextColor(ContextCompat.getColor(getContext(), R.color.risk));
                } else if (per.isDangerous() || per.isUnknown()) {
                    namePermission.setTextColor(ContextCompat.getColor(getContext(), R.color.moderate));
                } else if (per.isNormal()) {
                    namePermission.setTextColor(ContextCompat.getColor(getContext(), R.color.normal));
                } else {
                    namePermission.setTextColor(Color.GRAY);
                }
            } else {
                namePermission.setTextColor(Color.GRAY);
                statePermission.setText(getContext().getString(R.string.OFF));
                statePermission.setTextColor(Color.GRAY);
            }
        }
        return rowView;
    }
}
