/*
 * Binds a list of deals to a RecyclerView in which a null entry stands for a loading row, and
 * watches scrolling to ask for the next page. The scroll listener sets isLoading before calling
 * onLoadMore, and nothing here sets it back. The owner must therefore clear isLoading after
 * appending a page, and drop its null row, for later pages to be requested.
 */
package com.elroZo;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.MarketDealObject;
import com.paptap.R;
import com.squareup.picasso.Picasso;

import devTools.appHelpers;

import java.util.ArrayList;

/**
 * The market's deals: a row per deal (its business's icon and name, the deal's title), a loading
 * row for a null entry, and onLoadMore when the list is scrolled down to its last row while no
 * page is loading (isLoading).
 */
public class MarketDealsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_DEAL = 0, TYPE_LOADING = 1;

    /**
     * Public so the owner can reset it to false once a page has arrived; while it is true,
     * scrolling requests nothing.
     */
    public boolean isLoading;
    private final Activity activity;
    private final ArrayList<MarketDealObject> deals;
    private final int layoutID;
    private final OnItemClickListener listener;
    private final OnItemLongClickListener longListener;

    public MarketDealsAdapter(Activity pActivity, ArrayList<MarketDealObject> pDeals, int pLayoutID, OnItemClickListener listener,
                              OnItemLongClickListener longListener, RecyclerView recyclerView, final OnLoadMoreListener loadMoreListener) {
        activity = pActivity;
        deals = pDeals;
        layoutID = pLayoutID;
        this.listener = listener;
        this.longListener = longListener;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Fires only on a downward scroll (dy > 0) and only when the last visible row is
                // the adapter's last position; with 20 entries, reaching position 19 triggers it.
                // The cast requires a LinearLayoutManager.
                if (dy > 0 && !isLoading && lm.findLastVisibleItemPosition() == getItemCount() - 1) {
                    // Set before the callback so that further onScrolled calls in the same scroll
                    // cannot ask for the same page twice.
                    isLoading = true;
                    loadMoreListener.onLoadMore();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return deals.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading row, so appending null shows the loading layout without a
        // separate flag.
        return deals.get(position) == null ? TYPE_LOADING : TYPE_DEAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Deal rows use the layout id given to the constructor, which must contain dealTitle,
        // bizName and bizIcon.
        View v = LayoutInflater.from(activity).inflate(viewType == TYPE_LOADING ? R.layout.layout_loading_item : layoutID, parent, false);
        // An empty anonymous holder is enough because views are looked up by id on each bind.
        return new RecyclerView.ViewHolder(v) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MarketDealObject deal = deals.get(position);
        if (deal == null) {
            // A loading row has nothing to fill.
            return;
        }
        View v = holder.itemView;
        ((TextView) v.findViewById(R.id.dealTitle)).setText(deal.getDealTitle());
        ((TextView) v.findViewById(R.id.bizName)).setText(deal.getBiz_short_name());
        // The icon URL is the session's paptapUrl followed by /icon/ and the deal's icon name;
        // returnImageURL also gets the bare icon name.
        String iconURL = appHelpers.returnImageURL(String.format("%s/icon/%s", appHelpers.getSession("paptapUrl", activity), deal.getBiz_icon()), deal.getBiz_icon());
        Picasso.with(activity).load(iconURL).into((ImageView) v.findViewById(R.id.bizIcon));
        // getAdapterPosition is read at click time rather than captured from position, so the
        // index reported stays current after rows are inserted or removed.
        v.setOnClickListener(view -> listener.onItemClick(deal, holder.getAdapterPosition(), deal.getDealType()));
        v.setOnLongClickListener(view -> {
            longListener.onItemLongClick(deal);
            // Returning true marks the long press as handled, so no ordinary click follows it.
            return true;
        });
    }

    public interface OnItemClickListener {
        void onItemClick(MarketDealObject item, int position, String type);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(MarketDealObject item);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
