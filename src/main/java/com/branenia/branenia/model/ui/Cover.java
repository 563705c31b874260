/*
 * Holds per-model cover data: a file name, a list of per-channel integer ratios and a float total
 * ratio. Only toString adds logic.
 */
package com.branenia.branenia.model.ui;

import java.util.List;

public class Cover {

    private List<Integer> channelRatio;
    private String fileName;
    private float totalRatio;

    public float getTotalRatio() {
        return totalRatio;
    }

    public void setTotalRatio(float totalRatio) {
        this.totalRatio = totalRatio;
    }

    public List<Integer> getChannelRatio() {
        return channelRatio;
    }

    public void setChannelRatio(List<Integer> channelRatio) {
        this.channelRatio = channelRatio;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Returns the file name, which is null until setFileName is called.
     */
    @Override
    public String toString() {
        return fileName;
    }
}
