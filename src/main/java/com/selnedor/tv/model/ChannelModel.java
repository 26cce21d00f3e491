package com.selnedor.tv.model;

public class ChannelModel extends BaseModel {

    private static final long serialVersionUID = -3039696747141719581L;

    private String name;

    private int id;

    private String logo;

    private boolean isHot;

    public int getId() {
        return id;
    }

    public void setId(int ChannelID) {
        this.id = ChannelID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public boolean getIsHot() {
        return isHot;
    }

    public void setIsHot(boolean isHot) {
        this.isHot = isHot;
    }

    /**
     * The "show all" channel has no real Id. When Id == -1, show all.
     * @return true, if Id == -1
     */
    public boolean isShowAll(){
        return id == -1;
    }

    /**
     * Create the "show all" channel, which has Id == -1.
     * @return the "show all" channel
     */
    public static ChannelModel createShowAllChannel() {
        ChannelModel channelModel = new ChannelModel();
        channelModel.setId(-1);
        channelModel.setName("全部");
        return channelModel;
    }

	/**
	 * Create a fake new instance.
	 */
	public static ChannelModel fakeNewInstance() {
		ChannelModel channelModel = new ChannelModel();
		channelModel.setName("解说解说解说");
		channelModel.setLogo("http://static.videoportal.example/Pic/20141114/1415977022.jpg");
		return channelModel;
	}
}
