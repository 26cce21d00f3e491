/*
 * One page of channels, plus the flag telling whether more pages follow.
 */
package com.selnedor.tv.model;

import java.util.List;

public class ChannelListModel extends BaseModel {

    private static final long serialVersionUID = 1158220212353014213L;

    private boolean isLastPage;

    private List<ChannelModel> channels;

    /**
     * Named getIsLastPage rather than isLastPage, so bean-based mappers see a property called
     * isLastPage.
     */
    public boolean getIsLastPage() {
        return isLastPage;
    }

    public void setIsLastPage(boolean isLastPage) {
        this.isLastPage = isLastPage;
    }

    public List<ChannelModel> getChannels() {
        return channels;
    }

    public void setChannels(List<ChannelModel> channels) {
        this.channels = channels;
    }
}
