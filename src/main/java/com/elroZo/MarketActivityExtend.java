package com.elroZo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.biz.dataManagement.MarketObject;
import com.paptap.R;

/**
 * Base of the market screens (layout market_activity): the market data they were started with
 * ("market_data"), and the loading and no-internet views over their content.
 */
public class MarketActivityExtend extends AppCompatActivity {
    public MarketObject marketData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.market_activity);
        marketData = (MarketObject) getIntent().getSerializableExtra("market_data");
    }

    public void showLoading() {
        findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        findViewById(R.id.loadingView).setVisibility(View.GONE);
    }

    public void showNoInternet(boolean show) {
        findViewById(R.id.noInternet).setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
