/*
 * Shows a list of PTBizLevelData rows in a drag-and-drop list and lets an admin edit, delete or
 * hide each row. getItemViewType sorts rows into folder rows and content rows, and
 * onCreateViewHolder picks a layout from that type plus the public mod_id and element_id fields.
 * Callers set those fields before rows are bound, because bindList reads them again. Each
 * ViewHolder wires the row's tap, its long press and its options popup. Delete and visibility
 * requests go out through composerManager, and the reply returns in getResponse, which uses the
 * row saved in lastItem (and, for visibility, lastLayout and lastMenuItem) when the request was
 * sent.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeDex.MyApp;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTAppData;
import com.biz.dataManagement.PTBizLevelData;
import com.global.globalConstants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.models.adminManager;
import com.models.composerManager;
import com.paptap.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.woxthebox.draglistview.DragItemAdapter;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"ParserError", "ParserError"})
public class AdminListAdapter extends DragItemAdapter<PTBizLevelData, AdminListAdapter.ViewHolder> implements composerManager.OnTaskComplete {

    // Gets every row outcome: a tap with its position, a "longClick" event, pos -1 when a delete
    // succeeded, and pos -2 with the server's message when a request was refused.
    final private OnItemClickListener listener;
    public PTAppData appData;
    // parent and level are copied into an item just before it is serialized for the edit screen,
    // so they must describe the list currently shown.
    public int parent;
    private static final int DELETE_EMPLOYEE = 7;
    private static final int ACTIVATE_EMPLOYEE = 9;
    public int level;
    // mod_id is read when holders are created and again on every bind. Holders that already exist
    // keep the layout they were inflated with, even if mod_id changes later.
    public int mod_id;
    // Only element_id 12 selects the photo layout, the full-image loader and the long-press delete
    // mode.
    public int element_id;
    // lastLayout and lastMenuItem are set only by the visibility menu action, so getResponse can
    // reach that row's overlay and menu entry.
    private LinearLayout lastLayout;
    private ImageView lastIcActive;
    private MenuItem lastMenuItem;
    private Activity activity;
    public boolean activitySwitchFlag = false;
    private PTBizLevelData lastItem;
    private int lastPosition;
    public boolean dragMode = false;
    // When true, taps mark or unmark rows for deletion instead of reaching the listener. A long
    // press sets it, and nothing in this class sets it back to false.
    public boolean deleteMode = false;
    public boolean isScrolling;
    // Skips the tap that follows the long press which started delete mode, because onLongClick
    // returns false and so Android also delivers the click.
    private boolean turnDeleteMode = false;
    private int mGrabHandleId;
    private boolean mDragOnLongPress;
    private myImageLoader imageLoader;
    // Sends the delete and hide requests. This adapter is registered as its OnTaskComplete, so the
    // replies come back through getResponse.
    private composerManager cm;

    public AdminListAdapter(Activity pActivity, ArrayList<PTBizLevelData> pLevelsList, int grabHandleId, boolean dragOnLongPress, OnItemClickListener listener) {

        activity = pActivity;
        this.listener = listener;
        mGrabHandleId = grabHandleId;
        mDragOnLongPress = dragOnLongPress;
        imageLoader = new myImageLoader(activity);

        // After this call, the base class's mItemList is the list that every method here reads and
        // that getResponse removes rows from.
        setItemList(pLevelsList);
        cm = new composerManager(pActivity, appData, this);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // 400: folder rows, 401: content rows
        if (viewType == globalConstants.FOLDER_LIST_ELEMENT) {
            if (mod_id == 24 || mod_id == 4) {
                itemView = LayoutInflater.from(activity).inflate(R.layout.list_selector_video_folder, parent, false);
            } else {
                itemView = LayoutInflater.from(activity).inflate(R.layout.list_selector_folder, parent, false);
            }
        } else {
            if (mod_id == 24) {
                itemView = LayoutInflater.from(activity).inflate(R.layout.list_selector_video, parent, false);
            } else if (mod_id == 3) {
                itemView = LayoutInflater.from(activity).inflate(R.layout.list_selector_news, parent, false);
            } else if (mod_id == 4) {

                if (element_id == 12) {
                    itemView = LayoutInflater.from(activity).inflate(R.layout.list_selector_gallery_photo, parent, false);
                } else {
                    itemView = LayoutInflater.from(activity).inflate(R.layout.list_selector_gallery, parent, false);
                }
            } else {
                itemView = LayoutInflater.from(activity).inflate(R.layout.list_selector, parent, false);
            }
        }
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final AdminListAdapter.ViewHolder holder, int position) {
        // Lets DragItemAdapter prepare the holder for dragging before the row's own content is
        // bound.
        super.onBindViewHolder(holder, position);

        final PTBizLevelData currentItem = mItemList.get(position);
        // The row's listeners capture this position, so they act on the index the row had at bind
        // time. Each change here calls notifyDataSetChanged, which rebinds the rows with fresh
        // positions.
        holder.bindList(currentItem, listener, position);
    }

    @Override
    public int getItemViewType(int position) {
        // Only md_content 0 counts as a folder. Any other value, such as 1, gives a content row.
        return mItemList.get(position).getMd_content() == 0 ? globalConstants.FOLDER_LIST_ELEMENT : globalConstants.ITEM_LIST_ELEMENT;
    }

    @Override
    public long getUniqueItemId(int position) {
        // ld_row_id is the id the drag library uses to track the row being moved, so two rows with
        // the same id would be confused.
        return mItemList.get(position).getLd_row_id();
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    // Only clears the flags. The caller still has to reset deleteMode and call
    // notifyDataSetChanged to redraw the marks.
    public void clearDeleteStatus() {
        for (PTBizLevelData lvl : mItemList) {
            lvl.setToDelete(false);
        }
    }

    @Override
    public void getResponse(int requestCode, Object response) {

        if (requestCode == globalConstants.DELETE_ELEMENT) {
            ((MyApp) activity).closePB();
            try {
                JSONObject jsMain = new JSONObject(response.toString());
                if (jsMain.getString("code").equals("1")) {
                    // This removes the row that was deleted, wherever it has moved since the menu
                    // was bound. A position of -1 tells the listener that the delete completed.
                    mItemList.remove(lastItem);
                    notifyDataSetChanged();
                    listener.onItemClick(lastItem, -1, "");
                } else {
                    listener.onItemClick(lastItem, -2, jsMain.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (requestCode == globalConstants.HIDE_ELEMENT) {
            ((MyApp) activity).closePB();
            try {
                JSONObject jsMain = new JSONObject(response.toString());
                if (jsMain.getString("code").equals("1")) {

                    // The flag is flipped to match the value hideElement sent ("0" for a row that
                    // was visible, "1" for a hidden one). notifyDataSetChanged then rebinds, and
                    // bindList redraws the overlay from the new flag.
                    if(lastItem.isVisible() == true){
                        lastLayout.setVisibility(View.GONE);
                        lastMenuItem.setTitle(activity.getResources().getString(R.string.set_visible));
                        lastItem.setVisible(false);
                    }else{
                        lastLayout.setVisibility(View.VISIBLE);
                        lastMenuItem.setTitle(activity.getResources().getString(R.string.set_invisible));
                        lastItem.setVisible(true);
                    }

                    notifyDataSetChanged();

                } else {

                    listener.onItemClick(lastItem, -2, jsMain.getString("message"));
                }
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
    }

    // Not every layout holds every view. gradientShadeTop is checked for null, but markIcon,
    // photoShade and gradientShadeBottom are used without checks whenever element_id is 12.
    class ViewHolder extends DragItemAdapter.ViewHolder {
        TextView listTitle;
        TextView listDescription;
        ImageView dragImage;
        ImageView textViewOptions;
        ImageView levelIcon;
        LinearLayout invisibleLayout;
        LinearLayout contentWrapper;
        ImageView invisibleIcon;
        LinearLayout gradientShadeTop;
        LinearLayout gradientShadeBottom;
        ImageView markIcon;
        ImageView photoShade;
        public int pos;

        ViewHolder(final View itemView) {
            // The grab handle id and the long-press flag decide how the library starts a drag for
            // this row.
            super(itemView, mGrabHandleId, mDragOnLongPress);

            listTitle = (TextView) itemView.findViewById(R.id.listTitle);
            listDescription = (TextView) itemView.findViewById(R.id.listDescription);
            dragImage = (ImageView) itemView.findViewById(R.id.dragImage);
            textViewOptions = (ImageView) itemView.findViewById(R.id.textViewOptions);
            levelIcon = (ImageView) itemView.findViewById(R.id.levelIcon);
            invisibleLayout = (LinearLayout) itemView.findViewById(R.id.invisibleLayout);
            contentWrapper = (LinearLayout) itemView.findViewById(R.id.contentWrapper);
            invisibleIcon = (ImageView) itemView.findViewById(R.id.invisibleIcon);
            gradientShadeTop = (LinearLayout) itemView.findViewById(R.id.gradientShadeTop);
            gradientShadeBottom = (LinearLayout) itemView.findViewById(R.id.gradientShadeBottom);
            markIcon = (ImageView) itemView.findViewById(R.id.markIcon);
            photoShade = (ImageView) itemView.findViewById(R.id.photoShade);

        }

        @Override
        public boolean onItemLongClicked(View view) {

            return true;
        }

        /**
         * Binding happens in this order: hidden overlay, title, description, tap and long-press
         * handlers, delete-mode visuals, icon, options menu, and the gradient shades last.
         */
        void bindList(final PTBizLevelData item, final OnItemClickListener listener, final int pos) {
            if (item.isVisible() == true) {
                invisibleLayout.setVisibility(View.GONE);
            } else {
                invisibleLayout.setVisibility(View.VISIBLE);
            }

            listTitle.setText(appHelpers.stripSlashes(item.getLd_header()));

            if (mod_id == 24) {

                String elementDescription = appHelpers.stripSlashes(item.getLd_desc());

                // Folder rows replace the description with counts. For example, md_videos 5 and
                // md_folders 2 give "(5 <videos text>, 2 <folders text>)".
                if (item.getMd_content() == 0) {
                    elementDescription = String.format("(%s %s, %s %s)", item.getMd_videos(), activity.getResources().getString(R.string.videos), item.getMd_folders(), activity.getResources().getString(R.string.folders));
                }
                listDescription.setText(elementDescription);
            } else if (mod_id == 3) {
                String newsDate = appHelpers.getFormatedDateSQL(item.getLd_date());
                String newsTime = appHelpers.getFormatedTimeSQL(item.getLd_date());
                listDescription.setText(String.format("%s %s", newsDate, newsTime));
            } else if (mod_id == 4) {

                // Content rows show only a photo count. Other rows show folder and album counts in
                // the same bracketed form.
                if (item.getMd_content() == 1) {
                    listDescription.setText(String.format("(%s %s)", item.getMd_photos(), activity.getResources().getString(R.string.photos)));
                } else {
                    listDescription.setText(String.format("(%s %s, %s %s)", item.getMd_folders(), activity.getResources().getString(R.string.folders), item.getMd_albums(), activity.getResources().getString(R.string.albums)));
                }
            } else {
                listDescription.setText(appHelpers.stripSlashes(item.getLd_desc()));
            }

            contentWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Worked case: a long press marks row 3, and the click delivered right after
                    // it only clears turnDeleteMode. A later tap on row 3 flips its toDelete back
                    // to false and redraws the list.
                    if (deleteMode == false) {
                        listener.onItemClick(item, pos, "");
                    } else {
                        if (turnDeleteMode == false) {
                            mItemList.get(pos).setToDelete(!mItemList.get(pos).isToDelete());
                            notifyDataSetChanged();
                        } else {
                            turnDeleteMode = false;
                        }
                    }
                }
            });

            // The long-press listener is attached only for element_id 12. A holder reused for
            // another element_id would keep any listener attached to it earlier.
            if (element_id == 12) {
                contentWrapper.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        // Only the first long press has an effect: it tells the listener, enters
                        // delete mode and marks this row. Long presses while already in delete
                        // mode change nothing.
                        if (deleteMode == false) {

                            listener.onItemClick(item, pos, "longClick");
                            deleteMode = true;
                            turnDeleteMode = true;
                            mItemList.get(pos).setToDelete(true);
                            markIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.round_blue));
                            notifyDataSetChanged();
                        }

                        return false;
                    }
                });

                // In delete mode, the drag handle and bottom shade give way to the selection mark
                // and photo shade. Every view is set in both branches because holders are reused.
                if (deleteMode == true) {
                    gradientShadeBottom.setVisibility(View.GONE);
                    dragImage.setVisibility(View.GONE);
                    markIcon.setVisibility(View.VISIBLE);
                    photoShade.setVisibility(View.VISIBLE);
                } else {
                    gradientShadeBottom.setVisibility(View.VISIBLE);
                    dragImage.setVisibility(View.VISIBLE);
                    markIcon.setVisibility(View.GONE);
                    photoShade.setVisibility(View.GONE);
                }

                // A marked row shrinks its icon with 50px padding and FIT_XY and drops the shade.
                // An unmarked row gets the padding reset to 0 and CENTER_CROP restored, which a
                // reused holder needs.
                if (mItemList.get(pos).isToDelete() == true) {
                    markIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.round_blue));
                    levelIcon.setPadding(50, 50, 50, 50);
                    levelIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                    photoShade.setVisibility(View.GONE);

                } else {
                    markIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.round_grey));
                    levelIcon.setPadding(0, 0, 0, 0);
                    levelIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    if (deleteMode == true) {
                        photoShade.setVisibility(View.VISIBLE);
                    }
                }
            }

            String elementImage = item.getLd_icon();

            // getLd_icon must not return null, since isEmpty is called on it directly. An empty
            // string falls through to the placeholder branch.
            if (!elementImage.isEmpty()) {
                // Content rows under mod_id 24 load through a Picasso Target, so the bitmap can be
                // rounded with radius 10 before it is shown. A failed load leaves the previous
                // image in place.
                if (mod_id == 24 && item.getMd_content() == 1) {

                    Target mTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                            levelIcon.setImageBitmap(appHelpers.getRoundedCornerBitmap(bitmap, 10));
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    };

                    Picasso.with(activity).load(elementImage).into(mTarget);
                    // keeps a strong reference to the target while the image loads
                    levelIcon.setTag(mTarget);
                } else if (element_id == 12) {
                    levelIcon.setTag(item.getLd_icon());
                    imageLoader.DisplayLiveFullImage(elementImage, activity, levelIcon);

                } else {
                    // The URL is built from the session value "paptapUrl", for example
                    // "<paptapUrl>/bizImages/a.jpg" for icon "a.jpg". Images are decoded at
                    // 100x100 under a folder named after the business id.
                    imageLoader.DisplayImage(
                            appHelpers.returnImageURL(
                                    String.format("%s/bizImages/%s", appHelpers.getSession("paptapUrl", activity), elementImage), elementImage
                            ), activity, levelIcon, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 100, 100, false);
                }
            } else {
                // With no icon, content rows under mod_id 24 get a rounded placeholder, while
                // their folder rows and other modules get plain placeholder resources.
                if (mod_id == 24) {
                    if (item.getMd_content() == 1) {
                        Bitmap myBitmap = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.gallery_placeholder)).getBitmap();
                        levelIcon.setImageBitmap(appHelpers.getRoundedCornerBitmap(myBitmap, 10));
                    } else {
                        levelIcon.setImageResource(R.drawable.gallery_placeholder);
                    }
                } else if (mod_id == 3) {
                    levelIcon.setImageResource(R.drawable.video_placeholder);
                } else {
                    levelIcon.setImageResource(R.drawable.list_no_image_square);
                }
            }

            appHelpers.changePngColor(invisibleIcon, ContextCompat.getColor(activity, R.color.adminPink));

            textViewOptions.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("RestrictedApi")
                @Override
                public void onClick(View view) {

                    // A new popup is built on every tap, so its titles always reflect the item's
                    // current flag.
                    PopupMenu popup = new PopupMenu(activity, textViewOptions, Gravity.END);
                    popup.inflate(R.menu.list_actions);

                    if (item.isVisible()) {
                        // This relies on the visibility entry being item index 1 in
                        // R.menu.list_actions. Reordering that menu would retitle the wrong entry,
                        // and getResponse would then update that wrong item.
                        popup.getMenu().getItem(1).setTitle(activity.getResources().getString(R.string.set_invisible));
                    } else {
                        popup.getMenu().getItem(1).setTitle(activity.getResources().getString(R.string.set_visible));
                    }

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem mItem) {

                            switch (mItem.getItemId()) {
                                case R.id.menuEdit:
                                    // These setters change the list's own item, not a copy, so the
                                    // values stay on the row after the edit screen opens.
                                    item.setLd_mod_id(mod_id);
                                    item.setLd_level_no(level);
                                    item.setLd_parent(parent);
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<PTBizLevelData>() {
                                    }.getType();
                                    String elementData = gson.toJson(item, type);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("title", activity.getResources().getString(R.string.edit_element));
                                    bundle.putString("element_data", elementData);
                                    ((MyApp) activity).openFragment("EditElementFragment", true, bundle);
                                    break;
                                case R.id.menuDelete:
                                    // Nothing is sent unless the user confirms. Choosing "no" just
                                    // closes the dialog.
                                    new AlertDialog.Builder(activity)
                                            .setTitle(activity.getResources().getString(R.string.delete_element))
                                            .setMessage(activity.getResources().getString(R.string.confirm_delete_element))
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                                public void onClick(DialogInterface dialog, int whichButton) {

                                                    // Only one pending request is tracked. getResponse
                                                    // reads lastItem back, so a second delete or
                                                    // visibility change sent before the reply overwrites
                                                    // it, and the reply then acts on the newer row.
                                                    lastItem = item;
                                                    lastPosition = pos;
                                                    ((MyApp) activity).showPB("");
                                                    cm.deleteElement(item.getLd_row_id(), mod_id);
                                                }
                                            })
                                            .setNegativeButton(android.R.string.no, null).show();
                                    break;
                                case R.id.menuVisible:

                                    // Saves this row, its overlay view and its menu entry for
                                    // getResponse, then asks the server for the opposite of the
                                    // current visibility.
                                    lastItem = item;
                                    lastPosition = pos;
                                    lastLayout = invisibleLayout;
                                    lastMenuItem = popup.getMenu().getItem(1);
                                    ((MyApp) activity).showPB("");
                                    cm.hideElement(item.getLd_row_id(), mod_id, (item.isVisible()) ? "0" : "1");
                                    break;
                            }
                            // Returns false for every entry, including menuConnect, which has no
                            // case here and so does nothing in this listener.
                            return false;
                        }
                    });

                    // The menuConnect entry is hidden when
                    // adminManager.hideByPermission("services") returns true.
                    MenuItem optionItem = popup.getMenu().findItem(R.id.menuConnect);

                    if (adminManager.hideByPermission("services")) {
                        optionItem.setVisible(false);
                    }

                    // The popup is shown through MenuPopupHelper rather than popup.show(), so the
                    // menu icons can be forced visible. That helper is a restricted support API,
                    // which is why the listener suppresses RestrictedApi.
                    MenuPopupHelper menuHelper = new MenuPopupHelper(activity, (MenuBuilder) popup.getMenu(), textViewOptions);
                    menuHelper.setForceShowIcon(true);
                    menuHelper.setGravity(Gravity.END);
                    menuHelper.show();
                }
            });

            // Only layouts that contain gradientShadeTop get the shades. The top shade fades from
            // the dark color to transparent, the bottom one the other way, both with radius 10,
            // and the two icons are tinted white to stand out.
            if (gradientShadeTop != null) {

                    GradientDrawable gd = new GradientDrawable(
                            GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xCC000000 , 0x00000000 });

                gd.setCornerRadius(10);
                appHelpers.setBackgroundDrawableToObject(gradientShadeTop, gd);

                gd = new GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0x00000000 , 0xCC000000 });

                gd.setCornerRadius(10);
                appHelpers.setBackgroundDrawableToObject(gradientShadeBottom, gd);

                appHelpers.changePngColor(dragImage, ContextCompat.getColor(activity, R.color.white));
                appHelpers.changePngColor(textViewOptions, ContextCompat.getColor(activity, R.color.white));
            }
        }
    }

    // pos is the row index for taps and long presses, -1 after a successful delete, and -2 when
    // the server refused, with its message passed in event.
    public interface OnItemClickListener {
        void onItemClick(PTBizLevelData item, int pos, String event);
    }

}
