/*
 * Holds one sector's id, name, colour and visibility number. Depending on the constructor used, it
 * also holds either a logo or its parsed shops.
 */
package com.quanotix.clases;

public class Sector 
{
	private int	      _id_sector;
	private String    _nombre;
	private Comercios _comercios;
	private int		  _visible;
	private String    _color;
	private String    _logo;

	/**
	 * Used when the sector has no shops, so getComercios returns null.
	 */
	public Sector (int 		  id_sector, 
			       String     nombre, 
			       String     color,
			       int   	  visible,
			       String     logo)
	{	
		_id_sector = id_sector;
		_nombre     = nombre;
		_color      = color;
		_visible    = visible;
		_logo		= logo;
	}
	
	/**
	 * Used when the sector carries shops, so getLogo returns null. Here the colour comes last,
	 * after visible.
	 */
	public Sector (int 		  id_sector, 
					   String     nombre, 
					   Comercios  comercios,
					   int   	  visible,
					   String     color)
	{	
		_id_sector = id_sector;
		_nombre     = nombre;
		_comercios  = comercios;
		_visible    = visible;
		_color      = color;
	}

	public String getColor ()
	{
		return _color;
	}
	
	public String getLogo ()
	{
		return _logo;
	}
	
	public int getIdSector ()
	{
		return _id_sector;
	}

	public int getVisible ()
	{
		return _visible;
	}

	public String getNombre ()
	{
		return _nombre;
	}

	public Comercios getComercios ()
	{
		return _comercios;
	}
}
