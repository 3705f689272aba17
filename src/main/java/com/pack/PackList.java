/*
 * The activity shows the page, attaches an empty adapter, and then sends the pack request. The
 * reply later fills the list. Two structures grow in step: the adapter holds the shown names and
 * bizIds holds the matching business ids. A tapped row's position is therefore the index of its
 * id. Any reply that cannot be read shows the communication error message.
 */
package com.pack;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.global.ShortCut;
import com.paptap.R;

import devTools.apiClass;
import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A pack of apps (extras layout "applist", packid): the pack's name and its apps by name, from
 * app_pack.php getPack. A tap opens that business through ShortCut with the extras SplashScreen
 * gives a single business.
 */
public class PackList extends Activity implements apiClass.OnJsonComplete {
    /**
     * Entry i of bizIds is the business of adapter row i, so every add here must pair with an add
     * to the adapter.
     */
    private final ArrayList<String> bizIds = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pack_list);
        ListView list = (ListView) findViewById(R.id.pack_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        // The "fromsplash" flag with biz_id opens the business in ShortCut the way a
        // single-business launch does.
        list.setOnItemClickListener((parent, view, position, id) -> {
            Bundle b = new Bundle();
            b.putString("biz_id", bizIds.get(position));
            b.putString("fromsplash", "1");
            startActivity(new Intent(this, ShortCut.class).putExtras(b));
        });
        // The adapter is already attached, so rows the reply adds appear at once. Request code 1
        // is not checked by getJSON.
        new apiClass(1, this, this).execute(String.format("%s/api/app_pack.php?action=getPack&packid=%s",
                appHelpers.getSession("paptapUrl", this), getIntent().getStringExtra("packid")));
    }

    @Override
    public void getJSON(int requestCode, String json) {
        try {
            // A malformed reply, or one without applist or pack_name, throws here and is reported
            // through the error message.
            JSONObject pack = new JSONObject(json);
            JSONArray apps = pack.getJSONArray("applist");
            ((TextView) findViewById(R.id.pack_name)).setText(pack.getString("pack_name"));
            for (int i = 0; i < apps.length(); i++) {
                bizIds.add(apps.getJSONObject(i).getString("biz_id"));
                adapter.add(apps.getJSONObject(i).getString("biz_short_name"));
            }
        } catch (Exception e) {
            appHelpers.mess(this, null, getString(R.string.comunication_error), "error");
        }
    }
}
