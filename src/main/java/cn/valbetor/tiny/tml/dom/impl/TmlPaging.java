/*
 * Element for the paging and flipper tags that drives a Paging view: currentpage moves it, while
 * slideable and canScrollNum configure it.
 */
package cn.valbetor.tiny.tml.dom.impl;

import cn.valbetor.tiny.ui.Paging;

public class TmlPaging extends TmlElement{

	/**
	 * Stores the page, then acts only when a view exists and the page differs from its
	 * currentPage: it updates that field, fires onpaged and moves, with or without a slide.
	 * Example: at page 2, "2" does nothing, while "3" fires onpaged(3).
	 */
	public void setCurrentPage(final String val ,boolean slide) {
		super.setAttribute("currentpage", val);

		Paging p = (Paging) renderable;

		final Integer page = Integer.valueOf(val);
		if (p != null) {
			if (page.intValue() != p.currentPage) {
				p.currentPage = page;
				onpaged(page);
				((TmlDocument) ownerDocument).getContext();
				if (renderable != null) {
					p.goToPage(page, slide);
				}
			}
		}
	}

	@Override
	public void setAttribute(final String name, final String value) {
		super.setAttribute(name, value);
		// Same page logic as setCurrentPage, always sliding. The currentpage name ignores case,
		// but slideable and canScrollNum must match exactly. Boolean.valueOf gives true only for
		// "true" in any case.
		if(name.toLowerCase().equals("currentpage")){
			Paging p = (Paging) renderable;
			final Integer page = Integer.valueOf(value);
			if (p != null) {
				if (page.intValue() != p.currentPage) {
					p.currentPage = page;
					onpaged(page);
					((TmlDocument) ownerDocument).getContext();
					if (renderable != null) {
						p.goToPage(page, true);
					}
				}
			}
		}
		if ("slideable".equals(name) && renderable != null) {
			boolean slideable = Boolean.valueOf(value);
			Paging paging = (Paging) renderable;
			paging.setSlideable(slideable);

		}
		
		if ("canScrollNum".equals(name) && renderable != null) {
			int num = Integer.parseInt(value);
			Paging paging = (Paging) renderable;
			paging.setCanScrollNum(num);

		}
	}
}
