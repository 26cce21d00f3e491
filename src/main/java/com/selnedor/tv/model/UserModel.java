/*
 * The signed-in user: id and token, nick name, logo and gold balance.
 */
package com.selnedor.tv.model;

import java.math.BigDecimal;

public class UserModel extends BaseModel {

    private static final long serialVersionUID = -215246317588603631L;

    private int userId;

    private String userToken;

    private String nickName;

    private String logo;

    /**
     * BigDecimal keeps the balance as an exact decimal, so adding or subtracting gold does not
     * pick up binary floating-point rounding.
     */
    private BigDecimal gold;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public BigDecimal getGold() {
        return gold;
    }

    public void setGold(BigDecimal gold) {
        this.gold = gold;
    }
}
