/*
 * A CSS length held as a unit code and a float value.
 */
package cn.valbetor.tiny.frame.style;

import cn.valbetor.tiny.frame.TinyFrameContext;

public class Length {

	/**
	 * 1 px, 2 百分比, -1 未设定
	 */
	public final int unit;
	
	public float value;
	
	public Length() {
		unit = -1;
		value = -999999;
	}

	/**
	 * "12" becomes pixels times the display ratio and "50 %" becomes percent 50, unscaled; a "px"
	 * suffix throws NumberFormatException, and empty text throws IndexOutOfBoundsException from
	 * charAt(-1).
	 */
	public Length(String length) throws IndexOutOfBoundsException, NumberFormatException{
		String value = length.trim();
		int i = value.length()-1;
		if(value.charAt(i) == '%'){
			unit = 2;
			value = value.substring(0, i).trim();
		}else{
			unit = 1;
		}
		this.value = unit == 1 ? Float.parseFloat(value)*TinyFrameContext.ratio : Float.parseFloat(value);
	}
	
	@Override
	public String toString() {
		if(unit == 2) return value+"%";
		return ""+value;
	}

}
