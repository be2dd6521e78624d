/*
 * Elements add recursive searches over the child tree and keep a parsed list of class names beside
 * the attribute map. Each search walks the children in order and adds a matching child, then
 * everything the same search finds inside that child. Results therefore come in depth-first
 * document order and never include the element the search starts from. Most searches loop over a
 * shallow clone of the child vector, so a change to this element's child list during the loop does
 * not disturb it. The class attribute must be set through setAttribute for getClassNames to stay
 * in step with the map.
 */
package cn.valbetor.tiny.tml.dom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

public class Element extends Node {

	protected volatile Object treeLock = this;

	/**
	 * Whitespace-separated tokens of the last class value given to setAttribute; null until then.
	 */
	protected String[] classNameArray;

	private HashMap<String, List> classNameFoundList = new HashMap<String, List>();

	private boolean listUpdate = false;

	@Override
	public void appendChild(Node newChild) {
		this.listUpdate = true;
		super.appendChild(newChild);
	}

	public String[] getClassNames() {
		return this.classNameArray;
	}

	public Element getElementById(String id) {
		// The first match in depth-first order wins; the result is null when no descendant has
		// that id, and the element itself is never checked.
		List<Element> list = this.getElementsByAttribute("id", id);
		if (list.size() > 0) {
			Element elem = list.get(0);
			return elem;
		}
		return null;
	}

	public List getElementsByAttribute(String attrName, String value) {
		List<Element> rsList = new LinkedList<Element>();

		List<Node> clone = (List<Node>) this.children.clone();

		for (Object elemObj : clone) {

			if (elemObj instanceof Element) {
				Element elem = (Element) elemObj;

				if (elem.getAttribute(attrName) != null) {
					// This is an exact, case-sensitive comparison; a null value never matches,
					// because the stored attribute is non-null at this point.
					if (elem.getAttribute(attrName).equals(value))
						rsList.add(elem);
				}

				List innList = elem.getElementsByAttribute(attrName, value);
				int cnt = innList.size();
				for (int i = 0; i < cnt; i++) {
					rsList.add((Element) innList.get(i));
				}
			}
		}

		return rsList;
	}

	public List getElementsByAttributeHasValue(String attrName, String value) {
		List<Element> rsList = new LinkedList<Element>();

		List<Node> clone = (List<Node>) this.children.clone();

		for (Object elemObj : clone) {

			if (elemObj instanceof Element) {

				Element elem = (Element) elemObj;

				if (elem.hasAttributes() && elem.getAttribute(attrName) != null) {

					String attrValue = elem.getAttribute(attrName);
					String[] array = new String[1];
					// A value containing a space is split at each whitespace character, and each
					// token is tested with contains, which is a substring match: "btn" matches the
					// token "btn-primary".
					if ((attrValue.contains(" "))) {

						array = attrValue.split("\\s");

					} else {

						array[0] = attrValue;
					}

					for (int i = 0; i < array.length; i++) {
						if ((array[i].contains(value))) {
							// The element is added once per matching token, so class "btn
							// btn-primary" searched for "btn" adds it twice.
							rsList.add(elem);
						}
					}
				}

				List innList = elem.getElementsByAttributeHasValue(attrName, value);
				int cnt = innList.size();
				for (int i = 0; i < cnt; i++) {
					rsList.add((Element) innList.get(i));
				}
			}
		}

		return rsList;
	}

	public List getElementsByAttributeName(String attrName) {
		List<Element> rsList = new ArrayList<Element>();

		List<Node> clone = (List<Node>) this.children.clone();

		for (Object elemObj : clone) {

			if (elemObj instanceof Element) {

				Element elem = (Element) elemObj;

				if (elem.getAttribute(attrName) != null) {

					rsList.add(elem);
				}

				List innList = elem.getElementsByAttributeName(attrName);
				int cnt = innList.size();
				for (int i = 0; i < cnt; i++) {
					rsList.add((Element) innList.get(i));
				}
			}
		}

		return rsList;
	}

	public List getElementsByClassNameHasValue(String className) {
		List<Element> rsList = new ArrayList<Element>();

		// This loop runs over the live child vector rather than a clone, so it must not overlap a
		// change to this element's children.
		List<Node> clone = (List<Node>) this.children;

		for (Object elemObj : clone) {

			if (elemObj instanceof Element) {
				Element elem = (Element) elemObj;

				if (elem.getClassNames() != null) {
					for (int i = 0; i < elem.getClassNames().length; i++) {

						// Tokens are compared exactly, not by substring; a class listed twice, as
						// in "a a", adds the element twice.
						if (elem.getClassNames()[i].equals(className)) {

							rsList.add(elem);
						}
					}
				}

				List innList = elem.getElementsByClassNameHasValue(className);
				int cnt = innList.size();
				for (int i = 0; i < cnt; i++) {
					rsList.add((Element) innList.get(i));
				}
			}
		}

		return rsList;
	}

	public List getElementsByTagName(String tag) {
		List<Element> rsList = new ArrayList<Element>();

		List<Node> clone = (List<Node>) this.children.clone();

		for (Object elemObj : clone) {

			if (elemObj instanceof Element) {

				Element elem = (Element) elemObj;

				// Names are compared case-sensitively, so "TML" does not match "tml".
				if (elem.getNodeName().equals(tag)) {

					rsList.add(elem);
				}

				List innList = elem.getElementsByTagName(tag);
				int cnt = innList.size();
				for (int i = 0; i < cnt; i++) {
					rsList.add((Element) innList.get(i));
				}
			}
		}

		return rsList;
	}

	/**
	 * Only direct children are examined, with no recursion, and each child element whose name is
	 * absent from the array is kept: children div, script and p with {"script","style"} give div
	 * and p.
	 */
	public List<Element> getElementsByTagNameNotEqual(String[] tag) {
		List<Element> rsList = new LinkedList<Element>();

		List<Node> clone = (List<Node>) this.children.clone();

		for (Object elemObj : clone) {

			if (elemObj instanceof Element) {
				Element elem = (Element) elemObj;

				boolean flag = false;
				for (String str : tag) {
					if (str.equals(elem.getNodeName())) {
						flag = true;
					}
				}

				if (!flag) {
					rsList.add(elem);
				}
			}
		}

		return rsList;
	}

	/**
	 * Same test as getElementsByTagName, limited to direct children.
	 */
	public List getElementsByTagNameWithoutGrandson(String tag) {
		List<Element> list = new ArrayList<Element>();

		List<Node> clone = (List<Node>) this.children.clone();

		for (Object elemObj : clone) {

			if (elemObj instanceof Element) {

				Element elem = (Element) elemObj;
				if (elem.getNodeName().equals(tag)) {

					list.add(elem);
				}
			}
		}

		return list;
	}

	public String getTagName() {
		return this.nodeName;
	}

	@Override
	public boolean hasAttribute(String nodeName) {

		if (this.attributes.containsKey(nodeName)) {
			return true;
		}

		return false;
	}

	@Override
	public void insertBefore(Node newOne, Node ref) {

		super.insertBefore(newOne, ref);
	}

	/**
	 * Only the map entry is removed; getClassNames keeps returning the array built by the last
	 * class assignment.
	 */
	public void removeAttribute(String attrName) {

		if (hasAttribute(attrName)) {
			this.attributes.remove(attrName);
		}
	}

	@Override
	public Node removeChild(Node child) {

		this.listUpdate = true;

		return super.removeChild(child);
	}

	@Override
	public void setAttribute(String name, String value) {

		super.setAttribute(name, value);

		// The name is matched ignoring case, so "CLASS" also rebuilds the array. The value must be
		// non-null here, because contains is called on it.
		if (name.toLowerCase().equals("class")) {

			if (value.contains(" ")) {

				// StringTokenizer splits on spaces, tabs, newlines, carriage returns and form
				// feeds and skips empty runs, so "a  b" gives two tokens. The split happens only
				// when a plain space is present, so "a\tb" stays one token.
				StringTokenizer st = new StringTokenizer(value);
				this.classNameArray = new String[st.countTokens()];

				for (int i = 0; i < classNameArray.length; i++) {
					this.classNameArray[i] = st.nextToken();
				}
			} else {
				this.classNameArray = new String[1];
				this.classNameArray[0] = value;
			}
		}
	}

	public void setOwnerDocument(Document document) {
		this.ownerDocument = document;
	}

	@Override
	public String toNodeString() {

		StringBuilder builder = new StringBuilder();

		// The name sits on its own line, and each child's rendering gets one more newline; an
		// element child already ends with one, so it is followed by a blank line.
		builder.append(indent(level) + nodeName + "\n");

		for (Node child : this.children) {
			builder.append(child.toNodeString() + "\n");
		}

		return builder.toString();
	}

	@Override
	public String toTMLString() {
		StringBuilder builder = new StringBuilder();

		// Attributes come out in HashMap iteration order, each value inside double quotes with no
		// escaping. Children follow with no separator, and indent adds an empty string.
		builder.append(indent(level) + "<" + nodeName);

		Set key = this.attributes.keySet();
		for (Iterator i = key.iterator(); i.hasNext();) {
			String keyThis = (String) i.next();
			String value = getAttribute(keyThis);

			builder.append(" " + keyThis + "=\"" + value + "\"");
		}
		builder.append(">");

		for (Node n : this.children) {
			builder.append(n.toTMLString());
		}

		builder.append(indent(level) + "</" + nodeName + ">");

		return builder.toString();
	}

}
