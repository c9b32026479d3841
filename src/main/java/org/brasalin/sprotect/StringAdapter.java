/*
 * Renders name/value pairs as list rows. For each position it inflates the row_string layout and
 * fills its two text views from the matching SystemInfoObjects entry. Rows whose name matches one
 * of four section titles are styled as headers. On the root-access row, the value is coloured by
 * whether it equals the "no" string.
 */
package org.brasalin.sprotect;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class StringAdapter extends ArrayAdapter<SystemInfoObjects> {
    Activity context;
    ArrayList<SystemInfoObjects> arrayList;
    int layoutId;
    /**
     * The layout id goes to ArrayAdapter, and getView reads entries from the same list object that
     * is passed here.
     */
    public StringAdapter(Activity context, int layoutId, ArrayList<SystemInfoObjects> arrayList){
        super(context,layoutId,arrayList);
        this.context = context;
        this.arrayList = arrayList;

    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater layoutInflater = context.getLayoutInflater();
        // A fresh row is inflated on every call and convertView is not used. Passing false leaves
        // attaching the row to the list view.
        View view = layoutInflater.inflate(R.layout.row_string, parent, false);
        // For an empty list or a negative position, the inflated row is returned with blank text.
        if (arrayList.size()> 0 && position >=0) {
            SystemInfoObjects sifObject = arrayList.get(position);

            TextView tvName = view.findViewById(R.id.string_name);
            tvName.setText(sifObject.getName());

            TextView tvValue = view.findViewById(R.id.string_value);
            tvValue.setText(sifObject.getValue());
            // This is the default value colour; the root-access branch below overrides it.
            tvValue.setTextColor(ContextCompat.getColor(getContext(),R.color.main_background));


            // section header rows are highlighted

            if (sifObject.getName().equalsIgnoreCase(getContext().getResources().getString(R.string.hardware)) || sifObject.getName().equalsIgnoreCase(getContext().getResources().getString(R.string.system)) || sifObject.getName().equalsIgnoreCase(getContext().getResources().getString(R.string.soc)) ||  sifObject.getName().equalsIgnoreCase(getContext().getResources().getString(R.string.battery))){
                // setHeight takes pixels, so header rows are 40 px tall whatever the screen
                // density.
                tvName.setHeight(40);
                tvName.setTextColor(Color.RED);
                tvName.setTypeface(null,Typeface.BOLD);

            }

            if (sifObject.getName().equalsIgnoreCase(getContext().getResources().getString(R.string.root_access))){
                // The match ignores case. Any value other than the "no" string, not just a "yes",
                // is shown in the risk colour.
                if (sifObject.getValue().equalsIgnoreCase(getContext().getResources().getString(R.string.root_access_no))){
                    tvValue.setTextColor(ContextCompat.getColor(getContext(),R.color.normal));
                }
                else{
                    tvValue.setTextColor(ContextCompat.getColor(getContext(),R.color.risk));
                }


                tvValue.setTypeface(null, Typeface.BOLD);
            }
        }
        return view;
    }
}
