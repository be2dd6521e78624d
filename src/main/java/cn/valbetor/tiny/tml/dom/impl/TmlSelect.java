/*
 * Element for the select tag that updates its Select view on the UI handler when value or disable
 * changes.
 */
package cn.valbetor.tiny.tml.dom.impl;

import cn.valbetor.tiny.ui.Select;

public class TmlSelect  extends TmlElement{
	@Override
	public void setAttribute(final String name, final String value) {
		super.setAttribute(name, value);
		// The repaint and the optional onTextChange(value, 0, 0) run later on the handler.
		// canExecuteTextChange is read at that point, so it must equal "true" when the task runs.
		if (name.toLowerCase().equals("value")) {
			 ((TmlDocument)ownerDocument).getContext().getHandler().post(new Runnable() {
				 public void run() {
					 Select s = (Select) renderable;
						if (s != null) {
							s.invalidate();
								if(getAttribute("canExecuteTextChange")!=null&&getAttribute("canExecuteTextChange").equals("true")){
	
									onTextChange(value,0,0);
								}
						}
				 }
			 });
		}
		if(name.toLowerCase().equals("disable")){
			((TmlDocument)ownerDocument).getContext().getHandler().post(new Runnable() {
				 public void run() {
					 if(renderable!=null){
						 Select select = (Select) renderable;
						 // Only the string "true" turns off clicks and focus; any other value
						 // turns them on.
						 boolean close = value.equals("true")?false:true;
						 select.setClickable(close);
						 select.setFocusable(close);
					 }
				 }
			 });
		}
	}
}
