/*
 * Frame page document that builds typed view elements, applies stylesheets to them and runs page
 * scripts on a pooled V8 runtime. createElement picks an element subclass from the tag name and
 * keeps the frame element as the root. applyAllRules pushes each rule's declarations onto matching
 * elements with a numeric priority, then applies class rules. runScripts borrows a runtime,
 * executes the collected scripts and fires load on the root; pause and destroy tear down the
 * executor, and destroy also returns the runtime.
 */
package cn.valbetor.tiny.frame.dom.view;

import cn.valbetor.tiny.BaseTinyApplication;
import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.TinyV8RuntimePool;
import cn.valbetor.tiny.frame.TinyFrameContext;
import cn.valbetor.tiny.frame.dom.Document2;
import cn.valbetor.tiny.frame.dom.Element2;
import cn.valbetor.tiny.frame.dom.Node2;
import cn.valbetor.tiny.frame.selector.Declaration2;
import cn.valbetor.tiny.frame.selector.DescendantSelector;
import cn.valbetor.tiny.frame.selector.Rule2;
import cn.valbetor.tiny.frame.selector.Selector;
import cn.valbetor.tiny.frame.selector.SiblingSelector;
import cn.valbetor.tiny.frame.selector.Stylesheet;
import cn.valbetor.tiny.frame.script.ScriptExecutor;
import cn.valbetor.tiny.frame.ui.Box2;
import cn.valbetor.tiny.log.TinyLog;

import com.eclipsesource.v8.V8;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FrameDocument extends Document2 {
	public transient Box2 frameView;

	private transient TinyFrameContext context;
	private transient ScriptExecutor scriptExecutor;// 页面存在生命周期

	/**
	 * 保存根element(frame)
	 */
	private FrameElement rootElement;

	private V8 v8;

	private List<Stylesheet> ruleSets = new ArrayList<Stylesheet>();

	/**
	 * FrameElement 解析选择器 选择
	 */
	private List<Element2> resolveTargets(Element2 element, DescendantSelector selector) {
		// Candidates are found from the tail selector alone, and the caller still checks the full
		// descendant selector with matches.
		Selector right = selector.getRight();
		Selector parent = right.getParent();// 获得tail选择器的父节点

		if (parent.kind == 4) {// 判断上一级父选择器是否是descendant
			((DescendantSelector) parent).getLeft();
		}
		List<Element2> es = new ArrayList<Element2>();
		// all kinds of selectors are supported in the tail segment
		List<Element2> se;
		// Kind 0 finds at most one element by id, 1 matches a word of the class attribute, 2
		// matches the tag name, and any other kind yields an empty list.
		switch (right.kind) {
		case 0: // id
			FrameElement eById = (FrameElement) element.getElementById(right.getValue());
			if (eById != null)
				es.add(eById);
			break;

		case 1:// class选择器将div,p等标签的class属性匹配
			se = element.getElementsByAttributeWord("class", right.getValue());
			es.addAll(se);
			break;

		case 2: // element
			se = element.getElementsByTagName(right.getValue());
			es.addAll(se);
			break;

		case 4: // descendant selector is currently managed
				// only in the middle of the selector

		default:
			break;
		}
		return es;
	}

	/**
	 * 赋予element样式
	 */
	private void applyRule(Element2 element, Rule2 rule, Selector selector, String pseudo) {
		// ui kit selectors's priority
		int pty = 0;

		// Kinds handled here are 0 id, 2 tag, 4 descendant and 3 sibling; class rules (1) are
		// skipped and left to applyClassRules.
		switch (selector.kind) {
		case 0: // id
			// The id lookup runs from the whole document rather than from element, and it applies
			// declarations at priority 0, while tag matches below use priority 2.
			FrameElement eById = (FrameElement) getElementById(selector.getValue());
			if (eById != null) {
				for (Declaration2 de : rule.getDeclarations()) {
					if (null == pseudo) {
						eById.addStyleWithPriority(de, pty);
					} else {
						eById.addPseudoStyle(pseudo, de, pty);
					}
				}
			}
			break;

		case 2: // element
			List<Element2> es = element.getElementsByTagName(selector.getValue());
			for (Element2 e : es) {
				for (Declaration2 de : rule.getDeclarations()) {
					FrameElement realElement = (FrameElement) e;
					if (null == pseudo) {
						realElement.addStyleWithPriority(de, 2);
					} else {
						realElement.addPseudoStyle(pseudo, de, 2);
					}
				}
			}
			break;

		case 1: // class
			// classname is treated within the document, not in a custom way
			break;

		case 4: // descendant
			// 样式为几种选择器组合起来,此处要组装成一个选择器
			DescendantSelector descendant = (DescendantSelector) selector;
			// The priority follows the tail kind: id 0, class 1, tag 2, any other kind 100. For
			// example, a rule whose tail is a class selector applies at 1.
			int kind = descendant.getRight().kind;
			switch (kind) {
			case 0:
				break;
			case 1:
				pty = 1;
				break;
			case 2:
				pty = 2;
				break;
			default:
				pty = 100;
				break;
			}
			List<Element2> descendants = resolveTargets(element, descendant);
			for (Element2 d : descendants) {// 回去将选择器真正应用于页面元素
				// Only candidates that satisfy the whole descendant chain receive the
				// declarations.
				if (descendant.matches(d)) {
					for (Declaration2 dclrtn : rule.getDeclarations()) {
						FrameElement realElement = (FrameElement) d;
						if (null == pseudo) {
							realElement.addStyleWithPriority(dclrtn, pty);
						} else {
							realElement.addPseudoStyle(pseudo, dclrtn, pty);
						}
					}
				}
			}
			break;
		case 3: // sibling
			//用作伪元素选择的运算
			SiblingSelector sibling = (SiblingSelector) selector;
			// The right side's value becomes the pseudo name for the left selector, so the
			// declarations go to pseudo styles instead of normal ones.
			applyRule(element, rule, sibling.getLeft(), sibling.getRight().getValue());
			break;
		}

	}

	/**
	 * 为element增加class样式
	 */
	private void applyClassRules(Element2 element) {
		// 查询所有含有class属性的元素
		List<Node2> elements_withclass = element.getElementsByAttributeName("class");
		// Every element carrying a class attribute is checked against the class rules of every
		// stylesheet, and each match on one of its class names adds the rule's declarations at
		// priority 1.
		for (Node2 node2 : elements_withclass) {
			FrameElement e_class = (FrameElement) node2;
			// 获取样式表
			for (Stylesheet stylesheet : ruleSets) {
				List<Rule2> lr = stylesheet.getClassRules();
				for (Rule2 rule : lr) {
					String cname = rule.getSelector().getValue();
					// Uses the classNames filled by setAttribute; a class name listed twice adds
					// the declarations once per occurrence.
					for (int i = 0; i < e_class.getClassNames().length; i++) {
						if (e_class.getClassNames()[i].equals(cname)) {
							for (Declaration2 dc : rule.getDeclarations()) {
								e_class.addStyleWithPriority(dc, 1);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 设置 FrameDocument的context
	 */
	public void setContext(TinyFrameContext context2) {
		context = context2;
	}

	/**
	 * 添加一个样式表
	 */
	public void addRuleSet(Stylesheet ruleset) {
		// Uses equals, so adding the same stylesheet twice keeps one entry, and insertion order
		// decides application order.
		if (!ruleSets.contains(ruleset))
			ruleSets.add(ruleset);
	}

	/**
	 * 基于 Document 接口，创建指定类型的新 Element 对象。
	 */
	@Override
	public Element2 createElement(String type) {
		FrameElement e = null;

		// Tag names match exactly and case-sensitively, and unknown tags fall back to a plain
		// FrameElement.
		if (type.equals("frame")) {
			e = new PageElement();
			rootElement = e;
			e.setOwnerDocument(this);
			// The frame's view is built from the context, so setContext must run before the frame
			// element is created.
			e.view = new Box2(((FrameDocument) e.getOwnerDocument()).getContext().context, e);
		} else if (type.equals("head")) {
			e = new BlankElement();
		} else if (type.equals("style")) {
			e = new StyleLinkElement();
		} else if (type.equals("script")) {
			e = new ScriptElement();
		} else if (type.equals("page")) {
			e = new TabBarElement();
		} else if (type.equals("navigator")) {
			e = new TabElement();
		} else if (type.equals("tabBar")) {
			e = new NavigatorItemElement();
		} else if (type.equals("tab")) {
			e = new PassthroughElement();
		} else if (type.equals("drawer")) {
			e = new DrawerElement();
		} else if (type.equals("sideBar")) {
			e = new DirectChildElement();
		} else if (type.equals("pageIM")) {
			e = new PlainElement();
		} else {
			e = new FrameElement(); // default
		}

		e.setOwnerDocument(this);
		return e;
	}

	/**
	 * 获取页面根element元素
	 */
	@Override
	public Node2 getHtmlElement() {
		return rootElement;
	}

	/**
	 * 销毁脚本资源并回收位图
	 */
	public void pause() {
		if (null != scriptExecutor) {
			// Nulling the executor lets a later pause or destroy skip it; the V8 runtime is kept
			// here and is only returned by destroy.
			scriptExecutor.destory();
			scriptExecutor = null;
		}
		((FrameElement)getHtmlElement()).recycleBitmaps();
	}

	/**
	 * 彻底销毁
	 */
	public void destroy() {
		if (null != scriptExecutor) {
			scriptExecutor.destory();
			scriptExecutor = null;
		}
		((FrameElement) getHtmlElement()).destroyViews();

		// 归还V8运行时
		if (null != v8) {
			Tiny.V8Pool.giveBack(v8);
			v8 = null;
		}
	}

	public ScriptExecutor getScriptExecutor() {
		return scriptExecutor;
	}

	public V8 getV8() {
		return v8;
	}

	/**
	 * 执行页面脚本
	 */
	public void runScripts() {
		// 获取js引擎
		long time1 = System.currentTimeMillis();
		// A missing pool is created on the spot and application start-up is run, with a warning
		// printed.
		if (null == Tiny.V8Pool) {
			// 未初始化时补充初始化
			Tiny.V8Pool = new TinyV8RuntimePool();
			BaseTinyApplication.getInstance().onMainCreate();
			System.err.println("请在启动页中调用初始化方法:Tiny.initV8()");
		}
		// With no scripts, no runtime is borrowed, no executor is made and load is not fired.
		if (scripts.isEmpty()) {
			return;
		}
		v8 = Tiny.V8Pool.getOne();
		v8.getLocker().acquire();
		TinyLog.i("FrameDocument", Thread.currentThread().getName()+" TIME V8.createV8Runtime:"+(System.currentTimeMillis() - time1));
		long time2 = System.currentTimeMillis();
		// 获取js引擎
		scriptExecutor = new ScriptExecutor(this, context, v8);
		TinyLog.i("FrameDocument", "TIME v8 init:" + (System.currentTimeMillis() - time2));
		// 依次执行脚本
		for (Element2 script : scripts) {
			ScriptElement j = (ScriptElement) script;
			// A script element's source is read from its namespace, and null or blank text is
			// skipped.
			if (j.getNamespace() != null) {
				final String s = j.getNamespace().trim();
				if (!s.equals("")) {
					long v8Time = System.currentTimeMillis();
					TinyLog.i("FrameDocument", "TIME v8 null:" + (null == v8));
					// An exception from one script is printed, and the loop continues with the
					// next script.
					try {
						v8.executeScript(s);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					TinyLog.i("FrameDocument", "TIME v8.executeVoidScript:" + (System.currentTimeMillis() - v8Time));
				}
			}
		}

		// 执行结束 通知
		((FrameElement) getHtmlElement()).fireLoad();

	}

	public TinyFrameContext getContext() {
		return context;
	}

	public void setBaseUri(URI baseUri) {
		setUri(baseUri);
	}

	public URI getUrl() {
		return getBaseUri();
	}

	public Collection<Element2> getStyleLinks() {
		return getStyles();
	}

	public Node2 getDocumentElement() {
		return getHtmlElement();
	}

	/**
	 * 应用所有样式
	 */
	public void applyAllRules() {
		// Rules are applied in stylesheet order and then rule order, starting from the document so
		// searches cover the whole tree; rules without a selector are skipped.
		for (Stylesheet ruleSet : this.ruleSets) {
			List<Rule2> rules = ruleSet.getRules();
			for (Rule2 rule : rules) {
				if (null != rule.getSelector()) // 判断是否设置过滤条件
					applyRule(this, rule, rule.getSelector(), null);
			}
		}
		applyClassRules(this);
	}

}
