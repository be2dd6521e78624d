/*
 * Holds one property declaration inside a rule: a name plus the values that follow it in order,
 * appended one by one by the parser handler. toCSS renders the name and the space-joined values
 * for output. getProperty gives the same joined text without the name and keeps it after the first
 * call.
 */
package cn.valbetor.tiny.css;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Declaration implements Serializable {


	final long serialVersionUID = -1807663520598210509L;

	private String propertyName;

	//一条属性声明可能是多个属性值构成,比如padding: 12dp 13dp 12dp 14dp 
	private List<String> propertyValues = new ArrayList<String>();

	private String valueString;

	private Rule parentRule;
	public Declaration(Rule parent){
		this.parentRule=parent;
	}

	public void addValue(String value){

		propertyValues.add(value);
	}

	/**
	 * Returns null for every argument.
	 */
	public CssProperty getCSSProperty(String propertyName){
		return null;
	}

	//不使用参数,返回以空格连接的全部属性值,首次计算后缓存
	public String getProperty(String name){

		// The cached string is built once, so values added after the first call do not show up
		// here.
		if(valueString !=null){
			return valueString;
		}

		StringBuilder sb=new StringBuilder();
		int i=0;
		for (String value : propertyValues) {

			// i counts from 1, so only the last value gets no trailing space: ["12dp","13dp"]
			// becomes "12dp 13dp".
			i++;
			if(i==propertyValues.size()){
				sb.append(value);
			}else{
				sb.append(value).append(" ");
			}
		}
		valueString = sb.toString();
		return valueString;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}


	/**
	 * Rebuilds the text on each call instead of using the cache. For name padding and values 12dp
	 * and 13dp it returns "padding:12dp 13dp;". With no values it gives "padding:;".
	 */
	public String toCSS(){

		StringBuilder sb=new StringBuilder();
		
		
		
		int i=0;
		for (String value : propertyValues) {

			i++;
			if(i==propertyValues.size()){
				sb.append(value);
			}else{
				sb.append(value).append(" ");
			}
		}
		sb.append(";");
		
		return this.propertyName+":"+sb.toString();
		
	}


}
