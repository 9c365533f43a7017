/*
 * Immutable TabEntity that returns the title and icon address passed to its constructor, unchanged
 * and possibly null.
 */
package com.welravio.app.digitalcity.widget.tab;

public class SimpleTabEntity implements TabEntity {

	private final String title;
	private final String iconUrl;

	public SimpleTabEntity(String title, String iconUrl) {
		this.title = title;
		this.iconUrl = iconUrl;
	}

	@Override
	public String getTabTitle() {
		return title;
	}

	@Override
	public String getTabIconUrl() {
		return iconUrl;
	}
}
