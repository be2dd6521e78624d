/*
 * Root of a parsed TML page: it builds element objects from tag names, keeps an ordered list of
 * style sheets and applies their rules to elements, and owns the page's V8 runtime and script
 * executor. createElement("tml") records the root element and builds the root Box from the
 * context, so setContext must run first; createChildrenView then builds the view tree.
 * applyStyleSheet passes every rule through applySelector and finishes with the plain class rules
 * from applyClassSelector. loadScripts borrows a runtime from the shared pool and runs the text of
 * each script element in list order. onDestroy hands the runtime back, while destory only tears
 * down the executor and elements.
 */
package cn.valbetor.tiny.tml.dom.impl;

import cn.valbetor.tiny.BaseTinyApplication;
import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.TinyV8RuntimePool;
import cn.valbetor.tiny.css.DescendantSelector;
import cn.valbetor.tiny.css.Declaration;
import cn.valbetor.tiny.css.PseudoSelector;
import cn.valbetor.tiny.css.Rule;
import cn.valbetor.tiny.css.Selector;
import cn.valbetor.tiny.css.StyleSheet;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.script.ScriptExecutor;
import cn.valbetor.tiny.tml.dom.Document;
import cn.valbetor.tiny.tml.dom.Element;
import cn.valbetor.tiny.tml.dom.Node;
import cn.valbetor.tiny.ui.Box;

import com.eclipsesource.v8.V8;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TmlDocument extends Document {
	private static final String TAG = "TmlDocument";

	/**
	 * Set by createElement("tml") or setDocumentElement. createChildrenView, destory and onDestroy
	 * dereference it, so one of those two must have run first.
	 */
	private TmlElement documentElement;

	public transient Box rootPanel;

	/**
	 * Both teardown methods clear this map and then set it to null.
	 */
	public HashMap<String, TmlElement> usedByJS = new HashMap<String, TmlElement>();

	/**
	 * List order is the order in which sheets are applied. addStyleSheet places a sheet by its
	 * getOrder value and synchronizes on this list; the other methods here read or change it
	 * without doing so.
	 */
	private final List<StyleSheet> styleSheets = new ArrayList<StyleSheet>();

	/**
	 * Must be set before createElement("tml"), createChildrenView and loadScripts, which read its
	 * fields or pass it on.
	 */
	private transient TinyContext context;

	private transient ScriptExecutor scriptExecutor;

	/**
	 * Borrowed from Tiny.V8Pool in loadScripts, and returned and nulled in onDestroy.
	 */
	private V8 v8;

	/**
	 * Applies plain class rules to every element under the given one that carries a class
	 * attribute. For each class name and each sheet, class rules are scanned from last to first;
	 * only the first hit is added, with code 1, and the break then moves on to the next sheet.
	 * Example: a sheet whose class rules are .a{color:red} then .a{color:blue} gives an element of
	 * class a only the blue declaration.
	 */
	private void applyClassSelector(Element element) {
		List<Node> elements = element.getElementsByAttributeName("class");
		for (Node o : elements) {
			TmlElement e = (TmlElement) o;
			for (int i = 0; i < e.getClassNames().length; i++) {
				for (StyleSheet styleSheet : styleSheets) {
					List<Rule> rules = styleSheet.getClassRules();
					for (int j = rules.size() - 1; j >= 0; j--) {
						Rule rule = rules.get(j);

						String classSelectorS = rule.getSelector().getValue();

						if (e.getClassNames()[i].equals(classSelectorS)) {
							for (Declaration d : rule.getDeclarations()) {
								e.addStyle(d, 1);
							}
							break;
						}
					}
				}
			}
		}

	}

	/**
	 * Dispatches on the selector's type code: 0 id, 1 class, 2 tag, 3 pseudo, 4 descendant.
	 * Matching elements get each declaration through addStyle, or through addStatusStyle keyed by
	 * pseudoState when one is given. The number passed along is the selector's type code. Type
	 * codes outside 0 to 4 do nothing.
	 */
	private void applySelector(Element documentElement, final Rule rule,
			Selector selector, String pseudoState) {

		switch (selector.type) {
		case 0: { // id selector
			// Ids are looked up on the whole document, not under the documentElement argument, so
			// applyStyleSheet(Element) still styles a matching id anywhere in the page.
			TmlElement e = (TmlElement) getElementById(selector.getValue());
			if (e != null) {
				for (Declaration d : rule.getDeclarations()) {
					if (pseudoState == null) {
						e.addStyle(d, 0);
					} else {
						e.addStatusStyle(pseudoState, d, 0);
					}
				}
			}
		}
			break;
		case 1: { // class selector, plain class rules are applied by applyClassSelector
			// Without a pseudo state this case adds nothing; only class rules reached through a
			// pseudo selector act here.
			if (pseudoState != null) {
				List<Element> list = documentElement
						.getElementsByClassNameHasValue(selector.getValue());
				for (Element o : list) {
					for (Declaration d : rule.getDeclarations()) {
						TmlElement e = (TmlElement) o;
						if (pseudoState == null) {
							e.addStyle(d, 1);
						} else {
							e.addStatusStyle(pseudoState, d, 1);
						}
					}
				}
			}
		}
			break;
		case 2: { // tag selector
			List<Element> list = documentElement.getElementsByTagName(selector
					.getValue());
			for (Element o : list) {
				for (Declaration d : rule.getDeclarations()) {
					TmlElement e = (TmlElement) o;
					if (pseudoState == null) {
						e.addStyle(d, 2);
					} else {
						e.addStatusStyle(pseudoState, d, 2);
					}
				}
			}
		}
			break;
		case 4: // descendant selector
			DescendantSelector dSelector = (DescendantSelector) selector;
			// Descendant rules take the type code of their rightmost part, falling back to 100
			// when that part is a pseudo or descendant selector. Example: "div .item" has a class
			// as its rightmost part, so its declarations go in with 1.
			int rightmostType = dSelector.getRightmost().type;
			int specificity = 100;
			if (rightmostType == 0 || rightmostType == 1 || rightmostType == 2) {
				specificity = rightmostType;
			}
			// Candidates come from the rightmost part alone; matches then checks the whole chain
			// against each candidate.
			final List<Element> els = findDescendant(documentElement, dSelector);
			for (Element o : els) {
				if (dSelector.matches(o)) {
					for (Declaration d : rule.getDeclarations()) {
						TmlElement e = (TmlElement) o;
						if (pseudoState == null) {
							e.addStyle(d, specificity);
						} else {
							e.addStatusStyle(pseudoState, d, specificity);
						}
					}
				}
			}
			break;
		case 3: // pseudo selector
			PseudoSelector pSelector = (PseudoSelector) selector;
			// A pseudo selector re-enters with its base selector and its pseudo value as the
			// state. For example, a tag base with pseudo value hover stores its declarations as
			// status styles under hover with code 2.
			applySelector(documentElement, rule, pSelector.getBase(),
					pSelector.getPseudo().getValue());
			break;
		}
	}

	/**
	 * Collects candidates under the given root by the rightmost part's id, class value or tag
	 * name. Any other rightmost type gives an empty list. The result is not yet filtered by the
	 * left-hand parts.
	 */
	private List<Element> findDescendant(Element documentElement2,
			DescendantSelector selector) {
		Selector r = selector.getRightmost();
		Selector p = r.getParent();
		if (p.type == 4) {
			Selector left = ((DescendantSelector) r.getParent()).getLeft();

		}
		List<Element> result = new ArrayList<Element>();
		switch (r.type) {
		case 0: {
			// Unlike the id case in applySelector, this lookup runs on the root passed in.
			TmlElement e = (TmlElement) documentElement2.getElementById(r
					.getValue());
			if (e != null) {
				result.add(e);
			}
		}
			break;
		case 1:
			result.addAll(documentElement2.getElementsByAttributeHasValue(
					"class", r.getValue()));

			break;
		case 2:
			result.addAll(documentElement2.getElementsByTagName(r.getValue()));
			break;
		}
		return result;
	}

	/**
	 * Inserts a sheet once: at index getOrder when the list is at least that long, otherwise at
	 * the end. Example: with two sheets held, order 1 puts the new one between them; with one
	 * sheet held, order 3 appends it at index 1. A sheet already present by equals is only logged.
	 */
	public void addStyleSheet(StyleSheet skin) {
		synchronized (styleSheets) {
			TinyLog.i(TAG, styleSheets + " contains? " + skin);
			if (!styleSheets.contains(skin)) {

				TinyLog.i(TAG, styleSheets.size() + " >= " + skin.getOrder());
				if (styleSheets.size() >= skin.getOrder()) {
					styleSheets.add(skin.getOrder(), skin);

				} else {
					styleSheets.add(skin);
				}
				TinyLog.i(TAG, styleSheets + " added " + skin);
			} else {
				TinyLog.e(TAG, styleSheets + " not contains " + skin);
			}
		}
	}

	/**
	 * Appends the whole list when at least one entry is missing, so entries already held are
	 * appended again. When every entry is already present, nothing changes. getOrder is not
	 * consulted here.
	 */
	public void addStyleSheets(List<StyleSheet> styleSheet) {
		TinyLog.i(TAG, styleSheets + " contains? " + styleSheet);
		if (!styleSheets.containsAll(styleSheet)) {
			styleSheets.addAll(styleSheet);
		} else {
			TinyLog.w(TAG, styleSheets + " not contains All " + styleSheet);
		}
	}

	/**
	 * Applies plain class rules to this one element only, using the same last-match-per-sheet scan
	 * as applyClassSelector. Its descendants and all other rule kinds are left alone.
	 */
	public void applyCSSStyleSheet(Element element) {

		TmlElement e = (TmlElement) element;
		for (int i = 0; i < e.getClassNames().length; i++) {
			for (StyleSheet styleSheet : styleSheets) {
				List<Rule> rules = styleSheet.getClassRules();
				for (int j = rules.size() - 1; j >= 0; j--) {
					Rule rule = rules.get(j);

					String classSelectorS = rule.getSelector().getValue();

					if (e.getClassNames()[i].equals(classSelectorS)) {
						for (Declaration d : rule.getDeclarations()) {
							e.addStyle(d, 1);
						}
						break;
					}
				}
			}
		}

	}

	/**
	 * Runs every rule of every sheet, in list order, against the whole document, skipping rules
	 * with no selector, then adds the plain class rules.
	 */
	public void applyStyleSheet() {

		TinyLog.i(TAG, Thread.currentThread().getName() + " applyStyleSheets:"
				+ styleSheets);
		for (StyleSheet ss : styleSheets) {
			TinyLog.i(TAG, "applyStyleSheet " + ss + " rules:"
					+ ss.getRules().size());
			for (Rule rule : ss.getRules()) {
				if (rule.getSelector() != null) {
					applySelector(this, rule, rule.getSelector(), null);
				}
			}
		}
		applyClassSelector(this);
	}

	/**
	 * Same as applyStyleSheet() but scoped to the given element's subtree, except for id rules,
	 * which applySelector resolves against the whole document.
	 */
	public void applyStyleSheet(Element documentElement) {
		for (StyleSheet ss : styleSheets) {
			for (Rule rule : ss.getRules()) {
				if (rule.getSelector() != null) {
					applySelector(documentElement, rule, rule.getSelector(),
							null);
				}
			}
		}
		applyClassSelector(documentElement);
	}

	/**
	 * Gives the root element this document as owner and a new Box built on the context, replacing
	 * any earlier renderable. The root then builds its children's views.
	 */
	public void createChildrenView() {

		TmlElement documentElement = (TmlElement) getDocumentElement();
		documentElement.setOwnerDocument(this);
		documentElement.renderable = new Box(context.context, documentElement);
		documentElement.createChildrenView();
	}

	/**
	 * Maps a tag name to its element class by exact, case-sensitive match, so an unknown or
	 * differently cased name such as "DIV" gets a plain TmlElement. Some names share a class:
	 * paging and flipper, and list and datalist. Every element gets this document as owner.
	 */
	@Override
	public Element createElement(String tagName) {
		TmlElement ele = null;
		// The root is special: it becomes documentElement and gets its Box at once, which needs
		// setContext to have been called.
		if (tagName.equals("tml")) {
			ele = new TmlHtml();
			documentElement = ele;

			ele.setOwnerDocument(this);
			ele.renderable = new Box(((TmlDocument) ele.getOwnerDocument())
					.getContext().context, ele);
			// the root element already has its owner document
			return ele;
		} else if (tagName.equals("head")) {
			ele = new BasicElement();
		} else if (tagName.equals("style")) {
			ele = new TmlStyle();
		} else if (tagName.equals("script")) {
			ele = new TmlScript();
		} else if (tagName.equals("body")) {
			ele = new StyledElement();
		} else if (tagName.equals("paging") || tagName.equals("flipper")) {
			ele = new TmlPaging();
		} else if (tagName.equals("iframe")) {
			ele = new FrameElement();
		} else if (tagName.equals("text")) {
			ele = new TextElement();
		} else if (tagName.equals("a")) {
			ele = new TmlAnchor();
		} else if (tagName.equals("font")) {
			ele = new RichTextElement();
		} else if (tagName.equals("img")) {
			ele = new ImageElement();
		} else if (tagName.equals("input")) {
			ele = new InputElement();
		} else if (tagName.equals("textarea")) {
			ele = new TextAreaElement();
		} else if (tagName.equals("div")) {
			ele = new FullWidthElement();
		} else if (tagName.equals("span")) {
			ele = new TmlSpan();
		} else if (tagName.equals("vpanel")) {
			ele = new SizedFrameElement();
		} else if (tagName.equals("hpanel")) {
			ele = new AliasElement();
		} else if (tagName.equals("list")) {
			ele = new DataListElement();
		} else if (tagName.equals("datalist")) {
			ele = new DataListElement();
		} else if (tagName.equals("form")) {
			ele = new FixedWidthElement();
		} else if (tagName.equals("group")) {
			ele = new PercentWidthElement();
		} else if (tagName.equals("label")) {
			ele = new ValueElement2();
		} else if (tagName.equals("button")) {
			ele = new DefaultElement();
		} else if (tagName.equals("switch")) {
			ele = new TmlSwitch();
		} else if (tagName.equals("select")) {
			ele = new TmlSelect();
		} else if (tagName.equals("option")) {
			ele = new LabelElement();
		} else if (tagName.equals("webview")) {
			ele = new WebViewElement();
		} else if (tagName.equals("embed")) {
			ele = new EmbedElement();
		} else if (tagName.equals("template")) {
			ele = new TmlTemplate();
		} else if (tagName.equals("section")) {
			ele = new TmlSection();
		} else if (tagName.equals("listHead")) {
			ele = new WideElement();
		} else if (tagName.equals("date")) {
			ele = new ContainerElement();
		} else if (tagName.equals("pager")) {
			ele = new TmlPager();
		} else if (tagName.equals("vbox")) {
			ele = new FullSizeElement();
		} else if (tagName.equals("hbox")) {
			ele = new PlainElement();
		} else if (tagName.equals("refreshTop")) {
			ele = new SpanElement();
		} else if (tagName.equals("refreshBottom")) {
			ele = new PlainElement2();
		} else if (tagName.equals("start")) {
			ele = new ContainerElement2();
		} else if (tagName.equals("loading")) {
			ele = new TableElement();

		} else if (tagName.equals("widget")) {
			ele = new WidgetElement();
		} else if (tagName.equals("radio")) {
			ele = new TmlRadio();
		} else if (tagName.equals("checkbox")) {
			ele = new ValueElement();
		} else if (tagName.equals("video")) {
			ele = new VideoElement();
		} else if (tagName.equals("password")) {
			ele = new TmlPassword();
		} else {
			ele = new TmlElement();
		}

		ele.setOwnerDocument(this);
		return ele;
	}

	/**
	 * Clears the JS element map, shuts down the script executor and calls release on the root
	 * element. Unlike onDestroy, it neither calls the root's onDestroy nor returns the V8 runtime
	 * to the pool.
	 */
	public void destory() {
		if (usedByJS != null) {
			usedByJS.clear();
		}
		usedByJS = null;
		if (scriptExecutor != null) {
			scriptExecutor.destory();
			scriptExecutor = null;
		}

		((TmlElement) getDocumentElement()).release();
	}

	public TinyContext getContext() {
		return context;
	}

	@Override
	public Element getDocumentElement() {
		return documentElement;
	}

	public ScriptExecutor getScriptExecutor() {
		return scriptExecutor;
	}

	public List<StyleSheet> getStyleSheets() {
		return styleSheets;
	}

	public V8 getV8() {
		return v8;
	}

	/**
	 * Borrows a V8 runtime, builds the script executor around it, and runs each script element's
	 * text in list order. A script that throws is printed and shown through
	 * ScriptExecutor.showError, and the loop goes on to the next one. Scripts whose text is null
	 * or only whitespace are skipped.
	 */
	public void loadScripts() {
		TinyLog.i(TAG, "TIME V8.createV8Runtime TmlDocument.this.getBaseURI():"
				+ this.getBaseURI());

		// 初始化V8

		long startV8 = System.currentTimeMillis();

		// When no pool exists yet, one is created here, the application's onMainCreate runs, and a
		// message is printed to standard error.
		if (Tiny.V8Pool == null) {
			Tiny.V8Pool = new TinyV8RuntimePool();
			BaseTinyApplication.getInstance().onMainCreate();
			System.err.println("必须在启动页中调用初始化方法:Tiny.initV8()");
		}

		v8 = Tiny.V8Pool.getOne();
		// Acquiring the locker ties the runtime to the calling thread.
		v8.getLocker().acquire();

		TinyLog.i(TAG, "TIME V8.createV8Runtime:"
				+ (System.currentTimeMillis() - startV8));
		long startInit = System.currentTimeMillis();
		scriptExecutor = new ScriptExecutor(this, context, v8);

		// Exposes a global named V8 holding the string "TinyV8" to the scripts.
		v8.add("V8", "TinyV8");

		TinyLog.i(TAG, "TIME v8 init:" + (System.currentTimeMillis()
				- startInit));

		/********************************* 循环处理执行js脚本 **********************************/
		for (Element element : scriptElements) {
			TmlScript ss = (TmlScript) element;
			if (ss.getNodeValue() != null) {
				final String script = ss.getNodeValue().trim();
				if (!script.equals("")) {
					TinyLog.i(TAG, "aaaa====>v8.executeScript(script)"
							+ ss.getAttribute("src") + ")");
					long startScript = System.currentTimeMillis();
					try {
						v8.executeScript(script);
						TinyLog.i(TAG, "aaaa  TIME v8.executeVoidScript("
								+ ss.getAttribute("src") + "):"
								+ (System.currentTimeMillis() - startScript));
					} catch (Exception e) {
						e.printStackTrace();
						ScriptExecutor.showError(e, context.context);
						TinyLog.i(TAG, "aaaa====>TIME loadScripts:  catch exception");
					}
				}
			}
		}

	}

	/**
	 * Full teardown: clears the JS map, shuts down the executor, calls the root's onDestroy and
	 * returns the runtime to the pool. Nulling v8 keeps a second call from returning it twice.
	 */
	public void onDestroy() {
		if (usedByJS != null) {
			usedByJS.clear();
		}
		usedByJS = null;
		if (scriptExecutor != null) {
			scriptExecutor.destory();
			scriptExecutor = null;
		}
		((TmlElement) getDocumentElement()).onDestroy();

		if (v8 != null) {
			Tiny.V8Pool.giveBack(v8);
			v8 = null;
		}
	}

	public void setContext(TinyContext context) {
		this.context = context;
	}

	public void setDocumentElement(TmlElement documentElement) {
		this.documentElement = documentElement;
	}

}
