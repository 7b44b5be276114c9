package com.garvimex.mobile.widget;

/**
 * Filters the list by the index character that was pressed.
 */
public interface IIndexBarFilter {
	/**
	 * 根据按下的字符过滤列表
	 *
	 * @param paramFloat
	 * @param index
	 * @param content
	 */
	public void filterList(float paramFloat, int index, String content);
}
