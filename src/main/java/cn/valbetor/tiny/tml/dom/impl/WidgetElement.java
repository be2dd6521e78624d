package cn.valbetor.tiny.tml.dom.impl;

import cn.valbetor.tiny.tml.dom.Node;
import cn.valbetor.tiny.ui.Box;
import cn.valbetor.tiny.ui.widget.Widget;
import cn.valbetor.tiny.ui.widget.impl.calendar.plus.CalendarPlusWidget;
import cn.valbetor.tiny.ui.widget.impl.calendar.vertical.VerticalCalendarWidget;
import cn.valbetor.tiny.ui.widget.impl.datalist.DatalistWidget;
import cn.valbetor.tiny.ui.widget.impl.datatable.DataTableWidget;
import cn.valbetor.tiny.ui.widget.impl.map.GoogleMapWidget;
import cn.valbetor.tiny.ui.widget.impl.paging.PagerWidget;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.HashMap;

/**
 * Bridges script calls to whichever widget renders this element: each method checks the
 * renderable's concrete type and forwards only to widgets that support the call, otherwise doing
 * nothing. Parameters from param child nodes or direct calls are kept in params and pushed to the
 * widget once one exists. Script data arrives as V8 handles and is passed on unchanged.
 */
public class WidgetElement extends TmlElement {
    /**
     * Parameter name to value, kept even when no widget exists yet.
     */
    public HashMap params = new HashMap();

    public void loadParams() {
        for (final Node item : getChildNodes()) {
            // A repeated name overwrites the map entry and is sent to the widget again.
            if (item.getNodeName().equals("param")) {
                params.put(item.getAttribute("name"), item.getAttribute("value"));

                if (getRenderable() != null) {
                    ((Widget) getRenderable()).setParam(item.getAttribute("name"), item.getAttribute("value"));
                }
            }
        }
    }

    /**
     * The twin is a second handle to the same array, so the caller's handle stays usable after the
     * widget releases the twin.
     */
    public void setArrayData(V8Array date) {
        // instanceof is false for a null renderable, so no separate null check is needed.
        if (renderable instanceof GoogleMapWidget) {
            // addMarkers releases what it is given
            ((GoogleMapWidget) renderable).addMarkers(date.twin());
        }
    }

    public void setUnEnabledDays(V8Object date) {
        if (renderable != null) {
            if (renderable instanceof VerticalCalendarWidget) {
                ((VerticalCalendarWidget) renderable).setUnEnabledDay(date);
            }
        }
    }

    /**
     * Only a DataTableWidget has a pull-to-refresh list view; its mode is set directly.
     */
    public void setRefreshMode(PullToRefreshBase.Mode mode){
        if (renderable != null) {
            if (renderable instanceof DataTableWidget) {
                ((DataTableWidget) renderable).listView.setMode(mode);
            }
        }
    }
    public void planRoute(Object start, V8Function callback) {
        if (renderable != null) {
            if (renderable instanceof GoogleMapWidget) {
                ((GoogleMapWidget) renderable).routePlan(start, callback);
            }
        }
    }

    /**
     * DatalistWidget searches by the param's string form and ignores callbacks; the map widget
     * gets the param and callbacks unchanged.
     */
    public void search(Object param, V8Function... callback) {
        if (renderable != null) {
            if (renderable instanceof DatalistWidget) {
                ((DatalistWidget) renderable).search(param.toString());
            } else if (renderable instanceof GoogleMapWidget) {
                ((GoogleMapWidget) renderable).search(param, callback);
            }
        }
    }

    /**
     * On a VerticalCalendarWidget this clears the state of the given day.
     */
    public void setSelectedDay(String date) {
        if (renderable != null) {
            if (renderable instanceof VerticalCalendarWidget) {
                ((VerticalCalendarWidget) renderable).clearDayState(date);
            }
        }
    }

    public void setDayAttributes(String date, V8Object dateUrl) {
        if (renderable != null) {
            if (renderable instanceof VerticalCalendarWidget) {
                ((VerticalCalendarWidget) renderable).setDayState(date, dateUrl);
            }
        }
    }

    /**
     * Always records the value, then passes it through the Object overload of setParam, strings
     * included.
     */
    public void setWidgetParam(String key, Object value) {
        params.put(key, value);
        if (getRenderable() != null) {
            ((Widget) getRenderable()).setParam(key, value);
        }
    }

    public void setDisplayParams(String column, Object displayable, Object valuable, Object template) {
        Box renderable = this.renderable;
    }

    /**
     * Template children join the tree through appendChildWithoutUI; every other child takes the
     * normal path.
     */
    @Override
    public void appendChild(Node child) {
        if (child instanceof TmlTemplate)
            super.appendChildWithoutUI(child);
        else
            super.appendChild(child);
    }

    public void reset() {
        if (renderable instanceof GoogleMapWidget) {
            ((GoogleMapWidget) renderable).clearMarkers();
        }
    }

    /**
     * The checks are independent, so the data goes to the table and to either PagerWidget class,
     * whichever types the renderable matches.
     */
    public void setWidgetData(V8Array data) {
        if (renderable != null) {
            if (renderable instanceof DataTableWidget)
                ((DataTableWidget) renderable).setData(data);
            if (renderable instanceof PagerWidget)
                ((PagerWidget) renderable).setData(data);
            if (renderable instanceof cn.valbetor.tiny.ui.widget.impl.gallery.PagerWidget)
                ((cn.valbetor.tiny.ui.widget.impl.gallery.PagerWidget) renderable).setData(data);
        }


    }

    /**
     * Both calendar widget types accept the enabled-day object; other widgets ignore it.
     */
    public void setEnabledDays(V8Object date) {
        if (renderable != null) {
            if (renderable instanceof VerticalCalendarWidget) {
                ((VerticalCalendarWidget) renderable).setEnabledDay(date);
            }
            if (renderable instanceof CalendarPlusWidget) {
                ((CalendarPlusWidget) renderable).setEnabledDay(date);
            }
        }
    }

    public void setPageNumber(String myIndex) {
        // Parsing comes before the null check, so a non-numeric string throws
        // NumberFormatException even with no renderable; "3" becomes page 3 on either pager type.
        Integer index = Integer.valueOf(myIndex);
        if (renderable != null) {
            if (renderable instanceof PagerWidget)
                ((PagerWidget) renderable).setPage(index);
            if (renderable instanceof cn.valbetor.tiny.ui.widget.impl.gallery.PagerWidget)
                ((cn.valbetor.tiny.ui.widget.impl.gallery.PagerWidget) renderable).setPage(index);
        }
    }

    /**
     * Returns null when the renderable is missing or is not a map widget, so callers must check.
     */
    public V8Array getBounds() {
        if (renderable != null) {
            if (renderable instanceof GoogleMapWidget) {
                return ((GoogleMapWidget) renderable).getLatLngBounds();
            }
        }
        return null;
    }

    /**
     * Uses appendData, not the setData call that setWidgetData makes.
     */
    public void setTableData(V8Array tableData) {
        if (renderable != null) {
            if (renderable instanceof DataTableWidget) {
                ((DataTableWidget) renderable).appendData(tableData);
            }
        }
    }

    public void refreshData() {
        if (renderable != null) {
            if (renderable instanceof DataTableWidget) {
                ((DataTableWidget) renderable).completeRefreshDelayed();
            }
        }
    }

    /**
     * Makes the same completeRefreshDelayed call as refreshData.
     */
    public void reloadData() {
        if (renderable != null) {
            if (renderable instanceof DataTableWidget) {
                ((DataTableWidget) renderable).completeRefreshDelayed();
            }
        }
    }

    @Override
    public void setAttribute(String name, final String value) {
        super.setAttribute(name, value);

        // Matches case-insensitively; the superclass stores the value before parsing, so a
        // non-numeric page is still kept as an attribute and then throws NumberFormatException.
        // onpaged runs before the pager page changes.
        if (name.toLowerCase().equals("currentpage")) { // 跳转到指定页码
            onpaged(Integer.valueOf(value));
            ((TmlDocument) ownerDocument).getContext();
            if (renderable != null) {
                if (renderable instanceof PagerWidget)
                    ((PagerWidget) renderable).setPage(Integer.valueOf(value));
                if (renderable instanceof cn.valbetor.tiny.ui.widget.impl.gallery.PagerWidget)
                    ((cn.valbetor.tiny.ui.widget.impl.gallery.PagerWidget) renderable).setPage(Integer.valueOf(value));
            }
        }
    }
}
