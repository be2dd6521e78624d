/*
 * Feeds the list from script data and reports clicks back to script. Setup runs later on the
 * handler: style parameters go into one map, the cell type is chosen, then the layout is inflated
 * and the views and adapter are wired. setParam("data") turns a script array into items, gives
 * each a section letter from its name's pinyin, sorts them by the same comparator and hands them
 * to the adapter. search filters that same full list. Depending on the cell type and data mode, a
 * click returns the item's script object, its name, or a quoted field string.
 */
package cn.valbetor.tiny.ui.widget.impl.datalist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.valbetor.tiny.R;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.tml.dom.impl.TmlDocument;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.tml.dom.impl.WidgetElement;
import cn.valbetor.tiny.ui.widget.Widget;
import cn.valbetor.tiny.ui.widget.impl.calendar.vertical.VerticalCalendarWidget;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * Letter-indexed list with a side bar and pinned section headers. The cell layout is chosen
 * through cellType, which each instance keeps for itself and hands to its adapter.
 */
public class DatalistWidget extends Widget {
	
	private SideBar sideBar;
	private PinyinComparator comparator;
	private CharacterParser parser;
	private PinnedHeaderListView listView;
	/**
	 * The full sorted list. It is null until the first "data" array arrives, and filtering reads
	 * from it without replacing it.
	 */
	private List<DatalistItem> items;
	private Context context;
	private DatalistAdapter adapter;
	private String dataType;
	private V8Object selectedObject;
	/**
	 * Keyed by item identity, so lookups compare item instances rather than whatever equality
	 * DatalistItem defines. It is filled only in type-1 "obj" mode and cleared on each buildItems
	 * call.
	 */
	private IdentityHashMap<DatalistItem, V8Object> itemObjects = new IdentityHashMap<DatalistItem, V8Object>();
	/**
	 * Holds entries from both "style" and "cellStyle". cellStyle is parsed second, so it wins on a
	 * shared key.
	 */
	private HashMap<String, String> styleMap = new HashMap<String, String>();
	private int cellType = 1;

	public DatalistWidget(final Context context, final TmlElement element) {
		super(context, element);
		
		this.context = context;
		
		// adapter and listView stay null until this runs, so "data" and search calls need setup to
		// have finished.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if(((WidgetElement) element).params.containsKey("style")) {
					String styleClass = ((WidgetElement) element).params.get("style").toString();
					VerticalCalendarWidget.parseStyle(styleMap, styleClass);
				}
				
				if(((WidgetElement) element).params.containsKey("cellStyle")) {
					String cellStyle = ((WidgetElement) element).params.get("cellStyle").toString();
					VerticalCalendarWidget.parseStyle(styleMap, cellStyle);
					// "cellStyle1"/"cellStyle2" select types 3 and 2. A "cellStyle:cellStyle3"
					// entry selects 4, and anything else keeps type 1.
					if(cellStyle.equals("cellStyle1")) {	
						cellType = 3;
					} else if(cellStyle.equals("cellStyle2")) {						
						cellType = 2;
					} else if(styleMap.containsKey("cellStyle")) {
						String cellStyleTemp = styleMap.get("cellStyle");
						if(cellStyleTemp.equals("cellStyle3")) {
							cellType = 4;
						}
					}
				} else {
					// Only cell type 1 reads the dataType attribute; "obj" makes clicks return the
					// item's script object.
					cellType = 1;
					if(element.getAttribute("dataType") != null) {
						dataType  =element.getAttribute("dataType");
					}
				}
				
				// The layout must be inflated before setupViews, which looks up its views by id.
				LayoutInflater.from(context).inflate(R.layout.datalist, DatalistWidget.this);
				setupViews();
			}
		});

	}
	
	/**
	 * Builds items from script objects in three ways. Type 1 in "obj" mode keeps the object and
	 * reads "name". Type 4 reads imgSrc, mainMsg, group and "mobile", which it stores as subMsg.
	 * Every other case, including type 1 without "obj", reads imgSrc and the four message fields.
	 */
	private List<DatalistItem> buildItems(V8Object[] objects) {
		List<DatalistItem> items = new ArrayList<DatalistItem>();
		itemObjects.clear();
		for (int i = 0; i < objects.length; i++) {
			DatalistItem item = new DatalistItem();
			V8Object object = objects[i];
			// These values are declared per object, so a field an object lacks stays null.
			String imgSrc = null;
			String mainMsg = null;
			String mainDes = null;
			String subMsg = null;
			String subDes = null;
			String group = null;
			if(cellType == 1 && dataType != null && dataType.equals("obj")) {
				// Each item keeps its own object, and a click in "obj" mode returns the clicked
				// item's object.
				itemObjects.put(item, object);
				if(object.contains("name")) {
					mainMsg = object.getString("name");
					item.setName(mainMsg);
				}
			} else if(cellType == 4){
				if(object.contains("imgSrc")) {
					imgSrc = object.getString("imgSrc");
				}
				try {
					// Resolves "imgSrc", when present, against the document base URI.
					if(imgSrc != null) imgSrc = element.getContext().getResourceUrl(element.getOwnerDocument().getBaseURI(), new URI(imgSrc)).toString();
				} catch (URISyntaxException e) {
					// If the string is not a valid URI, the exception is printed and imgSrc keeps
					// its raw value.
					e.printStackTrace();
				}
				if(object.contains("mainMsg")) {
					mainMsg = object.getString("mainMsg");
				}
				if(object.contains("mobile")) {
					subMsg = object.getString("mobile");					
				}
				if(object.contains("group")) {
					group = object.getString("group");
				}
			} else {
				if(object.contains("imgSrc")) {
					imgSrc = object.getString("imgSrc");
				}
				try {
					if(imgSrc != null) imgSrc = element.getContext().getResourceUrl(element.getOwnerDocument().getBaseURI(), new URI(imgSrc)).toString();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				if(object.contains("mainMsg")) {
					mainMsg = object.getString("mainMsg");
				}
				if(object.contains("mainDes")) {
					mainDes = object.getString("mainDes");
				}
				if(object.contains("subMsg")) {
					subMsg = object.getString("subMsg");					
				}
				if(object.contains("subDes")) {
					subDes = object.getString("subDes");
				}
			}
			item.setImgSrc(imgSrc);
			item.setMainMsg(mainMsg);	
			item.setMainDes(mainDes);
			item.setSubMsg(subMsg);
			item.setSubDes(subDes);
			item.groupName = group;
			// A non-empty group is used verbatim as the section letter, so it is not limited to
			// one A-Z letter.
			if(cellType == 4) {
				if(group != null && !"".equals(group)) {
					item.setLetter(group);
				} else {
					String pinyin = parser.toPinyin(mainMsg);
					// The index letter is the first pinyin letter. Anything outside A-Z is grouped
					// under "#", as is empty pinyin.
					String letter = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";
					
					// 正则表达式，判断首字母是否是英文字母
					if (letter.matches("[A-Z]")) {
						item.setLetter(letter.toUpperCase());
					} else {
						item.setLetter("#");
					}
				}
			} else {
				// In "obj" mode the name was stored as mainMsg too, so it is the name that drives
				// the letter.
				String pinyin = parser.toPinyin(mainMsg);
				String letter = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";
				
				// 正则表达式，判断首字母是否是英文字母
				if (letter.matches("[A-Z]")) {
					item.setLetter(letter.toUpperCase());
				} else {
					item.setLetter("#");
				}
			}
			items.add(item);
		}
		return items;
	}
	
	/**
	 * Builds name-only items from plain strings with the same pinyin-letter rule. itemObjects is
	 * left unchanged, so in "obj" mode a click finds no object for these items and sends the name
	 * instead.
	 */
	private List<DatalistItem> buildItemsFromStrings(String[] strings) {
		List<DatalistItem> items = new ArrayList<DatalistItem>();
		for (int i = 0; i < strings.length; i++) {
			DatalistItem item = new DatalistItem();
			item.setName(strings[i]);
			
			String pinyin = parser.toPinyin(strings[i]);
			String letter = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";
			
			// 正则表达式，判断首字母是否是英文字母
			if (letter.matches("[A-Z]")) {
				item.setLetter(letter.toUpperCase());
			} else {
				item.setLetter("#");
			}
			items.add(item);
		}
		return items;
	}
	
	/**
	 * Creates the pinyin parser and comparator before any data arrives. It then wires letter
	 * jumps, clicks and header pinning, and builds the adapter with items, which is still null at
	 * this point.
	 */
	private void setupViews() {
		parser = CharacterParser.getInstance();
		comparator = new PinyinComparator();

		sideBar = (SideBar) findViewById(R.id.sidrbar);

		sideBar.setStyleMap(styleMap);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// Jumps to the first row of the touched letter's section; -1 is taken to mean no
				// item has that letter, and the list stays where it is.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listView.setSelection(position);
				}

			}
		});

		listView = (PinnedHeaderListView) findViewById(R.id.country_lvcountry);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final String result;
				// In "obj" mode, a live object is passed to onSelect as is and the method returns;
				// a missing or released object falls through to sending the item's name.
				if(cellType == 1) {
					if(dataType != null && dataType.equals("obj")) {
						selectedObject = itemObjects.get(adapter.getItem(position));
						if(selectedObject != null && !selectedObject.isReleased()) {
							V8Array callbackArgs = new V8Array(((TmlDocument) element.getOwnerDocument()).getV8());
							callbackArgs.push(selectedObject);
							element.onSelect(callbackArgs);
							callbackArgs.release();
							return;
						}
					}
					result = ((DatalistItem) adapter.getItem(position)).getName();
				} else if(cellType == 2){
					// Values are put between quotes verbatim, so a missing field appears as the
					// text null. Type 2 sends five fields, type 3 omits subDes, and type 4 sends
					// subMsg under the key "mobile".
					result = "{\"imgSrc\":\"" + ((DatalistItem) adapter.getItem(position)).getImgSrc() + "\",\"mainMsg\":\"" 
							+ ((DatalistItem) adapter.getItem(position)).getMainMsg() + "\",\"mainDes\":\""
							+ ((DatalistItem) adapter.getItem(position)).getMainDes() + "\",\"subMsg\":\""
							+ ((DatalistItem) adapter.getItem(position)).getSubMsg() + "\",\"subDes\":\""
							+ ((DatalistItem) adapter.getItem(position)).getSubDes() + "\"}";
				} else if(cellType == 3) {					
					result = "{\"imgSrc\":\"" + ((DatalistItem) adapter.getItem(position)).getImgSrc() + "\",\"mainMsg\":\"" 
							+ ((DatalistItem) adapter.getItem(position)).getMainMsg() + "\",\"mainDes\":\""
							+ ((DatalistItem) adapter.getItem(position)).getMainDes() + "\",\"subMsg\":\""
							+ ((DatalistItem) adapter.getItem(position)).getSubMsg() + "\"}";
				} else if(cellType == 4){	
					result = "{\"imgSrc\":\"" + ((DatalistItem) adapter.getItem(position)).getImgSrc() + "\",\"mainMsg\":\"" 
							+ ((DatalistItem) adapter.getItem(position)).getMainMsg() + "\",\"mobile\":\""
							+ ((DatalistItem) adapter.getItem(position)).getSubMsg() + "\"}";
				} else {
					// Any other cell type sends an array holding null.
					result = null;
				}
				V8Array callbackArgs = new V8Array(((TmlDocument) element.getOwnerDocument()).getV8());
				callbackArgs.push(result);
				element.onSelect(callbackArgs);
				callbackArgs.release();
			}
		});

		adapter = new DatalistAdapter(context, items, styleMap);
		// The adapter gets the cell type and the shared styleMap once, here.
		adapter.cellType = cellType;
		listView.setAdapter(adapter);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int firstVisibleItem) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Keeps the pinned header in step with the first visible row.
				if (view instanceof PinnedHeaderListView) {
					((PinnedHeaderListView) view)
							.updatePinnedHeader(firstVisibleItem);
				}
			}
		});

		// Inflated against the list for its layout parameters but not attached; the list then
		// takes it as its pinned header.
		final View header = LayoutInflater.from(context).inflate(R.layout.datalist_item_header, listView, false);
		
		TextView catalogView = ((TextView) header
				.findViewById(R.id.catalog));
		if(styleMap.containsKey("headerBackgroundColor")) {
			catalogView.setBackgroundColor(Color.parseColor(styleMap.get("headerBackgroundColor")));			
		}
		if(styleMap.containsKey("headerFontColor")) {
			catalogView.setTextColor(Color.parseColor(styleMap.get("headerFontColor")));			
		}
		if(styleMap.containsKey("headerFontSize")) {
			// headerFontSize must be an integer, or parseInt throws.
			catalogView.setTextSize(Integer.parseInt(styleMap.get("headerFontSize")));
		}
		if(styleMap.containsKey("headerFontStyle")) {
			String style = styleMap.get("headerFontStyle");
			if("bold".equalsIgnoreCase(style)) {
				catalogView.getPaint().setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
			}
		}
		listView.setPinnedHeaderView(header);
	}
	
	/**
	 * Rebuilds the shown list from the full list. An empty or null filter passes the full list
	 * itself, so the sort below runs on it in place.
	 */
	private void filterItems(String filterString) {
		if(items == null) return;
		List<DatalistItem> filteredItems = new ArrayList<DatalistItem>();
		if(TextUtils.isEmpty(filterString)) {
			filteredItems = items;
		} else {
			filteredItems.clear();
			for(DatalistItem item : items) {
				// Items built from plain names have no mainMsg and are matched by their name.
				String name = item.getMainMsg() != null ? item.getMainMsg() : item.getName() != null ? item.getName() : "";
				String pinyin = parser.toPinyin(name);
				String shortPinyin = parser.toInitials(name);
				// Matches a substring of the name, or a prefix of the full pinyin or of the
				// initials, ignoring case.
				if(name.toUpperCase().contains(filterString.toUpperCase()) || pinyin.toUpperCase().startsWith(filterString.toUpperCase()) || shortPinyin.toUpperCase().startsWith(filterString.toUpperCase())) {
					filteredItems.add(item);
				}
			}
		}
		// Re-sorting keeps the filtered results grouped by letter in the same order as the full
		// list.
		Collections.sort(filteredItems, comparator);
		adapter.setItems(filteredItems);
	}
	
	/**
	 * Does nothing until data has been set, because filterItems returns while items is null.
	 */
	public void search(String key) {
		TinyLog.d("DatalistWidget", "search:" + key);
		filterItems(key);
	}
	
	/**
	 * Handles "data" after the base class. The type of the first element decides, for the whole
	 * array, whether objects or strings are built. An empty array empties the list, and a
	 * non-array value is ignored.
	 */
	@Override
	public void setParam(String name, Object value) {
		super.setParam(name, value);
		if ("data".equals(name)) {
			if (value instanceof V8Array) {
				V8Array array = (V8Array) value;
				int len = array.length();
				if (len > 0) {
					if (array.get(0) instanceof V8Object) {
						V8Object[] objects = new V8Object[len];
						for (int i = 0; i < objects.length; i++) {
							objects[i] = (V8Object) array.get(i);
						}
						items = buildItems(objects);
					} else {
						String[] strings = new String[len];
						for (int i = 0; i < strings.length; i++) {
							strings[i] = array.get(i).toString();
						}
						items = buildItemsFromStrings(strings);
					}
					Collections.sort(items, comparator);
				} else {
					// Existing items are cleared in place; otherwise an empty list is created, so
					// later searches have a list to work on.
					if(items != null) {
						items.clear();
					} else {
						items = new ArrayList<DatalistItem>();
					}
				}
				adapter.setItems(items);
			} else if(value instanceof V8Object){
				
			}
		}
	}

}
