/*
 * Feeds a pull-to-refresh list with rows built from TML templates filled by data objects held in a
 * V8 runtime. The constructor collects the leading head rows and caches item, header and section
 * templates as text. setData, appendData and insertItems substitute each object's keys into that
 * text, build a row per object and notify the list. items, dataItems and sectionSizes are kept
 * aligned, so list, data and in-section positions convert by subtracting listHeads.size() and
 * earlier section sizes. Clicks, swipe buttons and draws are reported back to the root element.
 */
package cn.valbetor.tiny.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.valbetor.tiny.TinyConfig;
import cn.valbetor.tiny.css.render.RenderState;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.tml.dom.Element;
import cn.valbetor.tiny.tml.dom.Node;
import cn.valbetor.tiny.tml.dom.impl.TmlDocument;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.tml.dom.impl.TmlSection;
import cn.valbetor.tiny.tml.dom.impl.TmlTemplate;
import cn.valbetor.tiny.ui.swipe.menu.ItemHolder;
import cn.valbetor.tiny.ui.widget.impl.datalist.PinnedHeaderListView;
import cn.valbetor.tiny.util.UIUtils;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;

/**
 * list的列表数据对象
 */
public class TmlListAdapter extends BaseTmlAdapter implements PinnedHeaderListView.PinnedHeaderAdapter {

    /**
     * Supplies the V8 runtime through its owner document and receives the select, button and draw
     * callbacks.
     */
    private TmlElement rootElement;
    private TmlElement headerTemplate = null;

    /**
     * Children that are not templates, refresh markers, list heads or sections; they become
     * leading rows with the list heads.
     */
    private List<Element> contentElements = null;
    private List<Element> listHeads = null;
    private int itemCount = 0;

    /**
     * V8 objects, one per data row in display order; data index i is shown by items entry i plus
     * listHeads.size().
     */
    private List dataItems = new ArrayList();
    /**
     * Section header objects, one per section, parallel to sectionSizes and sectionElements.
     */
    private List sectionData = new ArrayList();
    /**
     * Row count of each section; prefix sums give where each section starts, e.g. [3, 2] means
     * data rows 0-2 are section 0 and rows 3-4 section 1.
     */
    private List<Integer> sectionSizes = new ArrayList<>();

    /**
     * Row elements shown by getView: list heads first, then one built element per data row;
     * getCount reads itemCount, which is set from this list's size after each update.
     */
    public List items = new ArrayList();
    /**
     * Built section header elements, indexed by section number.
     */
    public List sectionElements = new ArrayList();

    public List reservedList = new ArrayList();
    private DataList dataList;
    private TmlElement templateElement;
    /**
     * Item template text with #key placeholders; while null, setData, insertItems and appendData
     * return without doing anything.
     */
    private String itemTemplate = null;
    private TmlElement sectionTemplateElement;
    private String sectionTemplate = null;
    private String headerTemplateText = "";
    private boolean unusedFlag  = false;
    private float unusedFloat = 0f;
    /**
     * When true, setData calls notifyDataSetInvalidated instead of notifyDataSetChanged.
     */
    private boolean invalidateOnUpdate = false;

    /**
     * False while a data update is rebuilding rows, true otherwise.
     */
    public boolean ready = true;
    /**
     * Whether getView has already installed the initial pinned header since the last setData.
     */
    public boolean firstSectionSet = false;

    public TmlListAdapter(Context context, TmlElement rootElement, DataList dataList) {
        this.rootElement = rootElement;
        this.dataList = dataList;

        // These elements and the list heads are added to items ahead of any data rows.
        contentElements = rootElement.getElementsByTagNameNotEqual(new String[]{"template", "refreshTop",
                "refreshBottom", "listHead", "section"});
        items.addAll(contentElements);

        listHeads = rootElement.getElementsByTagName("listHead");
        items.addAll(listHeads);
        itemCount = items.size();

        // Only the first template child is used; its serialized text is the pattern each data row
        // is filled from.
        List children = rootElement.getElementsByTagName("template");
        if (children.size() > 0) {
            templateElement = (TmlElement) children.get(0);
            itemTemplate = templateElement.toTMLString();
        }
        if (!rootElement.getElementsByTagName("headerTemplate").isEmpty()) {
            headerTemplate = (TmlElement) rootElement.getElementsByTagName("headerTemplate").get(0);
            headerTemplateText = headerTemplate.toTMLString();
        }

        // A sectioned list requires at least one section child, whose text becomes the pattern for
        // every section header.
        if(this.dataList.hasSection) {
            sectionTemplateElement = (TmlElement) rootElement.getElementsByTagName("section").get(0);
            sectionTemplate = sectionTemplateElement.toTMLString();

            ((PullToRefreshListView.a) this.dataList.pullRefreshListView.getRefreshableView()).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                // Forwards each scroll's first visible index, less one, to the refreshable view.
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (view instanceof PullToRefreshListView.a) {
                        TinyLog.i("ListAdapter", "onScroll:" + (firstVisibleItem - 1));

                        ((PullToRefreshListView.a) view).a(firstVisibleItem - 1);
                    }
                }
            });
        }

        this.dataList.pullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The view's click position is one ahead of the adapter's items, so one is
                // subtracted, then listHeads.size(), leaving a dataItems index; clicks on heads
                // become negative and are ignored.
                position = position -1;

                try {
                    position = position - listHeads.size();

                    TinyLog.i("ListAdapter", "onItemClick:" + position);

                    if (position >= 0) {
                        V8 v8 = ((TmlDocument) rootElement.getOwnerDocument()).getV8();
                        V8Array array = new V8Array(v8);
                        // Sectioned lists send the position inside the section, the data object
                        // and the section index; e.g. with sizes [3, 2], data index 4 is sent as
                        // position 1 of section 1.
                        if (dataList.hasSection) {
                            int section = getSectionIndex(position);
                            if (section > 0) {
                                array.push(localPosition(position, section));
                                array.push((V8Object) dataItems.get(position));
                            } else {
                                array.push(position);
                                array.push((V8Object) dataItems.get(position));
                            }
                            array.push(section);
                        } else {
                            array.push(position);
                            array.push((V8Object) dataItems.get(position));
                        }

                        rootElement.onSelect(array);
                        // The argument array is released after the callback because it holds a
                        // handle in the V8 runtime.
                        array.release();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        ((ListView) this.dataList.pullRefreshListView.getRefreshableView()).setClickable(true);
    }

    //替换模板key
    private String replaceTemplateKey(String template, Object k, Object val) {
        // Replaces every #k in template with val. Numbers arrive as Double, so a trailing .0 is
        // removed and whole values print as integers, e.g. 5.0 becomes 5.
        String rs = "";
        String value = String.valueOf(val);
        if (val instanceof Double) {// 去掉整数值末尾的.0
            rs = value;
            if (rs.endsWith(".0"))
                rs = rs.replace(".0", "");
            template = template.replaceAll("#" + k, rs);
        } else if (val instanceof V8Array || val instanceof V8Object) {
            // An object or array placeholder may carry a path, as in #user.name or #list[0]; the
            // scan runs from just after the key to the next double quote, so such a path must end
            // at a quote.
            String key = k.toString();
            int start = template.indexOf("#" + key) + key.length() + 1;
            char charT = template.charAt(start);
            if (charT == '.' || charT == '[') {
                while (charT != '"') {
                    start = start + 1;
                    charT = template.charAt(start);
                }
            }
            // For text="#user.name" and key user, charsFrom is #user.name and the remaining path
            // is .name.
            String charsFrom = template.substring(template.indexOf("#" + key), start);
            String customToEvent = charsFrom.replaceAll("#" + k, "");

            // The value is bound to the global foo and the script foo.name is evaluated; its
            // string result replaces the whole placeholder text.
            V8 v8 = ((TmlDocument) rootElement.getOwnerDocument()).getV8();
            v8.add("foo", (V8Object) val);
            try {
                template = template.replace(charsFrom, v8.executeStringScript("foo" + customToEvent));
                // Recurses while other #key occurrences remain, since each may carry a different
                // path.
                if (template.indexOf("#" + key) > -1)
                    template = replaceTemplateKey(template, k, val);
            } catch (Exception e) {
                // Script errors, such as a path to a missing field, are only logged and stop the
                // replacement of this key.
                TinyLog.w("ListAdapter", e.getMessage());
            }

        } else {
            // Other values are inserted literally; quoteReplacement stops $ and backslashes in the
            // value being read as group references.
            rs = String.valueOf(val);
            template = template.replaceAll("#" + k, Matcher.quoteReplacement(rs));
        }
        return template;
    }

    /**
     * Returns the data index just past the end of the section holding currentBoundary, using
     * prefix sums of sectionSizes; e.g. sizes [3, 2] give 3 for 0-2, 5 for 3-4 and -1 beyond.
     */
    private int nextSectionBoundary(int currentBoundary) {
        int sectionLength = 1;
        if (currentBoundary < sectionSizes.get(0))
            return sectionSizes.get(0);

        for (int i = sectionLength; i < sectionSizes.size(); i++) {
            int count = 0;
            for (int j = 0; j <= i; j++) {
                count = count +sectionSizes.get(j);
            }

            if (currentBoundary < count) {
                return count;
            }

        }

        return -1;
    }

    /**
     * Turns a data index into an index within its section by subtracting every earlier section's
     * size; e.g. sizes [3, 2], position 4 and section 1 give 1, while section 0 returns position
     * unchanged.
     */
    public int localPosition(int position, int section) {
        try {
            for(int i=section -1; i> -1; i--) {
                position = position - sectionSizes.get(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return position;
    }

    @Override
    public void removeItem(int position){
        // position is a data index; adding listHeads.size() gives its items index, and anything
        // past the last row is ignored.
        if (listHeads.size()+position < items.size()) {
            TmlElement dataElement = (TmlElement) items.get(position + listHeads.size());
            // Runs while sectionSizes still counts the row, so the row's own section is found and
            // reduced.
            shrinkSection(position);
            items.remove(dataElement);
            dataItems.remove(position);
            templateElement.removeChild(dataElement);
            dataElement.release();
            // itemCount is decremented rather than recomputed, so it stays equal to items.size().
            itemCount = itemCount - 1;
            notifyDataSetChanged();
        }
    }

    /** In a sectioned list, counts the data row at position out of its section. */
    private void shrinkSection(int position) {
        // Flat lists skip this; an index past every section gives -1 and leaves the sizes
        // untouched.
        if (dataList.hasSection && !sectionSizes.isEmpty()) {
            int section = getSectionIndex(position);
            if (section > -1)
                sectionSizes.set(section, sectionSizes.get(section) - 1);
        }
    }

    @Override
    public void onButtonSelected(int position, ItemHolder holder, int btn) {
        // Swipe positions count from the first adapter item, so only the list heads are subtracted
        // here, with no extra leading row as in clicks.
        position = position - listHeads.size();

        TinyLog.i("ListAdapter", "selectBtn:" + position);

        // Sends the data index, its object and the pressed button index to the selectBtn handler.
        if (position >= 0)
            rootElement.onEmbedEvent( "selectBtn", new Object[]{position, dataItems.get(position), btn});
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        // Pins the header box of the section owning this row, or clears the pinned header when the
        // row maps to no section.
        int section = getSectionIndex(position - listHeads.size());

        TinyLog.i("ListAdapter", section +"configurePinnedHeader------judgeSection--position:" + position);

        if(section > -1) {
            Box box = ((TmlSection)sectionElements.get(section)).getRenderable();

            ((PullToRefreshListView.a) dataList.pullRefreshListView.getRefreshableView()).setPinnedHeaderView(box);
        } else {
            ((PullToRefreshListView.a) dataList.pullRefreshListView.getRefreshableView()).setPinnedHeaderView(null);
        }
    }

    @Override
    public void setData(V8Array array) {
        if (itemTemplate == null)
            return;

        // Reset so the next getView installs the first section header again for the new data.
        firstSectionSet = false;

        ready = false;

        dataItems.clear();
        sectionData.clear();
        sectionSizes.clear();

        // Sectioned input is an array of {section, data} objects; rows are flattened into
        // dataItems and each section's row count goes to sectionSizes, e.g. sections of 3 and 2
        // rows give five items and sizes [3, 2].
        if(dataList.hasSection) {
            for (int i = 0; i < array.length(); i++) {
                V8Object obj = (V8Object) array.get(i);
                sectionData.add(obj.getObject("section"));
                V8Array v8Array = obj.getArray("data");
                sectionSizes.add(v8Array.length());
                for (int j = 0; j < v8Array.length(); j++) {
                    dataItems.add(v8Array.get(j));
                }
                // The wrapper and data array are released after their rows are copied out; the
                // section object is kept in sectionData.
                v8Array.release();
                obj.release();
            }
        } else {
            for (int i = 0; i < array.length(); i++) {
                dataItems.add(array.get(i));
            }
        }

        // Old rows are detached and released before new ones are built; only TmlTemplate rows are
        // removed, so list heads stay.
        List removeItems = items;
        if (removeItems == null)
            removeItems = new ArrayList();

        for (int i = 0; i < removeItems.size(); i++) {
            TmlElement obj = (TmlElement) removeItems.get(i);
            if (obj instanceof TmlTemplate) {
                templateElement.removeChild(obj);
                obj.release();
            }
        }

        // Old section header elements are likewise detached from the section element and released.
        for (int i = 0; i < sectionElements.size(); i++) {
            TmlElement obj = (TmlElement) sectionElements.get(i);
            if (obj instanceof TmlSection) {
                sectionTemplateElement.removeChild(obj);
                obj.release();
            }
        }

        // items is rebuilt with the list heads first, keeping the head offset that every index
        // conversion relies on.
        items = new ArrayList();
        sectionElements = new ArrayList();
        items.addAll(listHeads);
        for (int i = 0; i < dataItems.size(); i++) {
            // With a header template, data row 0 shows the header template instead of its own
            // data; its object stays in dataItems but no draw callback is sent for it.
            if (headerTemplate != null && i == 0) {
                TmlElement templateUI = headerTemplate.getTemplateUI(headerTemplateText, 0);
                items.add(templateUI);
                continue;
            }

            String tmp = itemTemplate;
            V8Object object = (V8Object) dataItems.get(i);

            // Keys are sorted longest first so a key that prefixes another, such as name and
            // nameColor, cannot eat part of the longer placeholder: #nameColor is filled before
            // #name.
            String[] keys = object.getKeys();
            if(keys.length> 1)
                Arrays.sort(keys, new LengthDescComparator());

            for (int j = 0; j < keys.length; j++) {
                TinyLog.d("ListAdapter", "allid:" + keys[j] + ",value:" + object.get(keys[j]));
                String key =					keys[j];
                if (tmp.indexOf("#" + key) > -1)
                    tmp = replaceTemplateKey(tmp, key, object.get(key));
            }
            // Builds this row's element from the filled text under the template element.
            TmlElement templateUI = templateElement.getTemplateUI(tmp, 0);
            items.add(templateUI);
            // Sectioned rows report their position within the section and the section index; flat
            // rows report the data index and -1.
            if(this.dataList.hasSection) {
                int section = getSectionIndex(i);
                int position = i;
                if (section > 0)
                    position = localPosition(i, section);
               rootElement.onDrawItem("draw", position, object, section);
            } else {
               rootElement.onDrawItem("draw", i, object, -1);
            }
        }
        if(this.dataList.hasSection) {

            // Section headers are filled from their own objects with the same longest-key-first
            // substitution and kept in section order.
            for (int i = 0; i < sectionData.size(); i++) {
                String tmp = sectionTemplate;
                V8Object section = (V8Object) sectionData.get(i);

                String[] keys = section.getKeys();
                if(keys.length> 1)
                    Arrays.sort(keys, new LengthDescComparator());

                for (int j = 0; j < keys.length; j++) {
                    TinyLog.d("ListAdapter","allid:" + keys[j] + ",value:" + section.get(keys[j]));
                    String key = keys[j];
                    if (tmp.indexOf("#" + key) > -1)
                        tmp = replaceTemplateKey(tmp, key, section.get(key));
                }
                TmlElement templateUI = sectionTemplateElement.getTemplateUI(tmp, 0);
                sectionElements.add(templateUI);
            }
        }
        // Set from items, so getCount includes the list heads.
        itemCount = items.size();
        if (!invalidateOnUpdate)
            notifyDataSetChanged();
        else
            notifyDataSetInvalidated();

        ready = true;
    }

    @Override
    public void insertItems(V8Array array, int position) {
        // position is a data index; inserting right after the last row is allowed, and anything
        // further is ignored.
        if (itemTemplate == null || position > items.size()-listHeads.size())
            return;

        ready = false;

        // New objects are spliced into dataItems first; e.g. position 2 with three objects places
        // them at data indices 2-4 and at items listHeads.size()+2 onward.
        for (int k = 0; k < array.length(); k++) {
            dataItems.add(position + k, array.get(k));
        }

        for (int i = 0; i < array.length(); i++) {
            String tmp = itemTemplate;
            V8Object object = (V8Object) array.get(i);
            String[] keys = object.getKeys();
            if(keys.length> 1)
                Arrays.sort(keys, new LengthDescComparator());

            for (int j = 0; j < keys.length; j++) {
                TinyLog.d("ListAdapter", "allid:" + keys[j] + ",value:" + object.get(keys[j]));
                String key = keys[j];
                if (tmp.indexOf("#" + key) > -1)
                    tmp = replaceTemplateKey(tmp, key, object.get(key));
            }
            TmlElement templateUI = templateElement.getTemplateUI(tmp, 0);
            items.add(listHeads.size() + i + position, templateUI);

            // Rows built here are drawn with section -1, and sectionSizes is not changed.
            rootElement.onDrawItem("draw", i + position, object, -1);
        }

        itemCount = items.size();
        notifyDataSetChanged();

        ready = true;

    }

    @Override
    public void removeItemById(String itemId) {
        // Scans all rows, heads included, and removes only the first element whose id attribute
        // matches.
        for(int i=0;i<items.size();i++) {
            TmlElement item = (TmlElement) items.get(i);

            if (itemId.equals(item.getAttribute("id"))) {
                items.remove(item);
                // Only rows after the heads and within dataItems have data and a section count to
                // drop; for a matching head only the element goes.
                if (i >= listHeads.size() && i - listHeads.size() < dataItems.size()) {
                    shrinkSection(i - listHeads.size());
                    dataItems.remove(i - listHeads.size());
                }
                templateElement.removeChild(item);
                item.release();
                itemCount--;
                break;
            }
        }

        // The list is notified even when nothing matched.
        notifyDataSetChanged();
    }

    /**
     * Data index for which getPinnedHeaderState answers 0; any other query resets it to -1.
     */
    private int pinnedPosition = -1;

    @Override
    public int getPinnedHeaderState(int position) {

        // Heads, a null item list and the row held in pinnedPosition give 0; the last row of a
        // section gives 2 and other rows 1. E.g. sizes [3, 2]: data rows 2 and 4 give 2, rows 0, 1
        // and 3 give 1.
        int realPosition = position - listHeads.size();

        if (items == null || realPosition < 0 || pinnedPosition != -1 && pinnedPosition == realPosition) {
            TinyLog.d("ListAdapter", "PINNED_HEADER_GONE position:" + realPosition);
            return 0;
        }

        pinnedPosition = -1;

        int nextSectionPosition = nextSectionBoundary(realPosition);

        TinyLog.d("ListAdapter", ",nextSectionPosition:" + nextSectionPosition + ",position:" + realPosition);

        if (nextSectionPosition != -1
                && realPosition == nextSectionPosition - 1) {
            TinyLog.w("ListAdapter", ",nextSectionPosition:" + nextSectionPosition + ",position:" + realPosition);
            return 2;
        }

        return 1;
    }

    @Override
    public void appendData(V8Array array) {
        if (itemTemplate == null)
            return;

        ready = false;

        if (items == null) {
            items = new ArrayList();
        }
        // Each incoming {section, data} pair joins an existing section with the same id, or
        // becomes a new section at the end.
        if (dataList.hasSection) {
            for (int i = 0; i < array.length(); i++) {
                V8Object dataObj = (V8Object) array.get(i);
                V8Object section = dataObj.getObject("section");
                String sectionID = section.getString("id");

                int sectionIndex = -1;
                // Sections are matched on the id string of their section objects.
                for (int index = 0; index < sectionData.size(); index++) {
                    V8Object dto = (V8Object) sectionData.get(index);
                    if (sectionID.equals(dto.getString("id"))) {
                        sectionIndex = index;
                        break;
                    }
                }

                V8Array v8Array = dataObj.getArray("data");

                if (sectionIndex > -1) {
                    // Sums sizes up to and including the matched section, giving the index just
                    // past its last row; e.g. sizes [3, 2] and a match on section 0 give 3.
                    int startIndex = 0;
                    for (int j = 0; j <= sectionIndex; j++) {
                        startIndex += sectionSizes.get(j);
                    }
                    int size = sectionSizes.get(sectionIndex) + v8Array.length();
                    sectionSizes.set(sectionIndex, size);
                    // Inserting in reverse at one index leaves the new rows in their original
                    // order after the section's existing rows.
                    for (int j = v8Array.length()-1; j>-1; j--) {
                        dataItems.add(startIndex, v8Array.get(j));
                    }

                    // Only the newly added rows are built, each placed at its data index plus
                    // listHeads.size() in items.
                    for (int j = startIndex; j < v8Array.length() + startIndex; j++) {
                        String tmp = itemTemplate;
                        V8Object object = (V8Object) dataItems.get(j);
                        String[] keys = object.getKeys();
                        if(keys.length> 1)
                            Arrays.sort(keys, new LengthDescComparator());

                        for (int k = 0; k < keys.length; k++) {
                            TinyLog.d("ListAdapter", "allid:" + keys[k] + ",value:" + object.get(keys[k]));
                            String key = keys[k];
                            if (tmp.indexOf("#" + key) > -1)
                                tmp = replaceTemplateKey(tmp, key, object.get(key));

                        }
                        TmlElement templateUI = templateElement.getTemplateUI(tmp, 0);

                        items.add(j + listHeads.size(), templateUI);

                        // Reads the already enlarged sizes, so each new row reports its own
                        // section and in-section position.
                        int section1 = getSectionIndex(j);
                        int position = j;
                        if (section1 > 0)
                            position = localPosition(j, section1);

                        rootElement.onDrawItem("draw", position, object, section1);
                    }
                    // The incoming section object is released because the stored sectionData entry
                    // already stands for this section.
                    section.release();

                } else {
                    // A new section keeps its object and size, and its rows go after all existing
                    // data.
                    sectionData.add(section);
                    sectionSizes.add(v8Array.length());
                    for (int j = 0 ; j < v8Array.length(); j++) {

                        dataItems.add(v8Array.get(j));
                    }

                    String tmp = sectionTemplate;
                    String[] keys = section.getKeys();
                    if(keys.length> 1)
                        Arrays.sort(keys, new LengthDescComparator());

                    for (int k = 0; k < keys.length; k++) {
                        TinyLog.d("ListAdapter", "allid:" + keys[k] + ",value:" + section.get(keys[k]));
                        String key = keys[k];
                        if (tmp.indexOf("#" + key) > -1)
                            tmp = replaceTemplateKey(tmp, key, section.get(key));

                    }
                    TmlElement templateUI = sectionTemplateElement.getTemplateUI(tmp, 0);
                    sectionElements.add(templateUI);

                    // Starts at the first data index that has no row yet, taken from itemCount,
                    // which is refreshed after each pair so the next pair starts after this one.
                    for (int k = itemCount-listHeads.size(); k < dataItems.size(); k++) {
                        String tmp1 = itemTemplate;
                        V8Object object = (V8Object) dataItems.get(k);
                        String[] keys1 = object.getKeys();
                        if(keys1.length> 1)
                            Arrays.sort(keys1, new LengthDescComparator());

                        for (int j1 = 0; j1 < keys1.length; j1++) {
                            TinyLog.d("ListAdapter", "allid:" + keys1[j1] + ",value:" +
                                    object.get(keys1[j1]));
                            String key = keys1[j1];
                            if (tmp1.indexOf("#" + key) > -1)
                                tmp1 = replaceTemplateKey(tmp1, key, object.get(key));

                        }
                        TmlElement templateUI1 = templateElement.getTemplateUI(tmp1, 0);
                        items.add( templateUI1);

                        int section1 = getSectionIndex(k);
                        int position = k;
                        if (section1 > 0)
                            position = localPosition(k, section1);
                        rootElement.onDrawItem("draw", position, object, section1);
                    }

                }
                // Releases the handles for this pair's data array and wrapper once its rows are
                // built.
                v8Array.release();
                dataObj.release();

                itemCount = items.size();
            }
        } else {
            // Flat lists append the objects, then build rows from the first data index not yet
            // shown.
            for (int i = 0; i < array.length(); i++) {
                dataItems.add(array.get(i));
            }

            for (int i = itemCount-listHeads.size(); i < dataItems.size(); i++) {
                String tmp = itemTemplate;
                V8Object object = (V8Object) dataItems.get(i);

                String[] keys = object.getKeys();
                if(keys.length> 1)
                    Arrays.sort(keys, new LengthDescComparator());

                for (int j = 0; j < keys.length; j++) {
                    TinyLog.d("ListAdapter", "allid:" + keys[j] + ",value:" + object.get(keys[j]));
                    String key = keys[j];
                    if (tmp.indexOf("#" + key) > -1)
                        tmp = replaceTemplateKey(tmp, key, object.get(key));

                }

                TmlElement templateUI = templateElement.getTemplateUI(tmp, 0);

                items.add(templateUI);

                rootElement.onDrawItem("draw", i, object, -1);

            }
        }

        itemCount = items.size();

        notifyDataSetChanged();



        ready = true;
    }

    /**
     * Returns the section that starts exactly at dataIndex, or -1 inside a section; e.g. sizes [3,
     * 2] give 0 for 0, 1 for 3, and -1 for 1 or 4.
     */
    public int sectionStartIndex(int dataIndex) {
        if (dataIndex == 0)
            return 0;

        int sectionLength = 1;
        for (int i = sectionLength; i < sectionSizes.size(); i++) {
            int count = 0;
            for (int j = 0; j < i; j++) {
                count = count +sectionSizes.get(j);
            }

            if (count == dataIndex) {
                return i;
            }
        }

        return  -1;

    }


    /**
     * Finds the section owning a data index by comparing it with running sums of sectionSizes;
     * e.g. sizes [3, 2] map 0-2 to 0, 3-4 to 1 and 5 or more to -1, and negative input gives 0.
     */
    public int getSectionIndex(int position) {

        if (position < sectionSizes.get(0))
            return 0;

        for (int i = 1; i < sectionSizes.size(); i++) {

            int count = 0;
            for (int j = 0; j <= i; j++) {
                count = count +sectionSizes.get(j);
            }
            if (count > position) {
                return i;
            }
        }

        return  -1;

    }

    @Override
    public int getCount() {
        return itemCount;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself; rows are reached through items, not through this value.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        // Positions outside items return convertView unchanged.
        if (position < 0 || items == null || position >= items.size())
            return convertView;
        final TmlElement element = (TmlElement) items.get(position);

        // Data rows fill the width and wrap their height unless swipe menus are on; the box is
        // returned at once while the width, layout and section work is posted to the handler and
        // runs later.
        if (element instanceof TmlTemplate) {
            final Box box = element.getRenderable();
            if (!dataList.swipeMenuEnabled) {
                box.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
            }
            rootElement.getContext().getHandler().post(new Runnable() {

                @Override
                public void run() {
                    RenderState renderState = box.element.getRenderState();
                    // A width with unit 2 is replaced by the parent's width minus the left and
                    // right border insets, e.g. a 1080 px parent with 2 px borders each side gives
                    // 1076.
                    if (renderState.getWidth() != null && renderState.getWidth().unit == 2) {
                        int padding = 0;
                        if(renderState.getBorder() != null && renderState.getBorder().insets != null) {
                            padding = (int) (renderState.getBorder().insets.getLeft() + renderState.getBorder().insets.getRight());
                        }
                        renderState.setWidth(String.valueOf(parent.getWidth() - padding));
                    }
                    // Image, text and label children then request a new layout so they follow the
                    // updated row width.
                    List elements = element.getElementsByTagName("img");
                    List textViews = element.getElementsByTagName("text");
                    List labels = element.getElementsByTagName("label");
                    elements.addAll(textViews);
                    elements.addAll(labels);

                    for (int i = 0; i < elements.size(); i++) {
                        ((TmlElement)elements.get(i)).getRenderable().requestLayout();
                    }
                    if(dataList.hasSection) {
                        // Non-negative only at a section's first row, whose header box is inserted
                        // as the first child of the row's top container unless already attached.
                        int section = sectionStartIndex(position - listHeads.size());
                        TinyLog.i("ListAdapter", section +"section--------position:" + position + ",firstSectionSetted:" +  firstSectionSet);
                        if (section > -1) {

                            Box sectionBox = ((TmlSection)sectionElements.get(section)).getRenderable();

                            if(sectionBox.getParent() == null) {
                                ViewGroup vpanel = (ViewGroup) box.getChildAt(0);
                                if(vpanel instanceof GroupBox) {

                                    ((GroupBox)vpanel).addBox(sectionBox, 0);
                                } else if(vpanel instanceof VPanelBox){

                                    ((VPanelBox)vpanel).addBox(sectionBox, 0);
                                } else {
                                    // A top container that is neither a group nor a vpanel gets no
                                    // header; a warning is logged and also toasted in IDE debug
                                    // mode.
                                    if (TinyConfig.DEBUG_WITH_IDE) {
                                        UIUtils.showToast(rootElement.getContext().context, "有section时,template的第一层必须是vpanel或者group");
                                    }
                                    TinyLog.w("ListAdapter", "有section时,template的第一层必须是vpanel或者group");
                                }

                            }

                            // The first section-start row drawn after setData also becomes the
                            // pinned header.
                            if(!firstSectionSet) {
                                firstSectionSet = true;
                                ((PullToRefreshListView.a) dataList.pullRefreshListView.getRefreshableView()).setPinnedHeaderView(sectionBox);
                            }
                        }else{
                            // If the first row drawn is mid-section, the pinned header comes from
                            // that row's section instead, once per setData.
                            if (!firstSectionSet) {
                                firstSectionSet = true;
                                int section1 = getSectionIndex(position - listHeads.size());
                                TinyLog.i("ListAdapter", section1 + "sectionBefore--------position:" + position + ",firstSectionSetted:" + firstSectionSet);
                                if (section1 >= 0) {
                                    try {
                                        if(section1 < sectionElements.size()) {

                                            Box sectionBox1 = ((TmlSection)sectionElements.get(section1)).getRenderable();

                                            ((PullToRefreshListView.a) dataList.pullRefreshListView
                                                    .getRefreshableView()).setPinnedHeaderView(sectionBox1);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                }
            });
            return box;
        } else {
            final Box box = element.getRenderable();
            // Non-template rows, such as list heads, wrap their content in both directions.
            box.setLayoutParams(new AbsListView.LayoutParams(-2, -2));
            rootElement.getContext().getHandler().post(new Runnable() {

                @Override
                public void run() {
                    //离屏的dom节点 需要手动添加到root renderbox中
                    List children = element.getChildNodes();
                    // Only child elements whose box has no parent are attached, so children
                    // already placed in the box are left alone.
                    for (int i = 0; i < children.size(); i++) {
                        Node child = (Node) children.get(i);
                        if(child instanceof TmlElement){
                            TmlElement childElement = (TmlElement)child;
                            if(childElement.getRenderable().getParent() == null)
                                childElement.attachTo(box);
                        }
                    }
                }
            });
            return box;
        }

    }
    
	/**
	 * 长度降序分类
	 * */
	class LengthDescComparator implements Comparator<Object> {
		/**
		 * Orders longer strings first; equal lengths, or a null on either side, compare as 0.
		 */
		@Override
		public int compare(Object lhs, Object rhs) {
			if (lhs != null && rhs != null)
				return rhs.toString().length() - lhs.toString().length();
			else
				return 0;
		}
	}
}
