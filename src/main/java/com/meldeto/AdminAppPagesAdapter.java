/*
 * Binds a draggable list of app pages (PTBizModData) into rows and lets an admin show or hide each
 * page through a server request. The DragItemAdapter base holds the item list, and
 * onBindViewHolder hands each item to ViewHolder.bindList, which sets the texts, the icon and the
 * colours from isActive. Tapping the eye icon stores the item, its position and its row layout in
 * shared fields, then asks appManager to hide or show the page. getResponse later reads those
 * fields to restyle that row and flip the item's flag. Row taps and server failures go to the
 * OnItemClickListener.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeDex.MyApp;
import com.biz.dataManagement.PTAppData;
import com.biz.dataManagement.PTBizModData;
import com.global.globalConstants;
import com.models.appManager;
import com.paptap.R;
import com.squareup.picasso.Picasso;
import com.woxthebox.draglistview.DragItemAdapter;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"ParserError", "ParserError"})
public class AdminAppPagesAdapter extends DragItemAdapter<PTBizModData, AdminAppPagesAdapter.ViewHolder> implements appManager.OnTaskComplete
{
	// Both values go into every ViewHolder's super constructor, so the drag library knows which
	// view starts a drag and whether a long press does.
	private int mGrabHandleId;
	private boolean mDragOnLongPress;

	// These three fields are set on each eye tap and read in getResponse, so only the most recent
	// tap is tracked at a time.
	private View lastLayout;
	private int lastPosition;
	private PTBizModData lastItem;
	
	private Activity activity;
	
	private myImageLoader imageLoader;

	public boolean isScrolling;
	public boolean activitySwitchFlag=false;
	private final OnItemClickListener listener;
	
	public PTAppData appData;
	// canDrag is read in bindList, where false hides the drag handle.
	public boolean canDrag,dragMode=false;
	
	private appManager manager;

	public AdminAppPagesAdapter(Activity pActivity,
			ArrayList<PTBizModData> pPagesList,int grabHandleId, boolean dragOnLongPress,OnItemClickListener listener)
	{
		activity=pActivity;
		this.listener=listener;
		mGrabHandleId=grabHandleId;
		mDragOnLongPress=dragOnLongPress;
		imageLoader=new myImageLoader(activity);
		// setItemList stores the list in the base class's mItemList, which the binding, id and
		// count methods below all read.
		setItemList(pPagesList);
	}

	@Override
	public AdminAppPagesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType)
	{
		View view = LayoutInflater.from(
				activity).inflate(
						R.layout.list_selector_app_page,
						parent, false);
		
		return new AdminAppPagesAdapter.ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position)
	{
		super.onBindViewHolder(holder, position);

		final PTBizModData currentItem= mItemList.get(position);
		
		holder.bindList(currentItem,listener,position);
	}

	@Override
	public int getItemViewType(int position)
	{
		return globalConstants.ITEM_LIST_ELEMENT;
	}

	@Override
	public long getUniqueItemId(int position)
	{
		// The stable id is parsed from the module id string, so each id must be numeric: "12"
		// yields 12L, while a non-numeric id throws NumberFormatException.
		return Long.parseLong(mItemList.get(position).getBiz_mod_id());
	}

	@Override
	public int getItemCount()
	{
		return mItemList.size();
	}

	class ViewHolder extends DragItemAdapter.ViewHolder
	{
		TextView listTitle, listDescription;
		RelativeLayout contentWrapper;
		ImageView visibleImage, levelIcon,dragImage;
		public int pos;

		ViewHolder(View itemView)
		{
			super(itemView, mGrabHandleId, mDragOnLongPress);

			listTitle=itemView.findViewById(R.id.listTitle);
			listDescription=itemView.findViewById(R.id.listDescription);
			
			dragImage=itemView.findViewById(R.id.dragImage);
			visibleImage=itemView.findViewById(R.id.visibleImage);
			
			levelIcon=itemView.findViewById(R.id.levelIcon);
			contentWrapper=itemView.findViewById(R.id.contentWrapper);
		}

		@Override
		public boolean onItemLongClicked(View view)
		{
			return true;
		}

		void bindList(final PTBizModData item,final OnItemClickListener listener, final int position)
		{
			listTitle.setText(item.getBiz_mod_name());
			listDescription.setText(item.getBiz_mod_mobile_name());
			appHelpers.changePngColor(dragImage, ContextCompat.getColor(activity,R.color.newsUpBotBackground));
			
			if(!canDrag) dragImage.setVisibility(View.GONE);
			
			// The icon URL joins the session's storageUrl with the module id; for id "7" the path
			// ends in "/images/mobile_modules/mod7.png".
			Picasso.with(activity).load(String.format("%s/images/mobile_modules/mod%s.png",appHelpers.getSession("storageUrl", activity),item.getBiz_mod_id())).into(levelIcon);
			
			// Active rows get the visible eye, the normal background and black tints, and inactive
			// rows get the disabled variants. Every view is set in both branches because holders
			// are reused for other items.
			if(item.isActive())
			{
				visibleImage.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.visible));
				contentWrapper.setBackground(ContextCompat.getDrawable(activity, R.drawable.app_pages_back));
				listTitle.setTextColor(ContextCompat.getColor(activity, R.color.adminBlack));
				listDescription.setTextColor(ContextCompat.getColor(activity, R.color.adminBlack));
				appHelpers.changePngColor(levelIcon, ContextCompat.getColor(activity, R.color.adminBlack));
			}
			else
			{

				visibleImage.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.not_visible));
				contentWrapper.setBackground(ContextCompat.getDrawable(activity, R.drawable.app_pages_back_disabled));
				listTitle.setTextColor(ContextCompat.getColor(activity, R.color.admindisabled));
				listDescription.setTextColor(ContextCompat.getColor(activity, R.color.admindisabled));
				appHelpers.changePngColor(levelIcon, ContextCompat.getColor(activity, R.color.admindisabled));
			}

			// module "1" cannot be hidden
			if(item.getBiz_mod_id().equals("1"))
			{
				visibleImage.setVisibility(View.GONE);
			}
			else
			{
				// The eye must be made visible again explicitly, or a reused holder that last
				// showed module "1" would keep it hidden.
				visibleImage.setVisibility(View.VISIBLE);
			}
			
			contentWrapper.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// A plain row tap passes the real position and an empty message.
					listener.onItemClick(item,position,"");
				}
			});
			
			visibleImage.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v) {
					lastItem=item;
					lastPosition=position;
					lastLayout=contentWrapper;
					manager = new appManager(activity,appData,AdminAppPagesAdapter.this);
					// Sends "0" to hide an active page and "1" to show an inactive one. The item's
					// own flag is left as it is until the server confirms in getResponse.
					manager.hideAppPage(item.getBiz_mod_id(),item.isActive()?"0":"1");
				}
			});
		}
	}


	@Override
	public void getResponse(int requestCode, Object response)
	{
		// Only HIDE_APP_PAGE replies are handled, and closing the progress indicator casts the
		// activity, so it must be a MyApp.
		if(requestCode==globalConstants.HIDE_APP_PAGE)
		{
			((MyApp)activity).closePB();

			try {
				JSONObject jsMain = new JSONObject(response.toString());
				// A code of "1" means success: the stored row is restyled to the opposite state
				// and the flag is flipped, then notifyDataSetChanged rebinds all rows from the
				// updated flags.
				if(jsMain.getString("code").equals("1"))
				{
					TextView listTitle=lastLayout.findViewById(R.id.listTitle);
					TextView listDescription=lastLayout.findViewById(R.id.listDescription);
					ImageView visibleImage=lastLayout.findViewById(R.id.visibleImage);
					ImageView levelIcon=lastLayout.findViewById(R.id.levelIcon);
					if(lastItem.isActive())
					{
						visibleImage.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.not_visible));
						lastLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.app_pages_back_disabled));
						listTitle.setTextColor(ContextCompat.getColor(activity, R.color.admindisabled));
						listDescription.setTextColor(ContextCompat.getColor(activity, R.color.admindisabled));
						appHelpers.changePngColor(levelIcon, ContextCompat.getColor(activity, R.color.admindisabled));
						lastItem.setActive(false);
					}
					else
					{
						visibleImage.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.visible));
						lastLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.app_pages_back));
						listTitle.setTextColor(ContextCompat.getColor(activity, R.color.adminBlack));
						listDescription.setTextColor(ContextCompat.getColor(activity, R.color.adminBlack));
						appHelpers.changePngColor(levelIcon, ContextCompat.getColor(activity, R.color.adminBlack));
						lastItem.setActive(true);
					}
					notifyDataSetChanged();
				}
				else
				{
					// Any other code reaches the listener with position -2 and the server's
					// message. A reply that fails JSON parsing is only logged, and the row stays
					// as it was.
					listener.onItemClick(lastItem,-2,jsMain.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


	// Receives row taps with their position, and failed toggles with position -2 and the server's
	// message.
	public interface OnItemClickListener
	{
		void onItemClick(PTBizModData item, int position,String message);
	}
}
