package com.jaltaTix;

import android.os.Bundle;

import com.agimind.widget.SlideHolder;
import com.paptap.R;

/**
 * Layout 3: the business app with its menu in a side panel (the list button opens it).
 */
public class Layout3 extends extendLayouts {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fillMainBundle("3");
        setContentView(R.layout.layout3);
        findViewById(R.id.imgButtonList).setOnClickListener(v -> ((SlideHolder) findViewById(R.id.slideHolder)).toggle());
        Layout1.open(this, new TabBarButtons3(), R.id.menuLayout3);
    }

    public void closeMenu() {
        ((SlideHolder) findViewById(R.id.slideHolder)).close();
    }
}
