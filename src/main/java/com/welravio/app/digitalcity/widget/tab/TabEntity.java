/*
 * The data CommonTabLayout reads for each tab: title text and icon image address.
 */
package com.welravio.app.digitalcity.widget.tab;

/**
 * CommonTabLayout的一个标签: 标题和图标地址
 */
public interface TabEntity {

	String getTabTitle();

	String getTabIconUrl();
}
