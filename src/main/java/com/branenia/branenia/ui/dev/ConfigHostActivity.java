/*
 * Developer screen for the server endpoints. Four fields are prefilled from AccountManager: host,
 * backup host, port and HTTP URL. Save writes all four; reset restores host, port and HTTP URL
 * from BraneniaConfig. After either, a logged-in session gets BaseApplication.onAppExit, and
 * otherwise the screen just finishes. Below the fields, a list shows each connection from
 * MqttConnectionManager with its host, region, state and subscription flag.
 */
package com.branenia.branenia.ui.dev;

import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jakewharton.rxbinding.view.RxView;
import com.branenia.BraneniaConfig;
import com.branenia.data.account.AccountManager;
import com.branenia.connection.MqttConnectionManager;
import com.branenia.branenia.R;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.mivira.framework.base.BaseApplication;
import com.mivira.mqtt.MqttCenter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ConfigHostActivity extends MBaseActivity {

    @BindView(R.id.et_http)
    TextInputEditText et_http;

    @BindView(R.id.et_host)
    TextInputEditText etHost;

    @BindView(R.id.input_host)
    TextInputLayout inputHost;

    @BindView(R.id.et_host_backup)
    TextInputEditText etHostBackup;

    @BindView(R.id.input_host_backup)
    TextInputLayout inputHostBackup;

    @BindView(R.id.et_port)
    TextInputEditText etPort;

    @BindView(R.id.input_port)
    TextInputLayout inputPort;

    @BindView(R.id.bt_save)
    Button bt_save;

    @BindView(R.id.bt_reset)
    Button bt_reset;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Rows are MqttCenter objects; bindDebugInfo reads host, region, state and isSubscribed from
     * each one.
     */
    BaseQuickAdapter<MqttCenter, BaseViewHolder> debugInfoAdapter;


    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_confg_host);
        getTitleLayout().setTitle("Config");
        getTitleLayout().setLeftIcon(R.drawable.arraw_left, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        final String host = AccountManager.getInstance().getHost();
        final String host2 = AccountManager.getInstance().getSecondHost();
        int port = AccountManager.getInstance().getPort();
        String httpHost = AccountManager.getInstance().getHttpUrl();

        // The int port becomes text by concatenating it with an empty string.
        etPort.setText("" + port);
        etHostBackup.setText(host2);
        etHost.setText(host);
        et_http.setText(httpHost);
        // throttleFirst passes on the first click and drops any others within 300 ms, so one tap
        // saves once. bindToLifecycle ends the subscription along with the activity.
        RxView.clicks(bt_save).throttleFirst(300L, TimeUnit.MILLISECONDS).compose(bindToLifecycle())
                .subscribe(
                        unused -> {
                            // The port must be numeric; it is checked before anything is saved.
                            final int newPort;
                            try {
                                newPort = Integer.parseInt(etPort.getText().toString());
                            } catch (NumberFormatException e) {
                                // The error shows on the port field, and the early return means no
                                // field is written.
                                inputPort.setError("Port must be a number");
                                return;
                            }
                            // Both host fields are stored exactly as typed, including empty text;
                            // only the port is checked.
                            AccountManager.getInstance().setHost(etHost.getText().toString());
                            AccountManager.getInstance().setSecondHost(etHostBackup.getText().toString());
                            AccountManager.getInstance().setPort(newPort);
                            AccountManager.getInstance().setHttpUrl(et_http.getText().toString());
                            if (AccountManager.getInstance().isLoggedIn()) {
                                ((BaseApplication) BaseApplication.getAppContext()).onAppExit();
                            } else {
                                finish();
                            }
                        }
                );
        RxView.clicks(bt_reset).throttleFirst(300L, TimeUnit.MILLISECONDS).compose(bindToLifecycle())
                .subscribe(
                        unused -> {
                            // Reset restores host, port and HTTP URL from BraneniaConfig but leaves
                            // the backup host unchanged.
                            AccountManager.getInstance().setHost(BraneniaConfig.baseHost);
                            AccountManager.getInstance().setPort(BraneniaConfig.port);
                            AccountManager.getInstance().setHttpUrl(BraneniaConfig.baseUrl);
                            if (AccountManager.getInstance().isLoggedIn()) {
                                ((BaseApplication) BaseApplication.getAppContext()).onAppExit();
                            } else {
                                finish();
                            }
                        }
                );


        debugInfoAdapter = new BaseQuickAdapter<MqttCenter, BaseViewHolder>(R.layout.item_debug_info) {
            @Override
            protected void convert(BaseViewHolder holder, MqttCenter item) {
                bindDebugInfo(holder, item);
            }

            protected void bindDebugInfo(BaseViewHolder holder, MqttCenter mqttCenter) {
                // The key column shows the host followed by its region in parentheses.
                holder.setText(R.id.tv_key, String.format("%s(%s)", mqttCenter.getHost(), mqttCenter.getRegion()));
                String state = "";
                // Codes 1 to 4 each get a label, followed by the raw code and the subscription
                // flag. For example, state 4 while subscribed shows "Connected(4,true)".
                switch (mqttCenter.getConnectionState()) {
                    case 1:
                        state = String.format("Disconnecting(%d,%b)", mqttCenter.getConnectionState(), mqttCenter.isSubscribed());
                        break;

                    case 2:
                        state = String.format("Disconnected(%d,%b)", mqttCenter.getConnectionState(), mqttCenter.isSubscribed());
                        break;

                    case 3:
                        state = String.format("Connecting(%d,%b)", mqttCenter.getConnectionState(), mqttCenter.isSubscribed());
                        break;

                    case 4:
                        state = String.format("Connected(%d,%b)", mqttCenter.getConnectionState(), mqttCenter.isSubscribed());
                        break;

                    // Any other code leaves the value column empty.
                    default:
                        break;
                }

                holder.setText(R.id.tv_value,
                        state
                );

            }


        };

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(debugInfoAdapter);
        // The connections are copied into a new ArrayList for the adapter. setNewData is called
        // only here, so connections added later are not listed.
        List<MqttCenter> mqttCenters = new ArrayList<>();
        for (MqttCenter mqttCenter : MqttConnectionManager.getInstance().getConnections()) {
            mqttCenters.add(mqttCenter);
        }

        debugInfoAdapter.setNewData(mqttCenters);
    }
}
