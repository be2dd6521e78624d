/*
 * Lets a src change reach the Video renderable at once, after the superclass has stored it;
 * without a renderable only the stored attribute remains.
 */
package cn.valbetor.tiny.tml.dom.impl;

import cn.valbetor.tiny.ui.Video;

public class VideoElement extends TmlElement {

	/*
	 * 仅处理 src 属性，其他由父类 TmlElement 处理
	 * @see cn.valbetor.tiny.tml.dom.impl.TmlElement#setAttribute(java.lang.String, java.lang.String)
	 */
	@Override
	public void setAttribute(String name, String value) {
		super.setAttribute(name, value);

		if ("src".equals(name) && renderable!=null) {
			((Video) renderable).setSrc(value);
		}
	}
}
