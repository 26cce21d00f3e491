/*
 * Describes a game type: id, name, logo, image, a sort flag and a bind bit mask. The four
 * containsX helpers all call containsModule with their own ModuleType to test one module's bits in
 * bind.
 */
package com.selnedor.tv.model;

import com.selnedor.tv.utils.EnumUtils.ModuleType;

public class GameTypeModel extends BaseModel {

    private static final long serialVersionUID = -112926216610471121L;

    private int id;

    private String name;

    private String logo;

    private String img;

    /**
     * A bit mask. With bind 0, every contains method returns false.
     */
    private int bind;

    private int sortFlag;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getBind() {
        return bind;
    }

    public void setBind(int bind) {
        this.bind = bind;
    }

    public int getSortFlag() {
        return sortFlag;
    }

    public void setSortFlag(int sortFlag) {
        this.sortFlag = sortFlag;
    }

    /**
     * bind holds the ModuleType keys of the modules this game type shows, or-ed together.
     */
    public boolean containsModule(ModuleType module) {
        // The test is true if any bit is shared, e.g. bind 0b0110 and a key 0b0100 give 0b0100,
        // which is not 0, so the module counts.
        return (bind & module.getKey()) != 0;
    }

    public boolean containsLive() {
        return containsModule(ModuleType.LIVE);
    }

    public boolean containsVideo() {
        return containsModule(ModuleType.VIDEO);
    }

    public boolean containsNews() {
        return containsModule(ModuleType.NEWS);
    }

    public boolean containsQuiz() {
        return containsModule(ModuleType.QUIZ);
    }
}
