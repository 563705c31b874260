/*
 * Shows a device's energy use and what it costs. initViews reads the OriginDevice from the intent
 * extra "EXTRA_DEVICE" and requests its consumption from DeviceManager. On success it shows the
 * total and builds a three-tab pager of PowerSavingFragment pages for week, month and all time; on
 * failure the screen closes. The fragments list gathers every page the pager creates or restores.
 * After the currency dialog saves a new price and currency to PrefsManager, it uses that list to
 * make each page recompute its cost.
 */
package com.branenia.branenia.ui.bulb;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.branenia.data.devices.DeviceManager;
import com.branenia.branenia.R;
import com.branenia.branenia.ResponseCallback;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.protocol.control.PowerConsumption;
import com.mivira.framework.base.rx.RxSchedulers;
import com.mivira.framework.utils.DrawableUtils;
import com.mivira.framework.utils.PrefsManager;
import com.mivira.framework.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;

public class PowerSavingActivity extends MBaseActivity {
    /**
     * The launching intent must carry this device under "EXTRA_DEVICE", because device.uuid is
     * read right after it is assigned.
     */
    private OriginDevice device;
    /**
     * The order must match the switch in getItem (0 is week, 1 is month, 2 is total). The array
     * length also sets the page count.
     */
    private static final int[] periodTitles = {
            R.string.pastOneWeek,
            R.string.pastOneMonth,
            R.string.allTime
    };

    @BindView(R.id.iv_logo)
    ImageView mLogo;
    @BindView(R.id.tab_power)
    TabLayout mTabs;
    @BindView(R.id.page_power)
    ViewPager mPager;
    @BindView(R.id.totalConsumption)
    TextView mTotal;

    /**
     * This list is filled by both getItem and instantiateItem. onClick walks it to push price
     * changes to every page.
     */
    private List<PowerSavingFragment> fragments = new ArrayList<>();

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_power_consumption);

        getTitleLayout().setTitle(getString(R.string.powerConsumptionTitle));
        getTitleLayout().setLeftIcon(R.drawable.arraw_left, view -> finish());

        device = (OriginDevice) getIntent().getSerializableExtra("EXTRA_DEVICE");

        // The loading dialog opens before the request, and each callback dismisses it.
        showLoadingDialog(false);
        DeviceManager.getInstance().updatePowerConsumption(device.uuid)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.executorToMain())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<PowerConsumption>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        dismissDialog();
                        // A failed request closes the screen without showing any message.
                        finish();
                    }

                    @Override
                    public void onSuccess(PowerConsumption powerConsumption) {
                        dismissDialog();
                        // The raw total is divided by 1000, the same scaling the fragment uses
                        // before its kWh label. For example, 2500 becomes 2.5 in the formatted
                        // string.
                        mTotal.setText(String.format(getString(R.string.totalPowerConsumption), powerConsumption.getTotal() / 1000f));
                        setupPager(powerConsumption);
                    }
                });

        // The device's icon id is resolved through DrawableUtils, with branenia_logo_square passed
        // in as the default.
        Drawable drawable = ContextCompat.getDrawable(this, DrawableUtils.getDrawableIdOrDefault(this, device.getDevIconId(), R.drawable.branenia_logo_square));
        mLogo.setImageDrawable(drawable);
    }

    /**
     * setupPager runs only after the data arrives, so each page the adapter creates reads this
     * same powerConsumption object.
     */
    private void setupPager(PowerConsumption powerConsumption) {
        mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // getItem runs only when the fragment manager has no fragment for a position. The
                // value travels in the arguments under "KWh", the key PowerSavingFragment reads.
                PowerSavingFragment fragment = new PowerSavingFragment();
                Bundle bundle = new Bundle();
                int KWh = 0;
                switch (position) {
                    case 0:
                        KWh = powerConsumption.getWeek();
                        break;
                    case 1:
                        KWh = powerConsumption.getMonth();
                        break;
                    case 2:
                        KWh = powerConsumption.getTotal();
                        break;
                    // The default branch leaves 0, but it is never reached while getCount returns
                    // 3.
                    default:
                        break;
                }
                bundle.putInt("KWh", KWh);
                fragment.setArguments(bundle);
                fragments.add(fragment);
                return fragment;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // When a fragment is restored by the fragment manager, getItem is skipped, so it
                // is added to the list here. The contains check stops a second entry for fragments
                // that getItem already added.
                Object item = super.instantiateItem(container, position);
                if (!fragments.contains(item)) {
                    fragments.add((PowerSavingFragment) item);
                }
                return item;
            }

            @Override
            public int getCount() {
                return periodTitles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(periodTitles[position]);
            }
        });

        // The tabs take their labels from getPageTitle, which reads periodTitles.
        mTabs.setupWithViewPager(mPager);
    }

    /**
     * The dialog and its two input fields are built lazily on the first click and reused on every
     * later click.
     */
    private AlertDialog currencyDialog;
    private EditText priceInput;
    private EditText currencyInput;

    @OnClick(R.id.tv_currency)
    public void onClick(View view) {
        PrefsManager prefs = PrefsManager.getInstance();
        if (currencyDialog == null) {
            View customView = getLayoutInflater().inflate(R.layout.dialog_customize_currency, null);
            priceInput = customView.findViewById(R.id.electricity_price);
            currencyInput = customView.findViewById(R.id.tv_currency);
            currencyDialog = new AlertDialog.Builder(this)
                    .setView(customView)
                    .setTitle(getString(R.string.customize))
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        String priceInputString = priceInput.getText().toString();
                        String currencyInputString = currencyInput.getText().toString();
                        // Nothing is stored unless both fields have text; otherwise the dialog
                        // simply closes.
                        if (!StringUtils.isEmpty(priceInputString) && !StringUtils.isEmpty(currencyInputString)) {
                            prefs.putFloat("electricityPrice", Float.valueOf(priceInputString));
                            prefs.putString("currency", currencyInputString);
                            // Each page reads the new values back from PrefsManager and rewrites
                            // its cost text.
                            for (PowerSavingFragment fragment : fragments) {
                                fragment.updatePrice();
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancelUp, (dialog, which) -> {
                    })
                    .create();
        }

        // Every time the dialog opens, the fields are refilled from the stored values. Locale.ROOT
        // keeps a dot as the decimal separator, so a stored 0.5 shows as "0.50", and with nothing
        // stored it shows "0.00".
        String price = String.format(Locale.ROOT, "%.2f", prefs.getFloat("electricityPrice", 0f));
        String currency = prefs.getString("currency", getString(R.string.usd));
        priceInput.setText(price);
        // This puts the cursor at the end of the prefilled text.
        priceInput.setSelection(price.length());
        currencyInput.setText(currency);
        currencyInput.setSelection(currency.length());
        currencyDialog.show();
    }

}
