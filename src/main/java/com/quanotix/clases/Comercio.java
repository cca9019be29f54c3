/*
 * Holds one shop record built by Comercios, which fills ten fields, and by ComercioPreview, which
 * also fills the phone, mobile and address fields. Values are stored as given and read back
 * through getters. The literal text "null" becomes an empty string in two places: the web address
 * in the longer constructor, and the description on its first read.
 */
package com.quanotix.clases;

public class Comercio
{
	private int    _id_comercio;
	private int    _id_sector;
	private String _nombre;
	private String _localidad;
	private String _provincia;
	private String _web;
	private String _logo;
	private String _descripcion;
	private String _latitude;
	private String _longitude;
	private String _telefono;
	private String _movil;
	private String _direccion;

	/**
	 * Used for list entries. telefono, movil and direccion are never set here and stay null. web
	 * is kept as given, so a literal "null" survives.
	 */
	public Comercio(int id_comercio,
			        String nombre,
			        String localidad,
			        String provincia,
			        String web,
			        String logo,
			        String descripcion,
			        String longitude,
			        String latitude,
			        int id_sector)
	{
		_id_comercio = id_comercio;
		_nombre      = nombre;
		_localidad   = localidad;
		_provincia   = provincia;
		_web         = web;
		_logo        = logo;
		_descripcion = descripcion;
		_latitude    = latitude;
		_longitude   = longitude;
		_id_sector   = id_sector;
	}
	
	public Comercio(int    id_comercio,
					String nombre,
					String localidad,
					String provincia,
					String web,
					String logo,
					String descripcion,
					String longitude,
					String latitude,
					int    id_sector,
					String telefono,
					String movil,
					String direccion)
	{
		_id_comercio = id_comercio;
		_nombre      = nombre;
		_localidad   = localidad;
		_provincia   = provincia;
		_logo        = logo;
		_descripcion = descripcion;
		_latitude    = latitude;
		_longitude   = longitude;
		_id_sector   = id_sector;
		_telefono	 = telefono;
		_movil		 = movil;
		_direccion	 = direccion;
		// Assigned last. web must be non-null here, and the text "null" coming from JSON is stored
		// as "" so the getter returns displayable text.
		_web = (web.equals("null"))?"":web;
	}
	
	public String getTelefono () { return _telefono;}
	
	public String getMovil () { return _movil; }
	
	public String getDireccion () { return _direccion; }
	
	public int getIdComercio () { return _id_comercio; }
	
	public int getIdSector () { return _id_sector; }
	
	public String getNombre () { return _nombre; }
	
	public String getLocalidad () { return _localidad; }
	
	public String getProvincia () { return _provincia; }
	
	public String getWeb () { return _web; }
	
	public String getLogo () { return _logo;}
	
	public String getDescripcion() 
	{ 
		// Rewrites the stored field, so after the first call the object keeps "" instead of
		// "null". The description must be non-null.
		if (_descripcion.equals("null")) _descripcion = "";
		return _descripcion; 
	}
	
	public String getLatitud () { return _latitude; }
	
	public String getLongitud() { return _longitude; }
}
