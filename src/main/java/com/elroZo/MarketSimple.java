package com.elroZo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.paptap.R;

import devTools.appHelpers;

/**
 * Hosts one market screen, the fragment com.elroZo.<fragment extra>, under its label. It answers
 * result 11, which has the caller refresh what the screen may have changed.
 */
public class MarketSimple extends MarketActivityExtend {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(11);
        findViewById(R.id.marketTabs).setVisibility(View.GONE);
        TextView label = (TextView) findViewById(R.id.marketLabel);
        label.setText(getIntent().getStringExtra("label"));
        label.setVisibility(View.VISIBLE);
        try {
            Fragment fragment = (Fragment) Class.forName(String.format("com.elroZo.%s", getIntent().getStringExtra("fragment"))).newInstance();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.marketFrame, fragment).commit();
        } catch (Exception e) {
            appHelpers.installDialog(this, true);
        }
    }
}
