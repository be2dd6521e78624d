/*
 * Orders items by sort letter: "@" comes first and "#" last. Among the rest, multi-character
 * letters come before single ones, and single characters outside A-Z come before A-Z; otherwise
 * String.compareTo decides. The raw Comparator casts, so an element that is not a DatalistItem
 * throws ClassCastException.
 */
package cn.valbetor.tiny.ui.widget.impl.datalist;

import java.util.Comparator;

public class PinyinComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		//字符串排序
		return compareItems((DatalistItem) o1, (DatalistItem) o2);
	}
	
	public int compareItems(DatalistItem lhs,DatalistItem rhs){
	        
		if (lhs.getSortLetter().equals(rhs.getSortLetter()) && (lhs.getSortLetter().equals("@") || lhs.getSortLetter().equals("#")))
			return 0;
		if (lhs.getSortLetter().equals("@")|| rhs.getSortLetter().equals("#")) 
			return -1;
		else if (lhs.getSortLetter().equals("#")|| rhs.getSortLetter().equals("@")) 
			return 1;
		else {
			// Example: "GROUP" against "A" gives -1, and "A" against "GROUP" gives 1. The [A-Z]
			// test is case-sensitive, so "a" counts as outside A-Z.
			if(lhs.getSortLetter().length()>1){
				return rhs.getSortLetter().length()>1 ? lhs.getSortLetter().compareTo(rhs.getSortLetter()) : -1;
			}
			
			if(lhs.getSortLetter().length()==1&&rhs.getSortLetter().length()>1){
				return 1;
			}
			if(lhs.getSortLetter().length()==1&&!lhs.getSortLetter().equals("@")&&!lhs.getSortLetter().equals("#")&&!lhs.getSortLetter().matches("[A-Z]")){
				return rhs.getSortLetter().matches("[A-Z]") ? -1 : lhs.getSortLetter().compareTo(rhs.getSortLetter());
			}
			if(rhs.getSortLetter().length()==1&&!rhs.getSortLetter().equals("@")&&!rhs.getSortLetter().equals("#")&&!rhs.getSortLetter().matches("[A-Z]")){
				return 1;
			}
			return lhs.getSortLetter().compareTo(rhs.getSortLetter());
		}
	}
}
