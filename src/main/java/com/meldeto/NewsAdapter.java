package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.models.wishListManager;
import com.paptap.R;
import com.squareup.picasso.Picasso;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Adapter for a news feed that can end in a loading row. A null entry in the list is drawn as a
 * spinner instead of a news item.
 */
@SuppressLint({"ParserError", "ParserError"})
public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

	private LinkedList<HashMap<String, String>> newsList = new LinkedList<>();
	private Activity activity;
	public boolean isScrolling;
	public boolean activitySwitchFlag = false;
	public myImageLoader imageLoader;
	private final OnItemClickListener listener;
	private final OnItemLongClickListener longListener;

	private String themeName;

	private RecyclerView mRecyclerView;
	private int visibleThreshold = 2; // The minimum amount of items to have below your current scroll position before loading more.
	private int lastVisibleItem, totalItemCount;
	public boolean isLoading, noMoreLoading;
	private LinearLayoutManager linearLayoutManager;
	private OnLoadMoreListener loadMoreListener;

	private final int VIEW_TYPE_ITEM = 0;
	private final int VIEW_TYPE_LOADING = 1;

	public NewsAdapter(Activity pActivity, LinkedList<HashMap<String, String>> pNewsList, RecyclerView pRecycleView,
					   OnItemClickListener listener, OnItemLongClickListener longListener, OnLoadMoreListener pLoadMoreListener) {
		activity = pActivity;
		newsList = pNewsList;
		imageLoader = new myImageLoader(activity);
		themeName = BizInfo.BizProperty.themeObject.getBiz_theme_name();

		this.listener = listener;
		this.longListener = longListener;

		this.loadMoreListener = pLoadMoreListener;

		this.mRecyclerView = pRecycleView;
		// Requests the next page once the last visible row is within visibleThreshold of the end.
		// Example: 10 items with row 8 visible gives 10 <= 8 + 2, so onLoadMore fires.
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				if (linearLayoutManager != null) {
					totalItemCount = linearLayoutManager.getItemCount();
					lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
					// isLoading blocks repeated requests while a page is pending. noMoreLoading
					// stops requests for good. Both are public and can only be cleared from
					// outside this class.
					if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold) && !noMoreLoading) {
						if (loadMoreListener != null) {
							loadMoreListener.onLoadMore();
						}

						// This is set even when there is no listener, so no further load is tried
						// until the caller resets isLoading.
						isLoading = true;
					}
				}
				else {
					// The layout manager is fetched on the first scroll, and that scroll does no
					// load check. The cast assumes a LinearLayoutManager and throws otherwise.
					linearLayoutManager = (LinearLayoutManager)mRecyclerView.getLayoutManager();
				}
			}
		});
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder;

		if (viewType == VIEW_TYPE_ITEM) {
			View convertView = LayoutInflater.from(activity).inflate(R.layout.layout_news, parent, false);
			holder = new MyHolder(convertView);
		}
		else { //VIEW_TYPE_LOADING
			View view = LayoutInflater.from(activity).inflate(R.layout.layout_loading_item, parent, false);
			holder = new LoadingViewHolder(view);
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		if (holder instanceof MyHolder) {
			// Only non-null entries reach this branch, because getItemViewType maps null to the
			// loading type.
			HashMap<String, String> currentItem = newsList.get(position);
			((MyHolder)holder).bindList(currentItem, listener, longListener);
		}
		else if (holder instanceof LoadingViewHolder) {
			LoadingViewHolder loadingViewHolder = (LoadingViewHolder)holder;
			loadingViewHolder.progressBar.setIndeterminate(true);
		}
	}
	@Override
	public long getItemId(int pos) {
		// The id is the position, so it changes whenever rows are inserted or removed above it.
		return pos;
	}
	@Override
	public int getItemCount() {
		return newsList.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Appending null shows the spinner; removing it hides the spinner again.
		return newsList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
	}


	private class MyHolder extends RecyclerView.ViewHolder {
		TextView newsTitle;
		TextView theNews;
		TextView newsTime;
		TextView moreTitle;
		ImageView newsImage;
		ImageView heartButton;

		MyHolder(View itemView) {
			super(itemView);

			this.newsTitle = (TextView)itemView.findViewById(R.id.newsTitle);
			this.theNews = (TextView)itemView.findViewById(R.id.theNews);
			this.newsTime = (TextView)itemView.findViewById(R.id.newsTime);
			this.moreTitle= (TextView)itemView.findViewById(R.id.moreTitle);
			this.newsImage = (ImageView)itemView.findViewById(R.id.newsImage);
			this.heartButton = (ImageView)itemView.findViewById(R.id.heartButton);
		}
		void bindList(final HashMap<String, String> item, final OnItemClickListener listener, final OnItemLongClickListener longListener) {
			// Turns backslash-escaped quotes (\' and \") back into plain quotes. "headLine" and
			// "news" must be present, since trim() on a missing value throws.
			String headline = String.format("%s", item.get("headLine").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
			String thenews = String.format("%s", item.get("news").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));

			newsTitle.setText(headline);
			newsTitle.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

			theNews.setText(thenews);
			theNews.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));


			String postDate = item.get("postTime_date").trim();



			Calendar today = Calendar.getInstance();
			Calendar thatDay = Calendar.getInstance();
			thatDay.setTime(appHelpers.getDateFromStringSQL(postDate));

			// elapsed minutes since the post time
			long diff = appHelpers.converLocalTimeToUtcTime(today.getTimeInMillis()) - thatDay.getTimeInMillis();
			// Integer division truncates, so 119 000 ms shows as 1 minute.
			diff = Math.round(  (diff/1000)/60);

			String timeAgo = "", multyTime = "";


			// A difference of zero or less (under a minute, or a post time ahead of now) leaves
			// the label empty.
			if (diff > 0) {
				multyTime = (diff > 1) ? "s" : "";
				timeAgo =  String.format("%s minute%s", diff, multyTime);

				// Each step truncates. 150 minutes gives "2 hours", and 1500 minutes gives 25
				// hours, then "1 day". Days never roll up into larger units.
				if (diff >= 60) {
					diff = Math.round(diff/60);
					multyTime = (diff > 1) ? "s" : "";
					timeAgo =  String.format("%s hour%s", diff, multyTime);
					if (diff >= 24) {
						diff = Math.round(diff/24);
						multyTime = (diff > 1) ? "s" : "";
						timeAgo =  String.format("%s day%s", diff, multyTime);
					}
				}
				timeAgo =  String.format("%s ago", timeAgo);

			}
			newsTime.setText(timeAgo);
			newsTime.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
			moreTitle.setText(activity.getResources().getString(R.string.menu_label_325));
			moreTitle.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

			// "transparent.png" and an empty name both count as no image, and the view is
			// collapsed so it takes no space.
			if ( ! item.get("bodyImage").trim().equals("transparent.png") && !item.get("bodyImage").trim().isEmpty()) {
				newsImage.setVisibility(View.VISIBLE);
				Picasso.with(activity)
						.load(appHelpers.returnImageURL( String.format("%s/bizImages/%s", appHelpers.getSession("paptapUrl", activity), item.get("bodyImage").trim()), item.get("bodyImage").trim()))
						.into(newsImage);
			}
			else {
				newsImage.setVisibility(View.GONE);

			}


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

					// Returning true consumes the long press, so releasing does not also fire the
					// click listener.
					return true;
				}
			});

			int wishColor = appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2(), "33");
			// The check, delete and set calls must all use the same biz id, type 3 and recordID to
			// hit the same entry. recordID must parse as an int.
			if (wishListManager.isInWishList(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), 3, Integer.parseInt(item.get("recordID")))) {
				wishColor =  Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3());
			}
			appHelpers.changePngColor(heartButton, wishColor);


			heartButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Membership is read again at click time rather than taken from bind, so each
					// tap flips whatever is currently stored.
					if (wishListManager.isInWishList(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), 3, Integer.parseInt(item.get("recordID")))) {
						wishListManager.deleteWishList(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), 3, Integer.parseInt(item.get("recordID")));

						appHelpers.changePngColor(heartButton, appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2(), "33"));
					}
					else {
						wishListManager.setWishList(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), 3, Integer.parseInt(item.get("recordID")), 1);

						appHelpers.changePngColor(heartButton, Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
					}
				}
			});
		}
	}

	public interface OnItemClickListener {
		void onItemClick(HashMap<String, String> item);
	}
	public interface OnItemLongClickListener {
		void onItemLongClick(HashMap<String, String> item);
	}
	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private class LoadingViewHolder extends RecyclerView.ViewHolder {
		public ProgressBar progressBar;

		public LoadingViewHolder(View itemView) {
			super(itemView);

			progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
		}
	}
}
