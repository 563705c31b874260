/*
 * Shows one period's energy use and its cost. onActivityCreated reads the raw value from the "KWh"
 * argument, shows it divided by 1000 to three decimals, and then calls updatePrice. updatePrice
 * multiplies that figure by the price stored in PrefsManager and shows it with the stored
 * currency. PowerSavingActivity also calls updatePrice after a price change, and that call needs
 * onCreateView to have run first so usdView is set.
 */
package com.branenia.branenia.ui.bulb;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branenia.branenia.R;
import com.mivira.framework.utils.PrefsManager;

public class PowerSavingFragment extends Fragment {
    TextView kwhView;
    TextView usdView;
    private int kwhValue;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_power_saving, container, false);
        kwhView = view.findViewById(R.id.kwh);
        usdView = view.findViewById(R.id.usd);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // The value is written to the state under the same "KWh" key used in the arguments.
        state.putInt("KWh", kwhValue);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        kwhValue = getArguments().getInt("KWh");
        // For example, a raw 2500 shows as "2.500" followed by the kWh label.
        float KWh = kwhValue / 1000f;
        kwhView.setText(String.format("%.3f %s", KWh, getString(R.string.kwh)));

        updatePrice();
    }

    public void updatePrice() {
        float KWh = kwhValue / 1000f;
        PrefsManager prefs = PrefsManager.getInstance();
        float price = prefs.getFloat("electricityPrice", 0f);
        String currency = prefs.getString("currency", getString(R.string.usd));
        // For example, a raw 2500 at a stored price of 0.20 gives 2.5 × 0.2, shown as "0.50"
        // followed by the currency. With no price stored it shows "0.00".
        usdView.setText(String.format("%.2f %s", KWh * price, currency));
    }
}
