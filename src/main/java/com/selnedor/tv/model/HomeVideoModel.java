package com.selnedor.tv.model;

import java.util.List;

/**
 * Groups the three home video sections: banners, top channels and per-channel groups.
 */
public class HomeVideoModel extends BaseModel {

    private static final long serialVersionUID = -4176506998609663675L;

    /**
     * Getters return the stored lists themselves, so changes a caller makes to them change this
     * model too.
     */
    private List<BannerModel> banner;

    private List<ChannelModel> topChannel;

    /**
     * Each group is a HomeVideoGroupModel; the list is null until set.
     */
    private List<HomeVideoGroupModel> channel;

    public List<BannerModel> getBanner() {
        return banner;
    }

    public void setBanner(List<BannerModel> banner) {
        this.banner = banner;
    }

    public List<ChannelModel> getTopChannel() {
        return topChannel;
    }

    public void setTopChannel(List<ChannelModel> topChannel) {
        this.topChannel = topChannel;
    }

    public List<HomeVideoGroupModel> getChannel() {
        return channel;
    }

    public void setChannel(List<HomeVideoGroupModel> channel) {
        this.channel = channel;
    }
}
