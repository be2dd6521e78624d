/*
 * Holds what one list row shows: a display name, two image addresses and a checked flag, through
 * plain getters and setters. MainAdapter reads the name and both addresses while binding a row.
 */
package com.example.hellotiny.tedraglist.entity;

public class UserInfo {
    private String name;
    private String urlAddress;

    private String imgAdress;
    private boolean isCheck;
public UserInfo(){

}
    /**
     * The image address comes first, before name and urlAddress.
     */
    public UserInfo(String imageAddress, String name, String urlAddress,boolean isCheck) {
        this.imgAdress = imageAddress;
        this.name = name;
        this.urlAddress = urlAddress;
        this.isCheck = isCheck;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrlAddress() {
        return urlAddress;
    }

    public String getImgAdress() {
        return imgAdress;
    }

    public void setImgAdress(String imgAdress) {
        this.imgAdress = imgAdress;
    }

    public void setUrlAddress(String urlAddress) {
        this.urlAddress = urlAddress;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
