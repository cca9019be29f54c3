/*
 * Holds one slide-menu entry's title, logo name and the Sector it stands for. The logo is stored
 * but has no getter.
 */
package com.quanotix.model;

import com.quanotix.clases.Sector;

// Elemento del menu deslizante: un sector visible
public class NavDrawerItem {

	private String _title;
	private String _logo;
	private Sector _sector;

	public NavDrawerItem(String title, String logo, Sector sector) {
		_title = title;
		_logo = logo;
		_sector = sector;
	}

	public String getTitle() {
		return _title;
	}

	public Sector getSector() {
		return _sector;
	}
}
