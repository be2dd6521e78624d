/*
 * Holds the data for one list row: a display name, the sort letter that decides its order and
 * section, an image URL, and four contact text fields. The second set of accessors reads and
 * writes the same fields under the widget's names, so a value set through one set is seen through
 * the other.
 */
package cn.valbetor.tiny.ui.widget.impl.datalist;

public class DatalistItem {

    /**
     * Read only by cellType 4 rows whose sort letter is exactly "GROUP", where it replaces the
     * header text.
     */
    public String groupName;
    
	private String name;
	/**
	 * Must be non-null and non-empty: the adapter reads its first character and the comparator
	 * calls equals on it.
	 */
	private String sortLetter; // 显示数据拼音的首字母
	private String imageUrl;
	private String custName;
	private String custNameType;
	private String custPhone;
	private String custPhoneType;

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getSortLetter() {
		return sortLetter;
	}

	public void setSortLetter(String sortLetter) {
		this.sortLetter = sortLetter;
	}

	public String getImageUrl() {
		return imageUrl;
	}
	
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public String getCustName() {
		return custName;
	}

	public void setCustName(String custName) {
		this.custName = custName;
	}

	public String getCustNameType() {
		return custNameType;
	}

	public void setCustNameType(String custNameType) {
		this.custNameType = custNameType;
	}

	public String getCustPhone() {
		return custPhone;
	}

	public void setCustPhone(String custPhone) {
		this.custPhone = custPhone;
	}

	public String getCustPhoneType() {
		return custPhoneType;
	}

	public void setCustPhoneType(String custPhoneType) {
		this.custPhoneType = custPhoneType;
	}

	/*
	 * The widget's names for the same fields: imgSrc is the icon, mainMsg/mainDes the name and its
	 * type, subMsg/subDes the phone and its type, and the letter the sort letter.
	 */
	public String getImgSrc() {
		return imageUrl;
	}

	public void setImgSrc(String imgSrc) {
		this.imageUrl = imgSrc;
	}

	public String getMainMsg() {
		return custName;
	}

	public void setMainMsg(String mainMsg) {
		this.custName = mainMsg;
	}

	public String getMainDes() {
		return custNameType;
	}

	public void setMainDes(String mainDes) {
		this.custNameType = mainDes;
	}

	public String getSubMsg() {
		return custPhone;
	}

	public void setSubMsg(String subMsg) {
		this.custPhone = subMsg;
	}

	public String getSubDes() {
		return custPhoneType;
	}

	public void setSubDes(String subDes) {
		this.custPhoneType = subDes;
	}

	/**
	 * There is no matching getter; the value is read back through getSortLetter.
	 */
	public void setLetter(String letter) {
		this.sortLetter = letter;
	}

}
