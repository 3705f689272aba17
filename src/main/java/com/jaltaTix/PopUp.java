package com.jaltaTix;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.paptap.R;

import static com.biz.dataManagement.BizInfo.BizProperty;

/**
 * A greeting push over the layout activity: the business's name and the message
 * (extra biz_mod_mod_name); the button closes it.
 */
public class PopUp extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.action_popup);
        ((TextView) findViewById(R.id.popupTitle)).setText(BizProperty.bizGeneralInfoData.getBiz_short_name());
        TextView message = new TextView(this);
        message.setText(getIntent().getStringExtra("biz_mod_mod_name"));
        ((LinearLayout) findViewById(R.id.popupContent)).addView(message);
        TextView ok = (TextView) findViewById(R.id.popupAction);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> finish());
    }
}
