/*
 * Turns a script array into one flat list of rows for a pinned-header list view. The constructor
 * records static children and listHead rows as leading rows, and keeps the first template and
 * section elements with their TML text. addRows fills that text per data object, inflates one row
 * element per header or item, and announces each item through onDrawItem. rows is the single
 * source for getCount, getView, taps, swipe buttons and pinned headers, so every change edits rows
 * and ends in notifyDataSetChanged. setData keeps the leading rows, and renumber keeps item
 * indexes consecutive within each section after insertions and removals.
 */
package cn.valbetor.tiny.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import cn.valbetor.tiny.tml.dom.Element;
import cn.valbetor.tiny.tml.dom.impl.TmlDocument;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.ui.swipe.menu.ItemHolder;
import cn.valbetor.tiny.ui.widget.impl.datalist.PinnedHeaderListView;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Adapter of the datalist tag (and of a list with newtest="true"). Unlike TmlListAdapter, each
 * section header is a row of its own: data given as [{section, data:[...]}] becomes, per entry,
 * a row from the section tag filled with the section object's #keys, followed by one row from the
 * template tag per item; data that is a plain array of items makes item rows only. The list's
 * static children and listHead rows come first. The section of the first visible row is pinned at
 * the top of the list. A row tap gives onSelect([index in section, item, section]), or
 * [index, item] without sections.
 */
public class SectionListAdapter extends BaseTmlAdapter implements PinnedHeaderListView.PinnedHeaderAdapter {

	/** One list row: a leading static row, a section header (index -1) or an item. */
	private static class Row {
		/**
		 * The inflated row element; its renderable is the view the list shows.
		 */
		final TmlElement element;
		/**
		 * Section number counted from 0 in the order sections were added, or -1 for leading rows
		 * and for items of a plain array.
		 */
		final int section;
		/**
		 * Place among the items of its section, or among the section-less items; -1 for rows that
		 * are not items.
		 */
		final int index;
		/**
		 * Script object of the item, held until the row is removed or the adapter released. Null
		 * marks a row that is not an item.
		 */
		final V8Object item;

		Row(TmlElement element, int section, int index, V8Object item) {
			this.element = element;
			this.section = section;
			this.index = index;
			this.item = item;
		}

		boolean isItem() {
			return item != null;
		}
	}

	private final TmlElement rootElement;

	private final DataList dataList;

	private final List<Row> rows = new ArrayList<Row>();

	/**
	 * Number of static rows at the head of rows; setData keeps them and getView attaches their
	 * children.
	 */
	private int leadingRows = 0;

	private TmlElement templateElement;

	private String itemTemplate;

	private TmlElement sectionTemplateElement;

	private String sectionTemplate;

	/**
	 * Next section number to hand out; it also sizes renumber's counter array, and only setData
	 * resets it.
	 */
	private int sectionCount = 0;

	public SectionListAdapter(Context context, TmlElement rootElement, DataList dataList) {
		this.rootElement = rootElement;
		this.dataList = dataList;

		// Every child that is not template, refresh or section markup becomes a static row, then
		// the listHead rows follow, so listHead rows always come after the other static rows.
		List<Element> leading = rootElement.getElementsByTagNameNotEqual(new String[]{"template", "refreshTop",
				"refreshBottom", "listHead", "section"});
		leading.addAll(rootElement.getElementsByTagName("listHead"));
		for (Element element : leading) {
			rows.add(new Row((TmlElement) element, -1, -1, null));
		}
		leadingRows = rows.size();

		List templates = rootElement.getElementsByTagName("template");
		if (templates.size() > 0) {
			templateElement = (TmlElement) templates.get(0);
			itemTemplate = templateElement.toTMLString();
		}
		List sections = rootElement.getElementsByTagName("section");
		if (sections.size() > 0) {
			sectionTemplateElement = (TmlElement) sections.get(0);
			sectionTemplate = sectionTemplateElement.toTMLString();
		}

		dataList.pullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list's first row is the pull-to-refresh header.
				select(position - 1);
			}
		});
	}

	private void select(int position) {
		// Positions outside rows, and header or leading rows, fire nothing.
		if (position < 0 || position >= rows.size())
			return;
		Row row = rows.get(position);
		if (!row.isItem())
			return;
		V8 v8 = ((TmlDocument) rootElement.getOwnerDocument()).getV8();
		V8Array array = new V8Array(v8);
		array.push(row.index);
		array.push(row.item);
		// The section is pushed only for sectioned items, so script sees [index, item] or [index,
		// item, section].
		if (row.section >= 0)
			array.push(row.section);
		rootElement.onSelect(array);
		// The array is released right after onSelect returns; the item inside stays with its row.
		array.release();
	}

	/**
	 * Fills #key in the template with the object's values, longest keys first so that a key that
	 * starts another is not replaced inside it. Whole numbers lose their ".0".
	 */
	private String fill(String template, V8Object object) {
		String[] keys = object.getKeys();
		// Longest key first: with keys "id" and "idx", "#idx" is replaced before "#id" could turn
		// it into the id value followed by "x".
		Arrays.sort(keys, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return b.length() - a.length();
			}
		});
		for (String key : keys) {
			// Keys absent from the template are skipped, so their values are never fetched.
			if (template.indexOf("#" + key) < 0)
				continue;
			Object value = object.get(key);
			String text = String.valueOf(value);
			// Script numbers arrive as Double; 3.0 becomes "3" while 2.5 stays "2.5".
			if (value instanceof Double && text.endsWith(".0"))
				text = text.substring(0, text.length() - 2);
			template = template.replace("#" + key, text);
			// Fetched object values are released once their text is in place; the object passed in
			// stays with the caller.
			if (value instanceof com.eclipsesource.v8.V8Value)
				((com.eclipsesource.v8.V8Value) value).release();
		}
		return template;
	}

	private TmlElement itemRow(V8Object item) {
		// Builds one row from the item's filled TML; addItem treats a null result as no row.
		return templateElement.getTemplateUI(fill(itemTemplate, item), 0);
	}

	/**
	 * Rows for the data, appended after the last row: a section header row and the items of each
	 * {section, data} entry, or the items of a plain array.
	 */
	private void addRows(V8Array array) {
		for (int i = 0; i < array.length(); i++) {
			Object entry = array.get(i);
			// Entries that are not objects, such as numbers or strings, add nothing.
			if (!(entry instanceof V8Object))
				continue;
			V8Object object = (V8Object) entry;
			Object data = object.contains("data") ? object.get("data") : null;
			// An entry with a "data" array is a section; any other object is a single item.
			if (data instanceof V8Array) {
				// A section number is used up even without a section template, so its items still
				// carry it.
				int section = sectionCount++;
				if (sectionTemplate != null) {
					Object sectionData = object.get("section");
					// Header keys come from the "section" object when there is one, else from the
					// entry itself; {title:"A", data:[...]} fills #title.
					V8Object header = sectionData instanceof V8Object ? (V8Object) sectionData : object;
					TmlElement element = sectionTemplateElement.getTemplateUI(fill(sectionTemplate, header), 0);
					if (element != null)
						rows.add(new Row(element, section, -1, null));
					if (sectionData instanceof V8Object)
						((V8Object) sectionData).release();
				}
				V8Array items = (V8Array) data;
				for (int j = 0; j < items.length(); j++) {
					Object item = items.get(j);
					// j is the item's place in data, so an entry that is not an object leaves a
					// gap in the indexes.
					if (item instanceof V8Object && itemTemplate != null)
						addItem((V8Object) item, section, j, rows.size());
				}
				// The data array and the entry are released here; the items live on in their rows.
				items.release();
				object.release();
			} else if (itemTemplate != null) {
				// The index continues after the section-less items already present; two earlier
				// items make the next one index 2.
				int index = 0;
				for (Row row : rows)
					if (row.isItem() && row.section == -1)
						index++;
				addItem(object, -1, index, rows.size());
			}
		}
	}

	private void addItem(V8Object item, int section, int index, int at) {
		TmlElement element = itemRow(item);
		if (element == null)
			return;
		// Inserting at a given place lets insertItems use the same path that appending uses.
		rows.add(at, new Row(element, section, index, item));
		rootElement.onDrawItem("draw", index, item, section);
	}

	private void removeRow(Row row) {
		rows.remove(row);
		// Items were inflated from the template element and headers from the section element, so
		// each row is removed from the element that made it.
		TmlElement parent = row.isItem() ? templateElement : sectionTemplateElement;
		if (parent != null)
			parent.removeChild(row.element);
		row.element.release();
		// The item may already be released, so it is checked first and not released twice.
		if (row.item != null && !row.item.isReleased())
			row.item.release();
	}

	/** Item rows of a section get consecutive indexes again after a change. */
	private void renumber() {
		List<Row> renumbered = new ArrayList<Row>();
		// Slot 0 counts section-less items and slot s+1 counts section s. For the rows item,
		// header 0, item, item, the items get 0, 0, 1. Row fields are final, so items are rebuilt
		// as new Rows.
		int[] counts = new int[sectionCount + 1];
		for (Row row : rows) {
			if (row.isItem()) {
				int slot = row.section + 1;
				renumbered.add(new Row(row.element, row.section, counts[slot]++, row.item));
			} else {
				renumbered.add(row);
			}
		}
		rows.clear();
		rows.addAll(renumbered);
	}

	@Override
	public void setData(V8Array array) {
		// A copy of the tail is walked because removeRow edits rows; the leading static rows stay.
		for (Row row : new ArrayList<Row>(rows.subList(leadingRows, rows.size())))
			removeRow(row);
		// Section numbers start again at 0 for the new data.
		sectionCount = 0;
		addRows(array);
		// The array is released here, as in appendData and insertItems, so callers must not use it
		// afterwards.
		array.release();
		notifyDataSetChanged();
	}

	@Override
	public void appendData(V8Array array) {
		addRows(array);
		array.release();
		notifyDataSetChanged();
	}

	/**
	 * Inserts items before the item at the given data index (counted over all sections), in its
	 * section; past the last item they are appended.
	 */
	@Override
	public void insertItems(V8Array array, int position) {
		if (itemTemplate == null)
			return;
		// When no item matches, the new items go at the end into the last section, or into no
		// section when there is none.
		int at = rows.size();
		int section = sectionCount > 0 ? sectionCount - 1 : -1;
		int seen = 0;
		for (int i = 0; i < rows.size(); i++) {
			Row row = rows.get(i);
			if (row.isItem()) {
				// position counts items only, over all sections, skipping headers and leading
				// rows. With two items in section 0, position 2 lands on the first item of section
				// 1, and the new items join section 1 before it.
				if (seen == position) {
					at = i;
					section = row.section;
					break;
				}
				seen++;
			}
		}
		for (int k = 0; k < array.length(); k++) {
			Object item = array.get(k);
			if (item instanceof V8Object)
				addItem((V8Object) item, section, 0, at++);
		}
		array.release();
		renumber();
		notifyDataSetChanged();
	}

	/** Removes the item at the given data index, counted over all sections. */
	@Override
	public void removeItem(int position) {
		// Items are counted the same way as in insertItems.
		int seen = 0;
		for (Row row : rows) {
			if (row.isItem()) {
				if (seen == position) {
					// The method returns right after the removal, so the loop never goes on over
					// the changed list.
					removeRow(row);
					renumber();
					notifyDataSetChanged();
					return;
				}
				seen++;
			}
		}
	}

	@Override
	public void removeItemById(String itemId) {
		for (Row row : rows) {
			// Matched against the row element's id attribute over all rows; only the first match
			// is removed.
			if (itemId != null && itemId.equals(row.element.getAttribute("id"))) {
				removeRow(row);
				renumber();
				notifyDataSetChanged();
				return;
			}
		}
	}

	@Override
	public void onButtonSelected(int position, ItemHolder holder, int btn) {
		if (position < 0 || position >= rows.size())
			return;
		Row row = rows.get(position);
		if (row.isItem())
			rootElement.onEmbedEvent("selectBtn", new Object[]{row.index, row.item, btn});
	}

	@Override
	public int getPinnedHeaderState(int position) {
		// Leading rows and section-less items have no header above them and pin nothing.
		if (position < 0 || position >= rows.size() || sectionHeader(position) < 0)
			return PINNED_HEADER_GONE;
		// When the next row is a section header, it pushes the pinned header up.
		if (position + 1 < rows.size() && !rows.get(position + 1).isItem() && rows.get(position + 1).section >= 0)
			return PINNED_HEADER_PUSHED_UP;
		return PINNED_HEADER_VISIBLE;
	}

	/** Row index of the header of the section that holds the row, or -1. */
	private int sectionHeader(int position) {
		int section = rows.get(position).section;
		if (section < 0)
			return -1;
		// Walks back to the nearest header of the same section; without a section template no
		// header exists and -1 comes back.
		for (int i = position; i >= 0; i--) {
			Row row = rows.get(i);
			if (!row.isItem() && row.section == section)
				return i;
		}
		return -1;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		int headerRow = position >= 0 && position < rows.size() ? sectionHeader(position) : -1;
		PullToRefreshListView.a list = (PullToRefreshListView.a) dataList.pullRefreshListView.getRefreshableView();
		if (headerRow < 0) {
			list.setPinnedHeaderView(null);
			return;
		}
		// The header row's own view is pinned; alpha 0..255 maps to 0..1, so 128 gives about 0.5.
		Box box = rows.get(headerRow).element.getRenderable();
		if (box != null)
			box.setAlpha(alpha / 255f);
		list.setPinnedHeaderView(box);
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		// The row position serves as both the item and its id.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Headers and leading rows are not clickable, so not every row is enabled.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return position >= 0 && position < rows.size() && rows.get(position).isItem();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Row row = rows.get(position);
		final Box box = row.element.getRenderable();
		// With the swipe menu on, the box's layout params are left as they are.
		if (!dataList.swipeMenuEnabled)
			box.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		// convertView is never used; each position always returns its own row's view.
		if (position < leadingRows) {
			// Static rows were never attached to the list's view; their children go in now.
			rootElement.getContext().getHandler().post(new Runnable() {
				@Override
				public void run() {
					for (Object child : row.element.getChildNodes()) {
						if (child instanceof TmlElement) {
							TmlElement childElement = (TmlElement) child;
							if (childElement.getRenderable() != null && childElement.getRenderable().getParent() == null)
								childElement.attachTo(box);
						}
					}
				}
			});
		}
		return box;
	}

	@Override
	public void release() {
		// The items' script objects are released here, before the base release runs.
		for (Row row : rows) {
			if (row.item != null && !row.item.isReleased())
				row.item.release();
		}
		super.release();
	}
}
