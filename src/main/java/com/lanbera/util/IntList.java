/*
 * Growable int array: add appends and enlarges the backing array by a fixed step when full, while
 * set, get, contains and toString only look at the first count slots.
 */
package com.lanbera.util;

/** a list of integers */
public class IntList {
	private int [] elements;
	private int count,growth;

	public IntList() {
		this(20,20);
	}

	public IntList(int initialLength,int growthRate) {
		growth=growthRate;
		elements=new int[initialLength];
	}

	public int size() {
		return count;
	}

	public void set(int pos,int value) {
		// A position equal to count appends, so set can extend the list by one but never leave a
		// gap.
		if (pos>count) throw new ArrayIndexOutOfBoundsException();
		else if (pos==count) add(value);
		else elements[pos]=value;
	}

	public void add(int value) {
		// With the default sizes, the 21st add copies the 20 values into a new 40-slot array
		// before writing.
		if (elements.length==count) {
			int [] a2=new int[elements.length+growth];
			for(int i=0;i<count;i++)
				a2[i]=elements[i];
			elements=a2;
		}
		elements[count]=value;
		count++;
    }

	public int get(int index) {
		if (index>=count) throw new ArrayIndexOutOfBoundsException(index);
		return elements[index];
    }
	
	public int [] toArray() {
		int [] a = new int[count];
		for (int i = 0; i < a.length; i++)
			a[i] = elements[i];
		return a;
	}
	
	/**
	 * Is the given value already in this int list?
	 */
	public boolean contains(int value) {
		for (int i = 0; i < count; i++) {
			if (value == elements[i]) return true;
		}
		return false;
	}
	
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("[");
		for (int i = 0; i < count; i++) {
			if (i > 0) buf.append(", ");
			buf.append(elements[i]);
		}
		buf.append("]");
		return buf.toString();

	}
}
