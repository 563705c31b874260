package com.branenia.request;

import com.branenia.model.protocol.control.UpgradeInfo;

/**
 * Unlike the other requests, this does not extend ValueHolder. It just pairs the info with a
 * token.
 */
public class UpgradeRequest {

    public String token;
    public UpgradeInfo upgradeInfo;

    public UpgradeRequest(UpgradeInfo info, String token) {
        this.token = token;
        this.upgradeInfo = info;
    }
}
