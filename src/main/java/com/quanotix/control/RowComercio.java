/*
 * Describes one row of a shop list, built either as a shop entry or as a section header. The first
 * constructor keeps a shop with its title and subtext; the second marks the row as a header and
 * keeps its caption, background colour, a flag for showing more, and sector and user ids. Getters
 * expose these, and any field the chosen constructor did not set stays null, false or 0.
 */
package com.quanotix.control;

import com.quanotix.clases.Comercio;

public class RowComercio {

	private String _title;
	private String _subtext;
	private Comercio _comercio;
	private String _nombre_title;
	private String _color;
	private boolean _is_title = false;
	private Boolean _is_ver_mas = false;
	private int _id_usuario = 0, _id_sector = 0;

	public RowComercio(Comercio comercio, String title, String subtext) {
		_title = title;
		_subtext = subtext;
		_comercio = comercio;
		_is_title = false;
	}

	/**
	 * The is_visible flag is stored as the value returned by getIsMas.
	 */
	public RowComercio(String nombre_title, String color, Boolean is_visible,
			int id_sector, int id_usuario) {
		_nombre_title = nombre_title;
		_color = color;
		_is_ver_mas = is_visible;
		_is_title = true;
		_id_sector = id_sector;
		_id_usuario = id_usuario;
	}

	public int getIdSector() {
		return _id_sector;
	}

	public int getIdUsuario() {
		return _id_usuario;
	}

	public Boolean getIsMas() {
		return _is_ver_mas;

	}

	public Boolean getIsHeader() {
		return _is_title;
	}

	public String getBackground() {

		return _color;
	}

	public String getHeaderTitle() {

		return _nombre_title;
	}

	public String getTitle() {

		return _title;
	}

	public String getSubtext() {
		return _subtext;
	}

	public Comercio getComercio() {

		return _comercio;
	}

}
