/*
 * Stands in for com.lamudi.phonefield.PhoneEditText (android-phone-field, which no registry
 * serves): called members only. A row of a country spinner (child 0) and the number field
 * (child 1); libphonenumber decides whether the number is valid for the chosen country.
 */
package com.lamudi.phonefield;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhoneEditText extends LinearLayout {
    private final Spinner spinner;
    private final EditText number;
    private final List<Country> countries = new ArrayList<>();

    public PhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        List<String> regions = new ArrayList<>(util.getSupportedRegions());
        Collections.sort(regions);
        for (String r : regions) countries.add(new Country(r, util.getCountryCodeForRegion(r)));
        spinner = new Spinner(context);
        spinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, countries));
        number = new EditText(context);
        number.setInputType(InputType.TYPE_CLASS_PHONE);
        addView(spinner);
        addView(number);
    }

    /** Selects the country of an ISO code such as "us"; an unknown code keeps the selection. */
    public void setDefaultCountry(String iso) {
        for (int i = 0; i < countries.size(); i++)
            if (countries.get(i).getCode().equalsIgnoreCase(iso)) spinner.setSelection(i);
    }

    public boolean isValid() {
        try {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            Country c = (Country) spinner.getSelectedItem();
            return util.isValidNumber(util.parse(number.getText().toString(), c.getCode()));
        } catch (Exception e) {
            return false;
        }
    }
}
