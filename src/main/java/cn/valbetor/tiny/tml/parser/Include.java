/*
 * Plain holder for one found include tag: its start and end offsets in the page text and its url,
 * each set and read through an accessor.
 */
package cn.valbetor.tiny.tml.parser;

/**
 * One &lt;include url="..."/&gt; tag found in a page: its character range and its url.
 */
public class Include {

	private int start;
	private int end;
	private String url;

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
