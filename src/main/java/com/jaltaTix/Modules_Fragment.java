/*
 * Shows the business's filtered modules as a tappable menu list and opens the module that is
 * tapped. onCreateView copies the filtered module map, keyed by the decimal strings "0", "1", and
 * so on, into a list. It binds that list through an ArrayAdapter wrapped in a bottom swing-in
 * animation adapter and sends clicks to menuClickDo. menuClickDo looks the module up again in the
 * same map by the clicked position, so list order and map keys must stay aligned.
 */
package com.jaltaTix;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizModData;
import com.biz.dataManagement.PTNotificationObject;
import com.global.Utils;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.paptap.R;

import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.util.ArrayList;

public class Modules_Fragment extends extendBaseFragment {

	ArrayList<PTNotificationObject> responseLevel = new ArrayList<>();
	ListView list;
	public boolean pagerpouse = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mainLayout = inflater.inflate(R.layout.pack_menu, container, false);
		activity = (Activity) mainLayout.getContext();
		myInflater = inflater;
		db = new dbUtils(activity);

		fillBundele();
		setMainLabel(biz_mod_mod_name);

		// The host activity must be an extendLayouts; any other host makes this cast throw
		// ClassCastException.
		if(getActivity() != null) {
            ((extendLayouts) getActivity()).closePB();
		}
		final ListView menulistView = (ListView) mainLayout.findViewById(R.id.pack_menu_list);

		pagerpouse = true;

		// Filled in an instance initializer by walking keys "0" to size-1, so list position i
		// always holds the module under key i, which menuClickDo relies on.
		final ArrayList<PTBizModData> menuValues = new ArrayList<PTBizModData>(){
			private static final long serialVersionUID = -1773393753338094625L;
			{
				for (int i = 0; i < BizInfo.BizProperty.get_filtered_biz_modules().size(); i++) {
					PTBizModData currMod = BizInfo.BizProperty.get_filtered_biz_modules().get(String.valueOf(i));
					add(currMod);
				}
			};
		};

		imageLoader = new myImageLoader(activity);

		// super.getView handles view recycling and the stock text1 binding; the text and colour
		// are then overwritten with the module name and theme colour 2.
		final ArrayAdapter<PTBizModData> adapter = new ArrayAdapter<PTBizModData>(activity, R.layout.pack_menu_item, android.R.id.text1, menuValues) {

			@Override
			@NonNull
			public View getView(int position, View convertView, @NonNull ViewGroup parent) {
				PTBizModData item = menuValues.get(position);

				View itemView = super.getView(position, convertView, parent);
				TextView tv = (TextView) itemView.findViewById(android.R.id.text1);

				tv.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
				tv.setText(item.getBiz_mod_name());

				final ImageView actionImage = (ImageView) itemView.findViewById(R.id.actionImage);

				// The icon name comes from the module id, e.g. id 12 gives mod12.svg, loaded from
				// themeUrl/templates/<theme name>/mod12.svg, cached under theme/<theme name>,
				// tinted with colour 2 and drawn at 27 by 27.
				String installFileName = String.format("mod%s.svg", item.getBiz_mod_id());
				String svgUrl = String.format("%s/templates/%s/%s", appHelpers.getSession("themeUrl", activity), BizInfo.BizProperty.themeObject.getBiz_theme_name(), installFileName);

				imageLoader.DisplaySVG(svgUrl, installFileName, actionImage, String.format("theme/%s", BizInfo.BizProperty.themeObject.getBiz_theme_name()), BizInfo.BizProperty.themeObject.getBiz_theme_color2(), 27, 27);

				return itemView;
			}

		};

		SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(adapter);
		animationAdapter.setAbsListView(menulistView);

		// getViewAnimator may return null, so the 80 ms duration is set only when an animator
		// exists.
		if (animationAdapter.getViewAnimator() != null) {
			animationAdapter.getViewAnimator().setAnimationDurationMillis(80);
		}

		menulistView.setAdapter(animationAdapter);
		menulistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				menuClickDo(position);
			}

		});


		return mainLayout;
	}

    /**
     * Resolves the module by using the position as a string key in the same filtered map the list
     * was built from. Module id "7" is not opened for admins; they get a snackbar with the
     * real_customers text instead, and only while the fragment is attached to an activity. All
     * other cases open the module through Utils.openModule with "0" as the second argument.
     */
    public void menuClickDo(int menuClickPosition){
        PTBizModData selectedMod = BizInfo.BizProperty.get_filtered_biz_modules().get(String.valueOf(menuClickPosition));
        Utils utils = new Utils(activity, this);
        if (selectedMod.getBiz_mod_id().equals("7") && BizInfo.BizProperty.get_is_admin()) {
            if (getActivity() != null) {
                appHelpers.showSnackBar(getActivity().findViewById(R.id.container_main),
                        getResources().getString(R.string.real_customers),R.color.white,Color.BLUE);
            }
        } else {
            utils.openModule(selectedMod, "0");
        }
    }

	@Override
	public void onResume() {
		showNested(false);
		super.onResume();
	}
}
