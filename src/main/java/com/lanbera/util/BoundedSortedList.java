package com.lanbera.util;

import java.util.Enumeration;
import java.util.Vector;

/**
 *  BoundedSortedList is a class that permits you to add objects and maintain
 *  a sorted vector (ascending), and to place a limit on the vector, discarding
 *  the largest objects when they are added.
 */
 
public class BoundedSortedList {
    private Vector items;
    private ItemComparator comparator;
    private int limit = 0;
    /**
     * Counts items refused, overwritten or cut off by the limit or by truncate.
     */
    long droppedCount = 0;
    /**
     * Largest kept item, once set while the list is full; larger items are refused without a
     * search.
     */
    private Object lastItem = null;

    /**
     * Return this from compare() to insert the new item next to the
     * equal one already in the list.
     */
    protected static final int DEFAULT_ACTION = 0;

    /**
     * Return this from compare() to maintain the item currently in the list.
     */
    protected static final int KEEP_EXISTING = 2;

    /**
     * Return this from compare() to replace the item currently in the list.
     */
    protected static final int REPLACE_EXISTING = 3;

    /**
     * Create a new, empty list using the given comparator.
     */
    public BoundedSortedList(ItemComparator comparator) {
        this.items = new java.util.Vector();
        this.comparator = comparator;
    }

    /**
     * Create a list using the items in the given Vector and sort
     * them with the given comparator.
     */
    public BoundedSortedList(Vector list,ItemComparator comparator) {
        this.comparator = comparator;
        this.items = fromVector(list, this.comparator);
    }

    /**
     * Create a list with the given ItemComparator and insert all of the elements
     * of the given Vector into it. Return the sorted Vector.
     */
    public static Vector fromVector(Vector values,ItemComparator comparator) {
        BoundedSortedList list = new BoundedSortedList(comparator);
        for (Enumeration elements = values.elements(); elements.hasMoreElements(); ) {
            list.add(elements.nextElement());
        }
        return list.getItems();
    }

    /**
     * Add a value to the sorted list. Does a binary search to find the array offset.
     */
    public void add(Object item) {
        // Only items strictly greater than lastItem are refused here, and items equal to it still
        // go through the search.
        if (limit > 0 && lastItem != null &&
            comparator.compare(lastItem, item) < 0) {
            // the item that we're adding will not fit in the
            // bounded list...
            droppedCount++;
            return;
        }
        Object newItem = item;
        int size = this.items.size();
        int startAt = 0, endAt = size -1;
        int where = 0;
        boolean exists = false;
        Object checkValue = null;
        int diff = 0;
        // binary search for the insertion point
        while (startAt <= endAt) {
            where = ((startAt + endAt) / 2);
            checkValue = this.items.elementAt(where);
            diff = comparator.compare(checkValue, newItem);
            if (diff < 0) startAt = where + 1;
            else if (diff > 0) endAt = where - 1;
            else {
                exists = true;
                break;
            }
        }
        int addAt = 0;
        if (exists) {
            // let a subclass decide what to do with an equal item
            addAt = where;
            int w = compare(checkValue, newItem);
            switch (w) {
            case KEEP_EXISTING:
                return;
            case REPLACE_EXISTING:
                this.items.setElementAt(newItem, addAt);
                return;
            case DEFAULT_ACTION:
            default:
                break;
            }


        } else addAt = startAt;

        if (limit > 0) {
            // When the list is full and the item lands in the last slot, it overwrites the
            // largest; limit 3 with [1,3,5] plus 4 gives [1,3,4] and one more dropped.
            if (addAt == limit - 1) {
                if (lastItem != null) {
                    this.items.setElementAt(newItem, addAt);
                    droppedCount++;
                }
                else this.items.insertElementAt(newItem, addAt);
                lastItem = newItem;
            }
            else {
                // Anything pushed past the limit is cut from the tail and counted, and lastItem is
                // refreshed.
                this.items.insertElementAt(newItem, addAt);
                int used = this.items.size();
                int droppedItems = used - limit;

                if (droppedItems > 0) {
                    this.items.setSize(limit);
                    droppedCount += droppedItems;
                    lastItem = this.items.lastElement();
                }
            }
        }
        else {
            this.items.insertElementAt(newItem, addAt);
        }
    }

    /**
     * Hook for subclasses, called with an equal item; it must return one of the action constants
     * above.
     */
    protected int compare(Object o1,Object o2) { return DEFAULT_ACTION; }

    /**
     * Get the Vector that is wrapped by this object.
     */
    public Vector getItems() {
        // The live vector; changes made through it bypass the ordering and the limit.
        return this.items;
    }

    /**
     * Get an enumeration over the sorted items.
     */
    public Enumeration elements() {
        return this.items.elements();
    }

    /**
     * Drops the largest items from the tail and counts them; a larger newSize changes nothing.
     */
    public void truncate(int newSize) {
        int size = items.size();
        if (size > newSize) {
            items.setSize(newSize);
            droppedCount += size - newSize;
            // A list cut below its limit is no longer full.
            if (newSize < limit) lastItem = null;
        }
    }


    public int size() {
        return items.size();
    }

    /**
     * Trims the list to the new limit; lastItem is recorded only when the list is then exactly
     * full, and cleared otherwise.
     */
    public void setLimit(int limit) {
        this.limit = limit;
        truncate(limit);

        if (this.items.size() == limit) {
            this.lastItem = this.items.lastElement();
        }
        else this.lastItem = null;
    }

    public int getLimit() {
        return this.limit;
    }

    public long getDroppedCount() {
        return this.droppedCount;
    }

}
