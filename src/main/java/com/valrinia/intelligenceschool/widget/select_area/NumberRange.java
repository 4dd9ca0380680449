/*
 * Holds an inclusive integer range given by a start and a count, and tests whether a number falls
 * inside it.
 */
package com.valrinia.intelligenceschool.widget.select_area;

public class NumberRange {

	private int start;
	private int count;

	/**
	 * 定义数字范围
	 */
	public NumberRange() {
		this(0, 0);
	}

	/**
	 * 定义数字范围
	 * 
	 * @param start
	 *            开始数字
	 * @param count
	 *            个数
	 */
	public NumberRange(int start, int count) {
		this.start = start;
		this.count = count;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		// Inclusive end: start 5 with count 3 gives 7; count 0 gives start minus 1, so contains is
		// then false for every number.
		return getStart() + getCount() - 1;
	}

	public int getCount() {
		return count;
	}

	/**
	 * 该数字是否在范围内
	 * 
	 * @param number
	 *            数字
	 */
	public boolean contains(int number) {
		return number >= getStart() && number <= getEnd();
	}
}
