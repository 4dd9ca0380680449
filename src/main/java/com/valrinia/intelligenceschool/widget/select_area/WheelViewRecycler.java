/*
 * Keeps item views taken off a WheelView's LinearLayout so they can be reused. recycleItems
 * removes children whose item index falls outside the given range. recycleView files each removed
 * view into cachedItems when its index names a real item or the wheel is cyclic, and into
 * spareItems otherwise. getCachedItem and getSpareItem hand views back oldest first, and
 * clearItems empties both pools.
 */
package com.valrinia.intelligenceschool.widget.select_area;

import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

public class WheelViewRecycler {
   
    private WheelView wheel;
    private List<View> cachedItems;
    private List<View> spareItems;
    
    public WheelViewRecycler(WheelView wheel) {
        this.wheel = wheel;
    }
    
    /**
     * Child i holds item index firstItem plus the number of children already passed. For example,
     * firstItem 5 with children 5, 6 and 7 and a range containing 6-7 removes child 0 and returns
     * 6; removals later in the layout leave firstItem unchanged.
     */
    public int recycleItems(LinearLayout layout, int firstItem, NumberRange range) {
        int index = firstItem;
        // i advances only when a child stays, because removeViewAt shifts the next child into slot
        // i.
        for (int i = 0; i < layout.getChildCount();) {
            if (!range.contains(index)) {
                recycleView(layout.getChildAt(i), index);
                layout.removeViewAt(i);
                if (i == 0) { 
                	++firstItem;
                }
            } else { 
            	i++; 
            }
            index++;
        }
        return firstItem;
    }
   
    public View getCachedItem() {
        return pollItem(cachedItems);
    }
    
    public View getSpareItem() {
        return pollItem(spareItems);
    }
    
    public void clearItems() {
    	if(cachedItems != null){
    		cachedItems.clear();
    	}
    	if(spareItems != null){
    		spareItems.clear();
    	}
    }
    
    /**
     * Lists are created lazily on first add, so callers must store the returned list.
     */
    private List<View> addToList(View view, List<View> list) {
        if (list == null) {
            list = new LinkedList<View>();
        }
        list.add(view);
        return list;
    }
   
    private void recycleView(View view, int index) {
        int count = wheel.getViewAdapter().getItemsCount();
        
        if ((index < 0 || index >= count) && !wheel.isCyclic()) {
            spareItems = addToList(view, spareItems);
        } else {
            while (index < 0) {
            	index = index + count;
            }
            index %= count;
            cachedItems = addToList(view, cachedItems);
        }
    }
   
    /**
     * Returns null when the pool is missing or empty.
     */
    private View pollItem(List<View> items) {
        View result = null;
        if (items != null && items.size() > 0) {
            result = items.get(0);
            items.remove(0);
        }
        return result;
    }
   
    
}
