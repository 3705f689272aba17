/*
 * Shows a paged news feed for the business in a RecyclerView and opens a tapped item as a level-2
 * screen. Network calls run on plain background threads that store their results in fields and
 * then post a code to mainHandler, which does all UI work on the main thread. Code 0 shows
 * apiError and leaves, 2 installs the first page, 1 rebuilds the list, and 3 appends a further
 * page. Paging uses oldestID, the recordID of the last item shown, as its cursor. A reply whose
 * first record has recordID "error" means there are no items.
 */
package com.jaltaTix;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldeto.NewsAdapter;
import com.biz.dataManagement.BizInfo;
import com.paptap.R;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class News_Fragment extends extendBaseFragment {

    /**
     * Holds the fragment only weakly, so a queued message does not keep a destroyed fragment
     * alive. Messages that arrive after the fragment is collected are dropped.
     */
    private static class mainHandler extends Handler {
        private final WeakReference<News_Fragment> myClassWeakReference;

        public mainHandler(News_Fragment myClassInstance) {
            myClassWeakReference = new WeakReference<News_Fragment>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            News_Fragment myClass = myClassWeakReference.get();
            if (myClass != null) {
                // handle message here
                if(msg.what == 0){
                    // Code 0: the worker sets apiError before sending. The handler shows it as an
                    // error toast, closes the progress bar and leaves the screen.
                    appHelpers.mess(myClass.activity, (ViewGroup)myClass.activity.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
                    ((extendLayouts) myClass.getActivity()).closePB();
                    ((extendLayouts) myClass.getActivity()).globalGoBack(true);
                }
                if(msg.what == 1){
                    myClass.fillList();
                }

                // Code 2, first page: an "error" first record shows the nothing-here text and
                // stops further loading. Otherwise the temporary reply becomes the list the
                // adapter shows.
                if(msg.what == 2){
                    if(myClass.responseNewsTemp.get(0).get("recordID").equals("error")){
                        ((extendLayouts) myClass.getActivity()).closePB();
                        myClass.mainLayout.findViewById(R.id.nothingHere).setVisibility(View.VISIBLE);
                        if (myClass.adapterNews != null) {
                            myClass.adapterNews.noMoreLoading = true;
                        }
                    }else{
                        myClass.responseNews = myClass.responseNewsTemp;
                        myClass.fillList();
                    }
                }

                // Code 3: a further page has been stored in responseNewsNew.
                if(msg.what == 3){
                    myClass.loadMoreNews();
                }

                super.handleMessage(msg);
            }
        }
    }

	ArrayList<HashMap<String, Object>> responseLevel = new ArrayList<HashMap<String, Object>>();
	RecyclerView list;
	int position;

	private final mainHandler handler = new mainHandler(this);
	/**
	 * The worker threads write only into responseNewsTemp (first page) and responseNewsNew (later
	 * pages). responseNews, the list bound to the adapter, is changed only from the handler on the
	 * main thread.
	 */
	LinkedList<HashMap<String, String>> responseNewsTemp = new LinkedList<HashMap<String, String>>();
	LinkedList<HashMap<String, String>> responseNews = new LinkedList<HashMap<String, String>>();
	LinkedList<HashMap<String, String>> responseNewsNew = new LinkedList<HashMap<String, String>>();

    NewsAdapter adapterNews = null;

    /**
     * oldestID is passed to get_news as the paging cursor. lastID holds the first record's
     * recordID from the latest fillList.
     */
    String oldestID = "";
    String lastID = "";


    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mainLayout = inflater.inflate(R.layout.frame_news, container, false);
		activity = (Activity) mainLayout.getContext();
		myInflater = inflater;
		db = new dbUtils(activity);

        list = (RecyclerView) mainLayout.findViewById(R.id.listNews);
		
		TextView nothingHere = (TextView) mainLayout.findViewById(R.id.nothingHere);
        nothingHere.setText(getResources().getString(R.string.menu_label_267));
        nothingHere.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
		
		// When checkOnline returns 0, nothing is loaded and the screen is left at once.
		if(checkOnline() != 0){
			fillBundele();
			fillInfo();
		} else {
			((extendLayouts)getActivity()).globalGoBack(true);
		}
		return mainLayout;
	}
	
	private void fillInfo(){	
		imageLoader = new myImageLoader(activity);
		setMainLabel(biz_mod_mod_name);
		fillData();
	}

	private void fillData(){	
		// Runs off the main thread: it caches the theme's clock.svg, then fetches the first page
		// with empty cursor arguments and reports through the handler. Any exception, including
		// one from getResources, is turned into code 0 with the communication error.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					
					if(!appHelpers.isOnline(activity)) {
						apiError = getResources().getString(R.string.menu_label_230);
						handler.sendEmptyMessage(0);
					}else{
						String themeName = BizInfo.BizProperty.themeObject.getBiz_theme_name();
						imageLoader.SaveImageFromUrl(String.format("%s/templates/%s/clock.svg", appHelpers.getSession("themeUrl", activity), themeName), String.format("theme/%s", themeName));
						responseNewsTemp = appApi.get_news(biz_id, "", "", activity);
						handler.sendEmptyMessage(2);
					}
				} catch (Exception ex) {
					apiError = getResources().getString(R.string.comunication_error);
					handler.sendEmptyMessage(0);
				}
			}
		});thread.start();
	}

    /**
     * Builds a new adapter from responseNews on every call. lastID and oldestID are taken from the
     * first and last records unless the first record is the "error" marker.
     */
    private void fillList(){
		if(responseNews != null) {
			if(!responseNews.get(0).get("recordID").equals("error")) {
				lastID = responseNews.get(0).get("recordID");
				oldestID = responseNews.get(responseNews.size()-1).get("recordID");
			}
		}

		adapterNews = new NewsAdapter(activity, responseNews, list, new NewsAdapter.OnItemClickListener() {
			@Override public void onItemClick(final HashMap<String, String> item) {
				try {
					// Opens the item as module 3 at level 2 with its recordID as md_parent.
					// Escaped quotes in the headline, \' and \", are unescaped and the result
					// trimmed to form the title.
					Bundle bundle = new Bundle();
					bundle.putString("biz_id", biz_id);
					bundle.putString("biz_num_mod", biz_num_mod);
					bundle.putString("modID", "3");
					bundle.putString("biz_mod_mod_name", item.get("headLine").replace("\\\'", "\'").replace("\\\"", "\"").trim());
					bundle.putString("ms_level_no", "2");
					bundle.putString("md_parent", item.get("recordID"));
					bundle.putString("ms_view_type", item.get("ms_view_type"));
					bundle.putString("fromMenu", "0");
					((extendLayouts)getActivity()).changeFragment(bundle);
					
				}catch(Exception e){e.printStackTrace();}
			}
		}, new NewsAdapter.OnItemLongClickListener() {
			@Override
			public void onItemLongClick(HashMap<String, String> item) {}
		}, new NewsAdapter.OnLoadMoreListener() {
			@Override public void onLoadMore() {
						// A null entry is appended as the loading row before the request starts.
						// loadMoreNews removes the last entry as its first step, which relies on
						// this placeholder still being last.
						responseNews.add(null);
						adapterNews.notifyItemInserted(responseNews.size() - 1);
				// Load more data for the recyclerview
				Thread thread = new Thread(new Runnable() {
					public void run() {
						try {
							if(!appHelpers.isOnline(activity)) {
								apiError = getResources().getString(R.string.menu_label_230);
								handler.sendEmptyMessage(0);
							}else{
								// Unlike the first load, this call passes oldestID as the cursor
								// and reports success with code 3.
								responseNewsNew = appApi.get_news(biz_id, "", oldestID, activity);
								handler.sendEmptyMessage(3);
							}
						} catch (Exception ex) {
							apiError = getResources().getString(R.string.comunication_error);
							handler.sendEmptyMessage(0);
						}
					}
				});thread.start();
			}
		});

		list.setLayoutManager(new LinearLayoutManager(getContext()));
		list.setAdapter(adapterNews);

		((extendLayouts) getActivity()).closePB();
	}

    /**
     * Runs on the main thread via code 3. It drops the placeholder, then appends the new page
     * unless its first record is "error", which marks the end and sets noMoreLoading. oldestID
     * moves to the last record, e.g. after a page ending with recordID 40 the next request sends
     * 40. isLoading is cleared last so the adapter may ask for another page.
     */
    private void loadMoreNews(){
        responseNews.remove(responseNews.size() - 1);
		adapterNews.notifyItemRemoved(responseNews.size());
        if(responseNewsNew != null) {
            if(!responseNewsNew.get(0).get("recordID").equals("error")) {
                for (int i=0; i<responseNewsNew.size(); i++){
                    responseNews.add(responseNewsNew.get(i));
                }
            }else{
                adapterNews.noMoreLoading = true;
            }
        }
        if(responseNews != null) {
            if(responseNews.size() > 0){
                oldestID = responseNews.get(responseNews.size()-1).get("recordID");
            }
        }
		adapterNews.notifyDataSetChanged();
		adapterNews.isLoading = false;
    }

	@Override
	public void onPause() {
		// webView and webViewAudio are each paused by calling WebView.onPause through reflection.
		// A failure is only logged, when it has a message, and super.onPause still runs.
		if (webView != null) {
			try {
				Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webView, (Object[]) null);
			} catch (Exception e) {
				if (e.getMessage() != null) {
					Log.e("error", e.getMessage());
				}
			}
		}

		if (webViewAudio != null) {
			try {
				Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webViewAudio, (Object[]) null);
			} catch (Exception e) {
				if (e.getMessage() != null) {
					Log.e("error", e.getMessage());
				}
			}
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		showNested(false);
	}
}
