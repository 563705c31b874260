package com.branenia.request;

import com.branenia.model.protocol.control.UpgradeInfo;

/**
 * Unlike the other requests, this does not extend ValueHolder. It just pairs the info with the
 * device uuid.
 */
public class UpgradeRequest {

    public String uuid;
    public UpgradeInfo upgradeInfo;

    public UpgradeRequest(UpgradeInfo info, String uuid) {
        this.uuid = uuid;
        this.upgradeInfo = info;
    }
}
