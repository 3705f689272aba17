package com.jaltaTix;

import android.os.Bundle;
import android.view.View;

import com.paptap.R;

/**
 * Layout 4: the business app without a tab bar; its menu is the full-screen magic menu that the
 * list button shows, closed again by any navigation.
 */
public class Layout4 extends extendLayouts {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fillMainBundle("4");
        setContentView(R.layout.layout4);
        final View menu = findViewById(R.id.magicSlideHolder);
        findViewById(R.id.imgButtonList).setOnClickListener(v -> menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        Layout1.open(this, new TabBarButtons1(), R.id.magicSlideHolder);
    }

    @Override
    public void onBackPressed() {
        View menu = findViewById(R.id.magicSlideHolder);
        if (menu.getVisibility() == View.VISIBLE) menu.setVisibility(View.GONE);
        else super.onBackPressed();
    }

    @Override
    public void changeFragment(Bundle pBundle, boolean addToStack, int animIn, int animOut, boolean duplicate) {
        findViewById(R.id.magicSlideHolder).setVisibility(View.GONE);
        super.changeFragment(pBundle, addToStack, animIn, animOut, duplicate);
    }
}
