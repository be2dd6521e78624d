/*
 * Element for the switch tag that mirrors its value onto a Switch view through the UI handler.
 */
package cn.valbetor.tiny.tml.dom.impl;

import cn.valbetor.tiny.ui.Switch;

public class TmlSwitch extends TmlElement {

	@Override
	public void setAttribute(final String name, final String value) {

		if (name.toLowerCase().equals("value")) {
			// An unchanged value returns before storing or posting, so no refresh happens.
			if(value.equals(getAttribute(name))){
				return;
			}
			
			super.setAttribute(name, value);
			((TmlDocument) ownerDocument).getContext().getHandler().post(new Runnable() {
				public void run() {
					if (renderable != null) {
						Switch swit = (Switch) renderable;
						// Value "1" maps to state 2, and any other value maps to 3.
						int state = value.equals("1")?2:3;
						swit.setState(state);
						swit.refresh();
					}
				}
			});
		} else if(name.toLowerCase().equals("valuex")){
			// valuex stores under value without the equality check, then focuses the view for "1"
			// and blurs it otherwise.
			super.setAttribute("value", value);
			((TmlDocument) ownerDocument).getContext().getHandler().post(new Runnable() {
				public void run() {
					if (renderable != null) {
						Switch swit = (Switch) renderable;
						if(value.equals("1")){
							swit.focus();
						}else{
							swit.blur();
						}
						
						swit.refresh();
						
						
					}
				}
			});
		}
		else{
			super.setAttribute(name, value);
		}
	}
}
