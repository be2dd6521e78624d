/*
 * Shows one pager page per entry of a V8 array, each built by filling a TML template with that
 * entry's fields. The constructor posts all view setup to the handler: it takes the first template
 * element, builds the auto-scrolling pager and its fragment adapter, and wires page and touch
 * listeners. setData either rebuilds every page, when the entry count changes, or rewrites the
 * bound text and attributes of the existing pages in place. templateViews, bindings and fragments
 * are parallel lists indexed like the data entries, and the adapter reads its count and items from
 * them.
 */
package cn.valbetor.tiny.ui.widget.impl.paging;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import cn.valbetor.tiny.TinyConfig;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.tml.dom.Node;
import cn.valbetor.tiny.tml.dom.TextNode;
import cn.valbetor.tiny.tml.dom.impl.TmlDocument;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.tml.dom.impl.TmlTemplate;
import cn.valbetor.tiny.ui.AutoScrollViewPager;
import cn.valbetor.tiny.ui.adapter.SmartFragmentStatePagerAdapter;
import cn.valbetor.tiny.ui.widget.Widget;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PagerWidget extends Widget {
    private TmlElement template;
    /**
     * Holds a twin of the last array given to setData; setData releases the previous twin before
     * replacing it.
     */
    private V8Array data;

    AutoScrollViewPager viewPager;
    private int maxCount = 998;
    /**
     * Index of the selected page, set in onPageSelected and compared with the last data index to
     * detect the end.
     */
    private int currentPosition=0;
    private List<TmlElement> templateViews = new ArrayList<TmlElement>();
    private List<PagerFragment> fragments = new ArrayList<PagerFragment>();
    private String templateString = null;
    FrameLayout.LayoutParams pageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    PagerWidget.PagerFragmentAdapter adapter;
    /**
     * Last positionOffsetPixels seen; it starts at -1 so the first scroll callback counts as a
     * growing offset.
     */
    private int lastOffset = -1;
    private boolean isDragging = false;
    /**
     * 1 when the offset shrank, -1 when it grew, 0 when unchanged, updated only while dragging.
     */
    private int scrollDirection = 0;

    public PagerWidget(final Context context, final TmlElement element) {
        super(context, element);
        this.element = element;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.setClipChildren(false);
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        templateViews = new ArrayList<TmlElement>();

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only the first template element is used; its TML text is kept so setData can
                // build each page from it. If none exists, template stays null.
                List<TmlElement> list = (List) element.getElementsByTagName("template");
                if (list.size() > 0) {
                    template = list.get(0);
                    templateString = template.toTMLString();
                }

                viewPager = new AutoScrollViewPager(context, element);
                Fragment fragment = ((Activity) context).getFragmentManager().findFragmentById(TinyConfig.FRAGMENT_ID);
                FragmentManager tempFragmentManager = null;
                // Pages nest under the fragment with TinyConfig.FRAGMENT_ID when it exists,
                // through its child fragment manager from API 17 on; otherwise the activity's
                // fragment manager hosts them.
                if (fragment == null) {
                    tempFragmentManager = ((Activity) context).getFragmentManager();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        tempFragmentManager = fragment.getChildFragmentManager();
                    } else {
                        tempFragmentManager = fragment.getFragmentManager();
                    }
                }
                TinyLog.i("Pager", "Pager FragmentManager:" + tempFragmentManager);
                adapter = new PagerWidget.PagerFragmentAdapter(tempFragmentManager);

                viewPager.setId((int) (Math.random() * 1000));
                // A limit of 999 keeps up to 999 pages on each side of the current one alive
                // instead of destroying them.
                viewPager.setOffscreenPageLimit(999);
                viewPager.setOverScrollMode(FrameLayout.OVER_SCROLL_NEVER);
                viewPager.setLayoutParams(pageParams);
                // Auto-scroll starts whenever a time attribute exists: time is in seconds, so
                // time="5" gives a 5000 ms interval, a non-number falls back to 3000 ms, and an
                // empty value leaves the pager's own interval.
                if (element.getAttribute("time") != null) {
                    try{
                        String event = element.getAttribute("time");
                        if (!TextUtils.isEmpty(event)) {
                            int time = Integer.parseInt(event);
                            viewPager.setInterval(time * 1000);
                        }
                    }catch (NumberFormatException e){
                        e.printStackTrace();
                        viewPager.setInterval(3 * 1000);
                    }
                    viewPager.startAutoScroll();
                }
                viewPager.setAdapter(adapter);
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        TinyLog.i("PagerWidget", "onPageScrollStateChanged,state="+state);
                        if(state == AutoScrollViewPager.SCROLL_STATE_DRAGGING){
                            isDragging = true;
                        }else{
                            isDragging = false;
                        }
                        // noNext fires when the pager settles on the last entry after a drag whose
                        // final step did not move; dragging past the last page keeps reporting
                        // offset 0, so the direction becomes 0.
                        if(data!=null&&data.length()>0&& data.length()-1 ==currentPosition && scrollDirection == 0 && state == AutoScrollViewPager.SCROLL_STATE_IDLE){
                                element.onEmbedEvent("noNext", new Object[]{});
                        }

                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset,
                                               int positionOffsetPixels) {
                        TinyLog.i("PagerWidget", "onPageScrolled,position="+position);
                        // Direction changes only during a drag, so auto-scroll and settling keep
                        // the value left by the last drag.
                        if(isDragging){
                            if (lastOffset > positionOffsetPixels) {
                                scrollDirection = 1;
                            } else if (lastOffset < positionOffsetPixels) {
                                scrollDirection = -1;
                            } else if (lastOffset == positionOffsetPixels) {
                                scrollDirection = 0;
                            }
                        }
                        lastOffset=positionOffsetPixels;

                    }

                    @Override
                    public void onPageSelected(int position) {
                        element.onpaged(position);
                        TinyLog.i("PagerWidget", "onPageScrolled,position="+position);
                        currentPosition =position;
                    }
                });


                addView(viewPager);

                setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Parents are told not to intercept touches unless slideable is "false";
                        // every event is then forwarded to the pager.
                        requestDisallowInterceptTouchEvent(!"false".equalsIgnoreCase(element.getAttribute("slideable")));
                        return viewPager.dispatchTouchEvent(event);
                    }
                });
            }
        });

    }
    /**
     * One bound spot in a page: the node, the attribute name (null for text), and its original
     * text with # placeholders.
     */
    private class TemplateAttr {

        Node node;
        String attrName;
        String value;
    }
    /**
     * One TemplateAttr list per page, in page order; each keeps the unfilled text, so bindings can
     * be filled again on later updates.
     */
    ArrayList<ArrayList<TemplateAttr>> bindings = new ArrayList<ArrayList<TemplateAttr>>();

    /*
    * 收集需要绑定的文内容，收集所有带#绑定字段的
    * */
    private void collectBindings(Node node, String[] keys, ArrayList<TemplateAttr> attrs) {
        // Any attribute whose value contains # is recorded, whether or not it names one of the
        // keys.
        HashMap<String, String> attrMap = node.getAttributes();
        if (attrMap != null) {
            Iterator<Map.Entry<String, String>> iter = attrMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> e = iter.next();
                String attrName = e.getKey();
                String context = e.getValue();
                if(context!=null&&context.contains("#")) {
                    TemplateAttr attr = new TemplateAttr();
                    attr.node = node;
                    attr.attrName = attrName;
                    attr.value = e.getValue();
                    attrs.add(attr);
                }
            }
        }


        if (node instanceof TextNode) {
            String context = ((TextNode) node).getText();
            if(context!=null&&context.contains("#")) {
                TemplateAttr attr = new TemplateAttr();
                attr.node = node;
                attr.attrName = null;
                attr.value = context;
                attrs.add(attr);
            }
        }
        // The recursion visits the whole subtree, so text and attributes at any depth are
        // collected.
        List<Node> childNodes = node.getChildNodes();
        if (childNodes != null) {
            for (int i = 0; i < childNodes.size(); ++i) {
                Node child = childNodes.get(i);
                collectBindings(child, keys,attrs);
            }
        }
    }

    /*
    * 遍历绑定属性列表，应用绑定数据修改属性
    * */
    private void applyBindings(ArrayList<TemplateAttr> attrs, String[] bindingKeys, V8Object params) {
        int len = attrs.size();
        for (int i = 0; i < len; i++) {
            Node node = attrs.get(i).node;
            String attrName = attrs.get(i).attrName;
            String value = attrs.get(i).value;
            for (int j = 0; j < bindingKeys.length; j++) {
               // Keys arrive sorted longest first, so with keys nameEn and name the text "#nameEn"
               // is filled from nameEn instead of becoming name's value followed by En. If the
               // entry's value comes back null, the placeholder stays.
               if( value.contains("#"+bindingKeys[j])){
                    Object obj = params.get(bindingKeys[j]);
                    if (obj != null) {
                        value = value.replace("#"+bindingKeys[j], obj.toString());
                    }
                }

            }
            if(attrName!=null) {
                // Changing class clears the element's styles and reapplies the owning document's
                // stylesheet to it, so rules for the new class take effect.
                if(attrName.equals("class")) {
                    node.setAttribute(attrName,value);
                    if(node instanceof TmlElement){
                        ((TmlElement) node).clearAllStyle();
                        ((TmlDocument) node.getOwnerDocument()).applyCSSStyleSheet((TmlElement) node);
                    }
                }else{
                    node.setAttribute(attrName,value);
                }
            }
            // A text node has its whole text replaced by the filled value.
            if (node instanceof  TextNode){
                TextNode text = (TextNode) node;
                text.clear();
                text.appendText(value);
            }
        }
    }

    /**
     * Must run after the constructor's posted setup, since it uses template, templateString and
     * adapter assigned there.
     */
    public void setData(V8Array data) {

        if (this.data != null) {
            this.data.release();
        }
        this.data = data.twin();
        int size = this.templateViews.size();
        int dataSize=this.data.length();
        // A changed count discards all pages: earlier page views that are TmlTemplate are removed
        // from the template and released, and the fragment and binding lists are emptied.
        if(size!=dataSize){
            for (int i = 0; i < templateViews.size(); i++) {
                TmlElement temp = templateViews.get(i);
                if (temp instanceof TmlTemplate) {
                    template.removeChild(temp);
                    temp.release();
                }
            }
            templateViews.clear();
            fragments.clear();
            for(int i = 0; i < bindings.size(); i++) {
                ArrayList<TemplateAttr> attrs = bindings.get(i);
                if(attrs!=null) {
                    for(int j = 0; j < attrs.size(); j++) {
                        attrs.get(j).node = null;
                    }
                    attrs.clear();
                }
            }
            bindings.clear();

        }

        for (int i = 0; i < this.data.length(); i++) {
            String template = this.templateString;
            V8Object params = (V8Object) this.data.get(i);
            String [] keys = params.getKeys();
            if(keys.length>1)
            Arrays.sort(keys, new LengthComparator());
            // With the same count, only page i's stored bindings are refilled; going from 3
            // entries to 3 new ones rewrites the existing views, while 3 to 4 rebuilds all four
            // pages.
            if (size == dataSize) {
                //更新数据
                applyBindings(bindings.get(i), keys, params);
            }else {
                TmlElement templateView = this.template.getTemplateUI(template, 0);
                templateViews.add(templateView);

                //绑定数据
                ArrayList<TemplateAttr> attrs = new ArrayList<TemplateAttr>();
                collectBindings(templateView, keys, attrs);
                applyBindings(attrs, keys, params);
                bindings.add(attrs);
                //生成视图
                PagerFragment fragment = PagerFragment.newInstance(i,templateViews.get(i));
                fragments.add(fragment);
            }
            // Each entry handle is released after use; the array twin stays held in data.
            params.release();
        }
        if(size!=dataSize) {
            // Only a rebuild notifies the adapter; unchanged counts update the existing views
            // directly.
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Orders by descending string length, so longer keys come first; a null on either side
     * compares equal.
     */
    class LengthComparator implements Comparator<Object> {

        @Override
        public int compare(Object obj1, Object obj2) {
            if (obj1 == null || obj2 == null) {
                return 0;
            }
            return obj2.toString().length() - obj1.toString().length();
        }
    }
    public class PagerFragmentAdapter extends SmartFragmentStatePagerAdapter {
        public PagerFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override public int getCount() {
            // The page count follows templateViews, which holds one view per data entry after
            // setData.
            if (templateViews != null) return templateViews.size();
            else return 0;
        }

        @Override public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged
            // and fetch its fragment again, picking up the rebuilt ones.
            return POSITION_NONE;
        }
    }
    public void setPage(final int position){
        // Posted to the front of the handler queue; if the constructor's setup has not yet created
        // viewPager, the request is dropped.
        handler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                if(viewPager !=null){
                    viewPager.setCurrentItem(position);
                }
            }
        });

    }
}
