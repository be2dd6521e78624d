/*
 * Holds one user's profile, copied field by field from a Smack VCard when one is passed in, and
 * keeps the VCard itself. The no-argument constructor leaves every field at its default. The
 * setters change only the copied fields and never write back to the VCard.
 */
package com.valbetor.openfire.model;

import com.valbetor.openfire.utils.StringUtil;

import org.jivesoftware.smackx.vcardtemp.packet.VCard;

/**
 * @see VCard
 */
public class User {

    private VCard vCard;
    /**
     * Neither constructor sets this; only setPswd fills it.
     */
    private String pswd;

	private Jid userJid;
	private String nickName;
	private String emailWork;
	private String emailHome;
	private String phoneWork;
	private String phoneHome;
	private String intro;
	private String sex;
	private String adrWork;
	private String adrHome;
	/**
	 * A coordinate stays 0 both here and in the constructor when the VCard lacks that field.
	 */
	private double lat = 0;
	private double lon = 0;
    private boolean noDisturb;
	/** 头像图片 */
	private String avatar;

	public User(){
    }
	
	public User(VCard vCard){
		
		// A null VCard leaves every field at its default: null strings and vCard, coordinates 0,
		// and noDisturb false.
		if(vCard == null) return ;
		
		this.vCard = vCard;
		
		// Without a jabber id, userJid stays null rather than holding an empty Jid.
		if(vCard.getJabberId() != null){
			userJid = new Jid(vCard.getJabberId(), StringUtil.getUsername(vCard.getJabberId()));
		} else {
			userJid = null;
		}
		nickName = vCard.getNickName();
		emailWork = vCard.getEmailWork();
		emailHome = vCard.getEmailHome();
		// Phones and regions are read under the fixed type keys shown, so work and home values
		// come from distinct keys.
		phoneWork = vCard.getPhoneWork("CELLWork");
		phoneHome = vCard.getPhoneHome("CELL");
		adrWork = vCard.getAddressFieldWork("REGIONWork");
		adrHome = vCard.getAddressFieldHome("REGION");
		intro = vCard.getField("intro");
		sex = vCard.getField("sex");
		// parseBoolean yields true only for "true" in any letter case: "TRUE" gives true, and
		// "yes" gives false.
		noDisturb = vCard.getField("noDisturb") == null ? false : Boolean.parseBoolean((vCard.getField("noDisturb")));
		// For example, "31.2" gives 31.2. Text that is not a number makes Double.valueOf throw
		// NumberFormatException out of this constructor.
		lat = vCard.getField("lat") == null ? 0 : Double.valueOf((vCard.getField("lat"))); 
		lon = vCard.getField("lon") == null ? 0 : Double.valueOf((vCard.getField("lon"))); 
	}

    public String getPswd() {
        return pswd;
    }

    public void setPswd(String pswd) {
        this.pswd = pswd;
    }

    public VCard getvCard() {
		return vCard;
	}

	/**
	 * The copied fields are not refreshed from the new VCard.
	 */
	public void setvCard(VCard vCard) {
		this.vCard = vCard;
	}

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Jid getUserJid() {
		return userJid;
	}
	public void setUserJid(Jid jid) {
		this.userJid = jid;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getEmailWork() {
		return emailWork;
	}
	public void setEmailWork(String emailWork) {
		this.emailWork = emailWork;
	}
	public String getEmailHome() {
		return emailHome;
	}
	public void setEmailHome(String emailHome) {
		this.emailHome = emailHome;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public String getPhoneWork() {
		return phoneWork;
	}
	public void setPhoneWork(String phoneWork) {
		this.phoneWork = phoneWork;
	}
	public String getPhoneHome() {
		return phoneHome;
	}
	public void setPhoneHome(String phoneHome) {
		this.phoneHome = phoneHome;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getAdrWork() {
		return adrWork;
	}
	public void setAdrWork(String adrWork) {
		this.adrWork = adrWork;
	}
	public String getAdrHome() {
		return adrHome;
	}
	public void setAdrHome(String adrHome) {
		this.adrHome = adrHome;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLon() {
		return lon;
	}
	public void setLon(double lon) {
		this.lon = lon;
	}
	
	public boolean isNoDisturb() {
		return noDisturb;
	}

	public void setNoDisturb(boolean noDisturb) {
		this.noDisturb = noDisturb;
	}

}
