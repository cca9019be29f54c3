/*
 * Holds one offer: ids, up to four titles and descriptions, a price, a publication date, a text
 * type number and a background value. The full constructor fills it from parsed JSON and marks it
 * as not new. The empty constructor starts a new offer with empty strings and zero ids, which the
 * setters then fill one field at a time. It implements Serializable, so it can be written with
 * Java serialization.
 */
package com.quanotix.clases;

import java.io.Serializable;

public class InfoOferta implements Serializable
{
	private int    _id_user;
	private int    _id_oferta;
	private int    _id_apartado;
	private int    _id_plantilla;

	/**
	 * Empty defaults keep the text fields non-null for an offer built with the empty constructor
	 * until a setter replaces them.
	 */
	private String _title1  				= "";
	private String _title2  				= "";
	private String _title3 					= "";
	private String _title4 					= "";
	private String _desc1   				= "";
	private String _desc2   				= "";
	private String _desc3   				= "";
	private String _desc4					= "";				
	private String _precio  				= "";
	private String _date_publicacion 		= "";
	private String _fondo_personalizada 	= ""; 
	private int    _type_text 				= 0;
	/**
	 * Separates an offer being created (true) from one loaded from data (false). Only the
	 * constructors and SetIsNew change it.
	 */
	private boolean _isNew					= true;
	
	public InfoOferta()
	{
		_isNew = true;
	}
	
	public InfoOferta(int id_user,
					  int id_oferta,
					  int id_apartado,
					  int id_plantilla,
		              String title1, 
		              String title2,
		              String title3,
		              String title4,
		              String desc1,
		              String desc2,
		              String desc3,
		              String desc4,
		              String precio, 
		              String date_publicacion,
		              int    type_text,
		              String fondo_personal
		              )
	{
		_id_user  			= id_user;
		_id_oferta 			= id_oferta;
		_id_apartado 		= id_apartado;
		_id_plantilla		= id_plantilla;
		_title1       		= title1;
		_title2       		= title2;
		_title3       		= title3;
		_title4				= title4;
		_desc1        		= desc1;
		_desc2        		= desc2;
		_desc3				= desc3;
		_desc4				= desc4;
		_precio       		= precio;
		_date_publicacion 	= date_publicacion;
		_type_text    		= type_text;
		_fondo_personalizada= fondo_personal;
		// Marks loaded offers, so GetIsNew returns false until SetIsNew changes it.
		_isNew				= false; 
	}
	
	public void SetIdUser (int id)
	{
		_id_user = id;
	}
	
	public boolean GetIsNew ()
	{
		return _isNew;
	}
	
	/**
	 * The Boolean is unboxed on assignment, so it must not be null.
	 */
	public void SetIsNew (Boolean is_new)
	{
		_isNew = is_new;
	}
	
	public int IdUser()
	{
		return _id_user;
	}
	
	public int IdOferta()
	{
		return _id_oferta;
	}
	
	public int IdApartado()
	{
		return _id_apartado;
	}
	
	public int IdPlantilla()
	{
		return _id_plantilla;
	}
	
	public String Title1()
	{
		return _title1;
	}
	
	public String Title2()
	{
		return _title2;
	}
	
	public String Title3()
	{
		return _title3;
	}
	
	public String Title4()
	{
		return _title4;
	}
	
	public String Descripcion1()
	{
		return _desc1;
	}
	
	public String Descripcion2()
	{
		return _desc2;
	}
	
	public String Descripcion3()
	{
		return _desc3;
	}
	
	public String Descripcion4()
	{
		return _desc4;
	}
	
	public String Precio()
	{
		return _precio;
	}
	
	public String DatePublicacion()
	{
		return _date_publicacion;
	}
	
	/**
	 * Returns the number given at construction or by setTypeText, or 0 for a new offer.
	 */
	public int TypeText()
	{
		return _type_text;
	}

	/**
	 * The setters from here on change single fields in place, and none of them touches _isNew.
	 */
	public void SetIdOferta(int id_oferta)
	{
		_id_oferta = id_oferta;
	}
	
	public void setApartado (int apartado)
	{
		_id_apartado = apartado;
	}
	
	public void setIdPlantilla (int idplantilla)
	{
		_id_plantilla = idplantilla;
	}
	
	/**
	 * Stores the same value the full constructor takes as fondo_personal.
	 */
	public void setFondoPersonal(String fondo)
	{
		_fondo_personalizada = fondo;
	}
	
	public String getFondoPersonal ()
	{
		return _fondo_personalizada;
	}
	
	public void setTitle1 (String title1)
	{
		_title1 = title1;
	}
	
	public void setTitle2 (String title2)
	{
		_title2 = title2;
	}
	
	public void setTitle3 (String title3)
	{
		_title3 = title3;
	}
	
	public void setTitle4 (String title4)
	{
		_title4 = title4;
	}
	
	public void setDescripcion1 (String descripcion1)
	{
		_desc1 = descripcion1;
	}
	
	public void setDescripcion2 (String descripcion2)
	{
		_desc2 = descripcion2;
	}
	
	public void setDescripcion3 (String descripcion3)
	{
		_desc3 = descripcion3;
	}
	
	public void setDescripcion4 (String descripcion4)
	{
		_desc4 = descripcion4;
	}
	
	public void setPrecio (String precio)
	{
		_precio = precio;
	}
	
	public void setTypeText (int typeText)
	{
		_type_text = typeText;
	}
}
