/*
 * Lists the one-, two- and three-gang wall switch types and starts the install flow for the one
 * the user taps. The tapped position goes to GangViewModel.selectGangCount, which publishes a
 * DeviceType. The getData observer here then picks the install or prepare intent from the region
 * of the type this screen was opened with. That starting type arrives in the TYPE extra and is
 * also given to the view model's initValue, whose emissions overwrite the deviceType field.
 */
package com.branenia.branenia.ui.wallswitch;

import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.branenia.enums.DeviceRegion;
import com.branenia.branenia.R;
import com.branenia.branenia.model.DeviceType;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.mivira.framework.widget.DividerDecoration;

import java.util.List;

import javax.inject.Inject;

import dagger.android.AndroidInjection;

public class MSS510GangsActivity extends MBaseActivity {

    @Inject
    ViewModelProvider.Factory viewModelFactory;

    GangViewModel gangViewModel;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Rows shown by the adapter; their order has to match the gang indexes GangViewModel expects,
     * with position 0 meaning one gang.
     */
    List<DeviceType> deviceTypes = DeviceType.MSS510H_LIST;

    private DeviceType deviceType;

    /**
     * The DeviceType travels as a Serializable under TYPE, the key initViews reads back.
     */
    public static Intent newIntent(Context context, DeviceType deviceType) {
        Intent intent = new Intent(context, MSS510GangsActivity.class);
        intent.putExtra("TYPE", deviceType);
        return intent;
    }

    @Override
    protected void beforeCreate() {
        AndroidInjection.inject(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_recyclerview);

        getTitleLayout().setTitle(getString(R.string.plsChooseUDevice));
        getTitleLayout().setLeftIcon(R.drawable.arraw_left, v -> finish());

        gangViewModel = ViewModelProviders.of(this, viewModelFactory).get(GangViewModel.class);

        BaseQuickAdapter baseQuickAdapter = new BaseQuickAdapter<DeviceType, BaseViewHolder>(R.layout.item_gang, deviceTypes) {

            @Override
            protected void convert(BaseViewHolder helper, DeviceType item) {
                bindItem(helper, item);
            }

            // Icon and label come from the adapter position, not from item. Positions 1 and 2 get
            // the two- and three-gang icons and any other position gets the one-gang icon. The
            // label uses position + 1, so position 2 reads as gang count 3.
            protected void bindItem(BaseViewHolder helper, DeviceType item) {
                int iconRes;
                switch (helper.getAdapterPosition()) {
                    case 1:
                        iconRes = R.drawable.icon_mss_520_h;
                        break;
                    case 2:
                        iconRes = R.drawable.icon_mss_530_h;
                        break;
                    case 0:
                    default:
                        iconRes = R.drawable.icon_mss_510_h;
                        break;
                }
                helper.setText(R.id.tv_device_name, getString(R.string.gangTemplate, helper.getAdapterPosition() + 1));
                helper.setImageResource(R.id.iv_device, iconRes);
            }
        };

        baseQuickAdapter.setOnItemClickListener((adapter, view, position) ->
        {
            // The clicked position is passed on unchanged as the gang index.
            gangViewModel.selectGangCount(position);
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration(
                getResources().getDimensionPixelOffset(R.dimen.dp_0_5),
                ContextCompat.getColor(this, R.color.div),
                recyclerView));
        recyclerView.setAdapter(baseQuickAdapter);

        deviceType = (DeviceType) getIntent().getSerializableExtra("TYPE");
        // Calling getData here creates typeLiveData, which selectGangCount needs before the first
        // tap.
        gangViewModel.getData()
                .observe(this, type -> navigateToInstall(type));
        gangViewModel.initValue(deviceType)
                .observe(this, type -> setDeviceType(type));

    }

    private void setDeviceType(DeviceType type) {
        this.deviceType = type;
    }

    /**
     * The branch uses the region of the opening type, not of the chosen one: UK goes to the
     * install intent, and other regions go to the prepare intent.
     */
    private void navigateToInstall(DeviceType type) {
        if (deviceType.getRegion().equals(DeviceRegion.UK))
            startActivity(WallSwitchInstallActivity.createIntentForType(this, type));
        else
            startActivity(WallSwitchInstallActivity.createPrepareIntentForType(this, type));
    }
}
