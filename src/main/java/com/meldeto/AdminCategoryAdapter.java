/*
 * Lists shop categories in a RecyclerView, where each row has an options menu (edit, delete,
 * connect products) and an icon that toggles the category active. Delete and toggle requests go
 * through shopManager and finish in getResponse. Each request first stores the tapped item, its
 * position and, for the toggle, its icon and layout in shared fields, so only the latest request's
 * row is tracked. The listener gets row taps with their position, -1 after a successful delete and
 * -2 with the server's message on failure. Edit and connect open fragments on the MyApp activity
 * and pass the category in a Bundle.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeDex.MyApp;
import com.biz.dataManagement.CategoryObject;
import com.models.shopManager;
import com.paptap.R;

import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"ParserError", "ParserError"})
public class AdminCategoryAdapter extends RecyclerView.Adapter<AdminCategoryAdapter.MyHolder> implements shopManager.OnTaskComplete
{
	// getResponse compares requestCode with these values to tell a toggle reply (9) from a delete
	// reply (10).
	private static final int ACTIVE_CATEGORY=9,DELETE_CATEGORY=10;
	
	// These fields are written just before a request is sent and read back in getResponse when the
	// reply arrives.
	private CategoryObject lastItem;
	private int lastPosition;
	private ImageView lastIcActive;
	private LinearLayout lastLayout;
	
	private ArrayList<CategoryObject> categoriesList = new ArrayList<>();
	private Activity activity;
	// The layout is inflated for every row, so it must contain each view id that MyHolder looks
	// up.
	private int layoutID;
	public boolean isScrolling, activitySwitchFlag=false;
	private final OnItemClickListener listener;

	public AdminCategoryAdapter(Activity pActivity,ArrayList<CategoryObject> pCategoriesList,int pLayoutID,OnItemClickListener listener)
	{
		activity=pActivity;
		// The caller's list is kept by reference, so removing an item after a delete also changes
		// the caller's list.
		categoriesList=pCategoriesList;
		layoutID=pLayoutID;		
		this.listener=listener;
	}

	@Override
	public MyHolder onCreateViewHolder(ViewGroup parent,int viewType)
	{
		LayoutInflater inflater = LayoutInflater.from(activity);
		View convertView = inflater.inflate(layoutID, parent, false);
		return new MyHolder(convertView);
	}

	@Override
	public void onBindViewHolder(final MyHolder holder, final int position)
	{
		final CategoryObject currentItem= categoriesList.get(position);
		holder.bindList(currentItem,listener,position);
		
	}


	@Override
	public int getItemCount()
	{
		return categoriesList.size();
	}

	class MyHolder extends RecyclerView.ViewHolder
	{
		TextView txtName, txtPosition;
		ImageView textViewOptions,ic_active,imgButton;
		LinearLayout contentLayout;
		public int pos;

		MyHolder(View itemView)
		{
			super(itemView);
			txtName=itemView.findViewById(R.id.txtName);
			txtPosition=itemView.findViewById(R.id.txtPosition);
			textViewOptions=itemView.findViewById(R.id.textViewOptions);
			ic_active=itemView.findViewById(R.id.ic_active);
			imgButton=itemView.findViewById(R.id.imgButton);
			contentLayout=itemView.findViewById(R.id.contentLayout);
		}

		void bindList(final CategoryObject item,final OnItemClickListener listener, final int position)
		{
			// connected_to_product drives the row's look. When true, the icon is active and tinted
			// blue at full opacity. When false, it is grey and the row is faded to 0.3 alpha.
			if(item.isConnected_to_product())
			{
				ic_active.setImageResource(R.drawable.ic_active);
				appHelpers.changePngColor(ic_active,ContextCompat.getColor(activity, R.color.adminBlueDark));
				contentLayout.setAlpha(1.0f);
			}
			else
			{
				ic_active.setImageResource(R.drawable.ic_no_active);
				appHelpers.changePngColor(ic_active,ContextCompat.getColor(activity, R.color.adminFormBorder));
				contentLayout.setAlpha(0.3f);
			}
			
			txtName.setText(appHelpers.stripSlashes(item.getName().trim()));
			// The count is joined with the lower-cased "products" string, so a count of 4 shows as
			// "4 products".
			txtPosition.setText(String.format("%s %s", item.getNumber_connected_products(),activity.getResources().getString(R.string.products).toLowerCase()));

			contentLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					listener.onItemClick(item,position,"");
				}
			});

			// imgButton is hidden on every bind, so no row ever shows it.
			imgButton.setVisibility(View.GONE);
			
			textViewOptions.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					PopupMenu popup = new PopupMenu(activity, textViewOptions,Gravity.END);
					popup.inflate(R.menu.category_actions);
					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
					{
						@Override
						public boolean onMenuItemClick(MenuItem mItem)
						{
							switch (mItem.getItemId())
							{
								case R.id.menuEdit:
									
									// The bundle carries a title and the serialized category, so
									// CategoryObject must be Serializable for the fragment to
									// receive it.
									Bundle bundle = new Bundle();
									bundle.putString("title",activity.getResources().getString(R.string.edit_category));
									bundle.putSerializable("category_data",item);							
									((MyApp)activity).openFragment("EditCategoryFragment", true,bundle);

									break;
									
								case R.id.menuDelete:

									// A delete asks for confirmation first. Only the positive
									// button records the item and position, shows the progress
									// indicator and sends the request.
									new AlertDialog.Builder(activity)
											.setTitle(activity.getResources().getString(R.string.delete_category))
											.setMessage(activity.getResources().getString(R.string.confirm_delete_category))
											.setIcon(android.R.drawable.ic_dialog_alert)
											.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
											{
												public void onClick(DialogInterface dialog, int whichButton)
												{
													lastItem=item;
													lastPosition=position;
													
													((MyApp)activity).showPB("");
													shopManager manager = new shopManager(activity, AdminCategoryAdapter.this);
													manager.deleteCategory(item.getId());
												}
											})
											.setNegativeButton(android.R.string.no, null).show();
									break;
									
								case R.id.menuConnect:
									
									// This case reuses the bundle variable declared in the edit
									// case's shared switch scope and gives it a fresh Bundle.
									bundle = new Bundle();
									bundle.putString("title",activity.getResources().getString(R.string.connect_products));
									bundle.putSerializable("category_data",item);							
									((MyApp)activity).openFragment("ConnectProdToCategoryFragment", true,bundle);
									
									break;
							}
							return false;
						}
					});

					// MenuPopupHelper shows the popup's menu with its icons forced visible and end
					// gravity, instead of calling popup.show().
					MenuPopupHelper menuHelper = new MenuPopupHelper(activity,(MenuBuilder) popup.getMenu(), textViewOptions);
					menuHelper.setForceShowIcon(true);
					menuHelper.setGravity(Gravity.END);
					menuHelper.show();
				}
			});

			ic_active.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view)
				{
					lastItem=item;
					lastPosition=position;
					lastIcActive=ic_active;
					lastLayout=contentLayout;
					
					((MyApp)activity).showPB("");
					shopManager manager = new shopManager(activity, AdminCategoryAdapter.this);
					// Sends "off" when the category is connected and "on" otherwise. The flag
					// itself changes only after the server confirms.
					manager.setCategoryActive(item.getId(),item.isConnected_to_product()?"off":"on");
				}
			});
		}
	}


	@Override
	public void getResponse(int requestCode, Object response)
	{
		if(requestCode==DELETE_CATEGORY)
		{
			((MyApp)activity).closePB();
			
			try {
				JSONObject jsMain = new JSONObject(response.toString());
				if(jsMain.getString("code").equals("1"))
				{
					// Removal uses the position captured when the row was bound.
					// notifyDataSetChanged rebinds every row, so the positions captured later
					// match the shortened list.
					categoriesList.remove(lastPosition);
					notifyDataSetChanged();
					// Position -1 tells the listener that the delete succeeded.
					listener.onItemClick(lastItem,-1,"");
				}
				else
				{
					listener.onItemClick(lastItem,-2,jsMain.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// The two checks are separate ifs, but a reply code matches at most one of them.
		if(requestCode==ACTIVE_CATEGORY)
		{
			((MyApp)activity).closePB();

			try {
				JSONObject jsMain = new JSONObject(response.toString());
				if(jsMain.getString("code").equals("1"))
				{
					// On success, the stored icon and layout are restyled directly without
					// notifying the adapter. The item's flag is flipped so that later binds draw
					// the same state.
					if(lastItem.isConnected_to_product())
					{
						lastIcActive.setImageResource(R.drawable.ic_no_active);
						appHelpers.changePngColor(lastIcActive,ContextCompat.getColor(activity, R.color.adminFormBorder));						
						lastLayout.setAlpha(0.3f);
						lastItem.setConnected_to_product(false);
					}
					else
					{
						lastIcActive.setImageResource(R.drawable.ic_active);
						appHelpers.changePngColor(lastIcActive,ContextCompat.getColor(activity, R.color.adminBlueDark));
						lastLayout.setAlpha(1.0f);
						lastItem.setConnected_to_product(true);
					}
				}
				else
				{
					// A failure code passes -2 and the server's message to the listener. A JSON
					// parse error is only logged.
					listener.onItemClick(lastItem,-2,jsMain.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// Receives row taps with their position, a completed delete as -1, and failures as -2 with the
	// server's message.
	public interface OnItemClickListener
	{
		void onItemClick(CategoryObject item, int position,String message);
	}
}
