/*
 * Lists point-shop rewards and lets a verified customer claim one for points. Both requests go
 * through apiClass, and their replies return to getJSON by request code: GET_POINTS_SHOP fills
 * returnData and the list, and CLAIM_POINTS_SHOP updates the balance. The balance lives in the
 * "points_balance" session value and is mirrored in balancePoints, which fillInfo reloads each
 * time onResume inflates the sticky header into crumbs. returnData outlives view re-creation, so a
 * returning view reuses it instead of fetching again.
 */
package com.jaltaTix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meldeto.PointsShopAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PointsShopObject;
import com.global.globalConstants;
import com.jess.ui.TwoWayGridView;
import com.models.customerManager;
import com.paptap.R;

import devTools.apiClass;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointsShop_Fragment extends extendBaseFragment implements apiClass.OnJsonComplete {

	ArrayList<PointsShopObject> returnData = new ArrayList<>();
	ListView list;
	TwoWayGridView featuredVP, dealsVP;
	PointsShopAdapter adapter;
	/**
	 * In-memory copy of the session balance, reloaded in fillInfo on every resume and reduced
	 * after a successful claim.
	 */
	int balancePoints;
	/**
	 * Read from the arguments in onCreate and used as the screen title on each onCreateView.
	 */
	String original_biz_mod_mod_name = "";
	int usedPoints;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		db = new dbUtils(activity);
		imageLoader = new myImageLoader(activity);
        fillBundele();
		original_biz_mod_mod_name = getArguments().getString("biz_mod_mod_name");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mainLayout = inflater.inflate(R.layout.frame_shop_products, container, false);
		myInflater = inflater;

		setMainLabel(original_biz_mod_mod_name);
		showNested(false);

		// An empty list triggers a fetch; otherwise the rewards already held are shown without a
		// request.
		if(returnData.size() == 0) {
			getPointsShop();
		} else {
			fillData();
		}

		return mainLayout;
	}

	/**
	 * Replaces the progress dialog only when one exists and is not showing, then requests this
	 * business's shop. The reply arrives in getJSON as GET_POINTS_SHOP. When offline, only a
	 * no-internet message is shown.
	 */
	public void getPointsShop() {
		if(appHelpers.isOnline(getContext())) {
			if (((extendLayouts) getActivity()).pd != null && !((extendLayouts) getActivity()).pd.isShowing()){
				((extendLayouts) getActivity()).pd = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.menu_label_26), true, false);
			}
			apiClass api = new apiClass(globalConstants.GET_POINTS_SHOP, this, getContext());
			String apiURL = String.format("%s/api/user_api.php?action=%s&bizid=%s", appHelpers.getSession("paptapUrl", getContext()), "getPointsShop", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
			api.execute(apiURL, BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
		} else {
			appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
		}
	}

	public void fillData() {
		final TextView nothing_here = (TextView) mainLayout.findViewById(R.id.nothing_here);
		RecyclerView list = (RecyclerView) mainLayout.findViewById(R.id.gridview);

		nothing_here.setVisibility(View.GONE);
		list.setVisibility(View.VISIBLE);

		// With at least one item the RecyclerView gets a PointsShopAdapter. With a null or empty
		// list, the nothing-here text takes its place. Both paths end by closing the progress bar.
		if (returnData != null && returnData.size() > 0) {
			adapter = new PointsShopAdapter(getActivity(), returnData, R.layout.layout_points_shop,new PointsShopAdapter.OnItemClickListener() {
				@Override public void onItemClick(final PointsShopObject item) {
					// Unverified customers are asked to register before any balance check.
					if (!customerManager.isVerifiedCustomer(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id())) {
						((extendLayouts)getActivity()).askToRegister();
					} else if (balancePoints - item.getPoints() < 0) {
						// Reached when balancePoints minus the price is negative, e.g. 50 - 60 =
						// -10. An item costing exactly 50 gives 0 and goes on to purchaseDialog.
						appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.not_enough_points), "error", false);
					} else {
						purchaseDialog(item);
					}
				}
			}, new PointsShopAdapter.OnItemLongClickListener() {
				@Override public void onItemLongClick(PointsShopObject item) {
				}
			});

			list.setLayoutManager(new LinearLayoutManager(getContext()));
			list.setAdapter(adapter);
		} else {
			nothing_here.setText(getResources().getString(R.string.menu_label_267));
			nothing_here.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
			nothing_here.setVisibility(View.VISIBLE);
			list.setVisibility(View.GONE);
		}
		((extendLayouts) getActivity()).closePB();
	}

	/**
	 * Needs stiky to be inflated already, as onResume does just before calling it. balancePoints
	 * is parsed from the same session value that the label shows, so a value that is not an
	 * integer makes Integer.parseInt throw NumberFormatException.
	 */
	private void fillInfo(){
		LinearLayout subMenu = (LinearLayout) stiky.findViewById(R.id.subMenu);
		subMenu.setBackgroundColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4(), "CC"));

		TextView textLabel = (TextView) stiky.findViewById(R.id.textLabel);
		setPointsBalanceLabel();
		textLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

		balancePoints = Integer.parseInt(appHelpers.getSession("points_balance"));
	}

	private void setPointsBalanceLabel() {
		TextView textLabel = (TextView) stiky.findViewById(R.id.textLabel);
		textLabel.setText(String.format("%s %s", getResources().getString(R.string.points_balance), appHelpers.getSession("points_balance")));
	}

	/**
	 * Shows the item's text, its description when it is not empty, and its cost as "<points>
	 * <points label>". The positive button's handler is set after show(), because
	 * AlertDialog.getButton has no button before the dialog is shown.
	 */
	public void purchaseDialog(final PointsShopObject element) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View formView = inflater.inflate(R.layout.points_shop_get_alert, (ViewGroup)mainLayout, false);

		TextView tvText = (TextView) formView.findViewById(R.id.itemText);
		tvText.setText(element.getText());

		if(element.getDescription().isEmpty()) {
			formView.findViewById(R.id.descriptionWrapper).setVisibility(View.GONE);
		} else {
			TextView descriptionText = (TextView) formView.findViewById(R.id.descriptionText);
			descriptionText.setText(element.getDescription());
		}

		TextView costText = (TextView) formView.findViewById(R.id.costText);
		costText.setText(String.format("%s %s", element.getPoints(), getResources().getString(R.string.points)));


		AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
				.setPositiveButton(getResources().getString(R.string.menu_label_40), null)
				.setNegativeButton(getResources().getString(R.string.menu_label_60), null);

		final AlertDialog d = builder.create();

		d.setView(formView, 0, 0, 0, 0);
		d.show();

		d.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (appHelpers.isOnline(getContext())) {
					if (((extendLayouts) getActivity()).pd != null && !((extendLayouts) getActivity()).pd.isShowing()){
						((extendLayouts) getActivity()).pd = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.menu_label_26), true, false);
					}
					// usedPoints holds the price of the item claimed. The 604 reply subtracts it,
					// so taps on other items while the reply is awaited leave it unchanged.
					usedPoints = element.getPoints();
					// The request carries the item id, and its reply comes back to getJSON as
					// CLAIM_POINTS_SHOP.
					apiClass api = new apiClass(globalConstants.CLAIM_POINTS_SHOP, PointsShop_Fragment.this, getContext());
					String apiURL = String.format("%s/api/user_api.php?action=%s&bizid=%s&id=%s", appHelpers.getSession("paptapUrl", getContext()), "claimFromPointsShop", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), element.getId());
					api.execute(apiURL, BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
				} else {
					appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
				}
				// The dialog closes whether the request was sent or the no-internet message was
				// shown.
				d.dismiss();
			}
		});
	}

	@Override
	public void onPause() {
		// Pairs with onResume, which adds a freshly inflated sticky header to crumbs on every
		// resume.
		super.onPause();
		clearCrumbs();
	}

	@Override
	public void onResume() {
		super.onResume();
		// stiky is inflated again on each resume and added to crumbs before fillInfo reads its
		// views and the balance.
		stiky = myInflater.inflate(R.layout.layout_stiky_points, null);
		crumbs.addView(stiky);

		fillInfo();
	}

	/**
	 * Both replies first close the progress bar. A GET_POINTS_SHOP reply that fails to parse
	 * leaves jsMain null, and that null is still passed to getPointsShopFromJson.
	 */
	@Override public void getJSON(int requestCode, String json) {
		((extendLayouts) getActivity()).closePB();

		if (requestCode == globalConstants.GET_POINTS_SHOP) {
			JSONArray jsMain = null;
			try {
				jsMain = new JSONArray(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			returnData = BizInfo.getPointsShopFromJson(jsMain);
			fillData();
		}
		if (requestCode == globalConstants.CLAIM_POINTS_SHOP){
			try {
				JSONObject jsRet = new JSONObject(json);

				// Code "1" means the claim went through: usedPoints is subtracted, e.g. 120 - 50 =
				// 70, then stored back in the session and shown in the label. Any other code, or
				// unparsable JSON, shows something_went_wrong and leaves the balance as it was.
				if (jsRet.getString("code").equals("1")){
					balancePoints -= usedPoints;
					appHelpers.setSession("points_balance", String.valueOf(balancePoints));
					setPointsBalanceLabel();
					appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.benefit_yours), "error", false);
				} else {
					appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.something_went_wrong), "error", false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.something_went_wrong), "error", false);
			}
		}
	}
}
