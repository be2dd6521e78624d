/*
 * Turns a flat list of CSS tokens into selector trees and fires ParserHandler callbacks in a
 * single forward pass. Simple selectors go on one stack and combinator tokens on another. At the
 * left curly, each popped combinator joins the two top selectors, so later combinators bind
 * tighter and chains come out right-nested. The finished selector is passed to onSelector before
 * onBlockStart, and declaration tokens go straight through to the handler.
 */
package cn.valbetor.tiny.frame.selector.parse;

import cn.valbetor.tiny.frame.selector.ChildSelector;
import cn.valbetor.tiny.frame.selector.ClassSelector;
import cn.valbetor.tiny.frame.selector.DescendantSelector;
import cn.valbetor.tiny.frame.selector.IdSelector;
import cn.valbetor.tiny.frame.selector.Selector;
import cn.valbetor.tiny.frame.selector.SelectorGroup;
import cn.valbetor.tiny.frame.selector.SiblingSelector;
import cn.valbetor.tiny.frame.selector.TagSelector;
import cn.valbetor.tiny.frame.css.CssToken;

import java.util.List;
import java.util.Stack;

/**
 * Selector tree builder for CSS selectors
 * 
 */
public class SelectorTreeBuilder {

    /**
     * Cursor into tokens, advanced only by nextToken.
     */
    private int index = 0;
    private List<CssToken> tokens;
    private ParserHandler handler;

    public SelectorTreeBuilder(List<CssToken> tokens, ParserHandler handler) {
        this.tokens = tokens;
        this.handler = handler;
    }

    /**
     * Returns null once the list is used up, which ends the build loop.
     */
    private CssToken nextToken() {
        if (index >= tokens.size())
            return null;
        return tokens.get(index++);
    }

    public void parse() {
        build();
    }

    private void combine(Stack<Selector> sel, CssToken t) {
        // The right operand is on top, so it is popped first, and at least two selectors must be
        // stacked. Any type other than 101 and 102 builds a sibling pair.
        Selector k = sel.pop();
        Selector q = sel.pop();
        if (t.type == 101) {
            DescendantSelector s = new DescendantSelector(q, k);
            s.kind = Selector.SELECTOR_KIND_DESCENDANT;
            sel.push(s);
        } else if (t.type == 102) {
            ChildSelector s = new ChildSelector(q, k);
            s.kind = Selector.SELECTOR_KIND_CHILD;
            sel.push(s);
        } else {
            SiblingSelector s = new SiblingSelector(q, k);
            s.kind = Selector.SELECTOR_KIND_SIBLING;
            sel.push(s);
        }
    }

    public void build() {
        handler.onStart();

        Stack<Selector> sel = new Stack<Selector>();
        Stack<CssToken> token = new Stack<CssToken>();

        while (true) {
            CssToken p = nextToken();

            if (p == null)
                break;

            // combinator tokens: 101 descendant, 100 comma, 102 child, 104 sibling
            if (p.type == 101
                    || p.type == 100
                    || p.type == 102
                    || p.type == 104) {
                // Combinators are held until the next comma or the left curly brace, and are then
                // applied last-seen first.
                if (p.type == 100) {
                    // Stops at an earlier comma, leaving that comma and the selectors before it
                    // for the curly-brace step.
                    while (!token.isEmpty() && token.peek().type != 100)
                        combine(sel, token.pop());
                }
                token.push(p);
            } else if (p.type == 7) {
                // selector name
                Selector selector;
                // The leading marker is stripped: .nav gives ClassSelector nav and #main gives
                // IdSelector main. Anything else is a tag name, kept whole.
                if (p.text.startsWith("."))
                    selector = new ClassSelector(p.text.substring(1));
                else if (p.text.startsWith("#"))
                    selector = new IdSelector(p.text.substring(1));
                else
                    selector = new TagSelector(p.text);
                sel.push(selector);

            } else if (p.type == 5) {
                // left curly: combine the collected selectors
                while (!token.isEmpty()) {
                    CssToken t = token.pop();
                    // For a b c the stacks hold a, b, c and two 101s. The first pop joins b and c,
                    // and the second joins a with that pair, giving a right-nested descendant
                    // chain.
                    if (t.type == 101) {
                        Selector k = sel.pop();
                        Selector q = sel.pop();

                        DescendantSelector s = new DescendantSelector(q, k);
                        s.kind = Selector.SELECTOR_KIND_DESCENDANT;
                        sel.push(s);
                    } else if (t.type == 102) {
                        Selector k = sel.pop();
                        Selector q = sel.pop();

                        ChildSelector s = new ChildSelector(q, k);
                        s.kind = Selector.SELECTOR_KIND_CHILD;
                        sel.push(s);
                    } else if (t.type == 104) {
                        Selector k = sel.pop();
                        Selector q = sel.pop();

                        SiblingSelector s = new SiblingSelector(q, k);
                        s.kind = Selector.SELECTOR_KIND_SIBLING;
                        sel.push(s);
                    } else if (t.type == 100) {
                        // Empties the whole selector stack into one group, so its children come
                        // out last-first. For a, b c the group's children are the b c pair and
                        // then a.
                        SelectorGroup g = new SelectorGroup();

                        while (!sel.isEmpty()) {
                            Selector s = sel.pop();
                            g.addChild(s);
                        }

                        // group kind
                        g.kind = 6;
                        sel.push(g);
                    }
                }

                // Hands over the top of the stack. onSelector comes before onBlockStart, the order
                // DefaultParserHandler relies on to create its rule.
                handler.onSelector(sel.pop());
                handler.onBlockStart();
            } else if (p.type == 6) {
                // right curly
                handler.onBlockEnd();
            } else if (p.type == 8) {
                // semicolon
                handler.onDeclarationEnd();
            } else if (p.type == 3) {
                // property name
                handler.onPropertyName(p.text);
            } else if (p.type == 4) {
                // property value
                handler.onPropertyValue(p.text);
            } else if (p.type == 2) {
                // comment
                handler.onComment(p.text);
            }

        }

        handler.onEnd();
    }
}
