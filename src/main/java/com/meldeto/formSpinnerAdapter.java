/*
 * getView reuses a recycled row or inflates form_spinner_item, writes the entry's value and sets
 * the typeface and picture visibility on every call, since a recycled row keeps the state of the
 * entry it showed before. selID is matched against the position, so it is a list index, not an
 * element id, and the public field can be changed before a notify. An item's id is its position.
 */
package com.meldeto;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.PTComboElement;
import com.paptap.R;
import com.squareup.picasso.Picasso;

import devTools.appHelpers;

import java.util.ArrayList;

/**
 * The entries of a form's spinner (PTComboElement), the chosen one (selID) in bold; with pictures,
 * each entry's picture (its extra data) beside its text.
 */
public class formSpinnerAdapter extends BaseAdapter {
    public int selID;
    private Activity activity;
    private ArrayList<PTComboElement> items;
    private boolean withPictures;

    public formSpinnerAdapter(Activity activity, ArrayList<PTComboElement> items, int selID) {
        // Without pictures, every row's picture is hidden.
        this(activity, items, selID, false);
    }

    public formSpinnerAdapter(Activity activity, ArrayList<PTComboElement> items, int selID, boolean withPictures) {
        this.activity = activity;
        this.items = items;
        this.selID = selID;
        this.withPictures = withPictures;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.form_spinner_item, parent, false);
        TextView text = row.findViewById(R.id.itemText);
        text.setText(items.get(position).getValue());
        // With selID 2 the third entry is bold; a selID outside the list leaves every entry
        // normal.
        text.setTypeface(null, position == selID ? Typeface.BOLD : Typeface.NORMAL);
        ImageView picture = row.findViewById(R.id.itemImage);
        boolean shown = withPictures && !appHelpers.isNullOrEmpty(items.get(position).getExtraData());
        // Set in both cases because a recycled row may still show an earlier entry's picture.
        picture.setVisibility(shown ? View.VISIBLE : View.GONE);
        // The extra data is used as the picture's URL as it stands.
        if (shown) Picasso.with(activity).load(items.get(position).getExtraData()).into(picture);
        return row;
    }
}
