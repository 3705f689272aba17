package com.jaltaTix;

import android.os.Bundle;

import com.agimind.widget.SlideHolder;
import com.paptap.R;

/**
 * Layout 2: the business app with its menu in a side panel (the list button opens it).
 */
public class Layout2 extends extendLayouts {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fillMainBundle("2");
        setContentView(R.layout.layout2);
        findViewById(R.id.imgButtonList).setOnClickListener(v -> ((SlideHolder) findViewById(R.id.slideHolder)).toggle());
        Layout1.open(this, new TabBarButtons2(), R.id.menuLayout2);
    }

    public void closeMenu() {
        ((SlideHolder) findViewById(R.id.slideHolder)).close();
    }
}
