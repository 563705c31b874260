package com.branenia.request;

import com.branenia.model.protocol.control.UpgradeInfo;

/**
 * Unlike the other requests, this does not extend ValueHolder. It just pairs the info with the
 * device uuid, kept in the token field.
 */
public class UpgradeRequest {

    public String token;
    public UpgradeInfo upgradeInfo;

    public UpgradeRequest(UpgradeInfo info, String uuid) {
        this.token = uuid;
        this.upgradeInfo = info;
    }
}
