package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.biz.dataManagement.CategoryObject;
import com.paptap.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

/**
 * Adapter listing categories, each with a switch showing whether it is connected to the product.
 * Toggling edits the CategoryObject in place, inside the public categoryList.
 */
@SuppressLint({"ParserError", "ParserError"})
public class ProductCategoryAdapter extends RecyclerView.Adapter<ProductCategoryAdapter.MyHolder> {
    public ArrayList<CategoryObject> categoryList = new ArrayList<>();
    private Activity activity;
    public boolean isScrolling, activitySwitchFlag = false;
    private int layoutID;
    public myImageLoader imageLoader;
    private final OnItemClickListener listener;
    private final OnItemLongClickListener longListener;

    public ProductCategoryAdapter(Activity pActivity, ArrayList<CategoryObject> pCategoriesList, int pLayoutID,  OnItemClickListener listener, OnItemLongClickListener longListener) {
        activity = pActivity;
        categoryList = pCategoriesList;
        layoutID = pLayoutID;
        this.listener = listener;
        this.longListener = longListener;
        imageLoader = new myImageLoader(activity);
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        LayoutInflater inflater = LayoutInflater.from(activity);
        View convertView = inflater.inflate(layoutID, parent, false);

        return  new MyHolder(convertView);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        CategoryObject currentItem = categoryList.get(position);
        holder.bindList(currentItem, listener, longListener, position);
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        TextView txtName;
        SwitchCompat isActive;
        public int pos;

        MyHolder(View itemView) {
            super(itemView);

            this.txtName = (TextView)itemView.findViewById(R.id.txtName);
            this.isActive = (SwitchCompat)itemView.findViewById(R.id.isActive);
        }
        void bindList(final CategoryObject item, final OnItemClickListener listener, final OnItemLongClickListener longListener, int position) {
            String elementName = item.getName().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
            txtName.setText(elementName);
            // The colours follow the stored flag. The data is only written in the click handler
            // below, so calling setChecked during bind never changes the model.
            if (item.isConnected_to_product()) {
                isActive.setChecked(true);
                // The session value "appManagerColor" must be a colour string that
                // Color.parseColor accepts. The thumb is a lightened shade of the track colour.
                isActive.getThumbDrawable().setColorFilter(appHelpers.lightenColor(Color.parseColor(appHelpers.getSession("appManagerColor")), 0.10f), PorterDuff.Mode.MULTIPLY);
                isActive.getTrackDrawable().setColorFilter(Color.parseColor(appHelpers.getSession("appManagerColor")), PorterDuff.Mode.MULTIPLY);

            }
            else {
                isActive.setChecked(false);
                isActive.getThumbDrawable().setColorFilter( Color.parseColor("#f1f1f1"), PorterDuff.Mode.MULTIPLY );
                isActive.getTrackDrawable().setColorFilter(Color.parseColor("#b9b8b8"), PorterDuff.Mode.MULTIPLY);
            }
            // This listener only recolours. On a recycled row, the previous row's listener may
            // still fire from the setChecked above, which changes colours only.
            isActive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        isActive.getThumbDrawable().setColorFilter(appHelpers.lightenColor(Color.parseColor(appHelpers.getSession("appManagerColor")), 0.10f), PorterDuff.Mode.MULTIPLY);
                        isActive.getTrackDrawable().setColorFilter(Color.parseColor(appHelpers.getSession("appManagerColor")), PorterDuff.Mode.MULTIPLY);
                    }
                    else {
                        isActive.getThumbDrawable().setColorFilter( Color.parseColor("#f1f1f1"), PorterDuff.Mode.MULTIPLY );
                        isActive.getTrackDrawable().setColorFilter(Color.parseColor("#b9b8b8"), PorterDuff.Mode.MULTIPLY);

                    }
                }
            });

            // The tag is reset on every bind, so it holds this row's current position for the
            // click handler.
            isActive.setTag(position);
            isActive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // SwitchCompat has already toggled when onClick runs, so isChecked() is the
                    // new state.
                    int pos = (Integer) v.getTag();
                    // This updates the entry at the bind-time position and also the captured item.
                    // They are the same object as long as the list has not changed since bind.
                    categoryList.get(pos).setConnected_to_product(((SwitchCompat) v).isChecked());

                    item.setConnected_to_product(((SwitchCompat) v).isChecked());

                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    longListener.onItemLongClick(item);

                    // Returning false leaves the long press unconsumed, so releasing may also fire
                    // the row's click listener.
                    return false;
                }
            });
        }
    }
    public interface OnItemClickListener {
        void onItemClick(CategoryObject item);
    }
    public interface OnItemLongClickListener {
        void onItemLongClick(CategoryObject item);
    }
}
