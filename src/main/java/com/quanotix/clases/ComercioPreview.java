/*
 * Builds the detail view of one shop from a JSON object whose COMERCIO, SECTORES, IMAGES and
 * OFERTAS entries are each read as text and parsed again. COMERCIO fills a Comercio with contact
 * fields. SECTORES gives the sector name and colour, IMAGES a list of image names, and OFERTAS one
 * InfoOferta per offer. Parsing stops at the first missing or mistyped key, and getIsObject tells
 * whether it reached the end.
 */
package com.quanotix.clases;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComercioPreview {
	private ArrayList<String> _images;
	private ArrayList<InfoOferta> _info_oferta;
	private Comercio _dataComercio;
	/**
	 * Set to true only after the JSON constructor finishes and to false when it throws. The other
	 * two constructors leave it null.
	 */
	private Boolean _is_object_create;
	/**
	 * Empty defaults keep the name and colour non-null for a shop without sector data.
	 */
	private String _nombre_sector  = "";
	private String _color		   = "";
	private Boolean _is_register  = false;
	
	public ComercioPreview()
	{
		
	}
	
	/**
	 * Wraps parts that are already built. Sector name, colour and registration keep their
	 * defaults.
	 */
	public ComercioPreview(Comercio data, ArrayList<String> lista_images, ArrayList<InfoOferta> info_oferta)
	{
		_dataComercio = data;
		_images		  = lista_images;
		_info_oferta  = info_oferta;
	}
	
	public ComercioPreview(String datos_json)
	{
		try
		{
			JSONObject jdata_comercio = new JSONObject (datos_json);
			// COMERCIO must be present. Its value is parsed as its own JSON object before its
			// fields are read.
			JSONObject jdata_obj_comercio = new JSONObject(jdata_comercio.getString("COMERCIO"));
			_dataComercio = new Comercio(jdata_obj_comercio.getInt   ("id_comercio"),
					jdata_obj_comercio.getString("nombre_comercio"),
					jdata_obj_comercio.getString("localidad"),
					jdata_obj_comercio.getString("provincia"),
					jdata_obj_comercio.getString("web"),
					jdata_obj_comercio.getString("logo"),
					jdata_obj_comercio.getString("descripcion"),
					jdata_obj_comercio.getString("longitude"),
					jdata_obj_comercio.getString("latitude"),
					jdata_obj_comercio.getInt   ("id_sector"),
					jdata_obj_comercio.getString("telefono"),
					jdata_obj_comercio.getString("movil"),
					jdata_obj_comercio.getString("direccion"));
			
			// registro must be an int. Only the value 1 sets the flag, and any other number leaves
			// it false.
			if (jdata_obj_comercio.getInt("registro") == 1)
				_is_register = true;
			
			// The text "null" marks an absent sector and leaves the name and colour empty.
			if (!jdata_comercio.getString("SECTORES").equals("null"))
			{
				JSONObject jdata_sector = new JSONObject (jdata_comercio.getString("SECTORES"));
				_nombre_sector = jdata_sector.getString("nombre");
				_color		   = jdata_sector.getString("color" );
			}
			
			// The list is created before the null check, so an absent IMAGES section yields an
			// empty list rather than null.
			_images = new ArrayList<String>();
			if (!jdata_comercio.getString("IMAGES").equals("null"))
			{
				JSONArray jdata_images = new JSONArray (jdata_comercio.getString("IMAGES"));
				for (int i = 0; i < jdata_images.length(); i++)
				{
					JSONObject obj_images = jdata_images.getJSONObject(i);
					_images.add(obj_images.getString("image"));
				}
			}
			
			_info_oferta = new ArrayList<InfoOferta>();
			if (!jdata_comercio.getString("OFERTAS").equals("null"))
			{
				JSONArray jdata_ofertas = new JSONArray(jdata_comercio.getString("OFERTAS"));
				for (int i = 0; i < jdata_ofertas.length(); i++)
				{
					JSONObject jdata_obj_ofertas = jdata_ofertas.getJSONObject(i);
					// The offer's "image" field becomes the InfoOferta background value, which is
					// the last constructor argument.
					InfoOferta info_oferta = new InfoOferta(jdata_obj_ofertas.getInt   ("id_user"),
															jdata_obj_ofertas.getInt   ("id_oferta"),
															jdata_obj_ofertas.getInt("id_apartado"),
															jdata_obj_ofertas.getInt("id_plantilla"),
															jdata_obj_ofertas.getString("title1"),
															jdata_obj_ofertas.getString("title2"),
															jdata_obj_ofertas.getString("title3"),
															jdata_obj_ofertas.getString("title4"),
															jdata_obj_ofertas.getString("desc1"),
															jdata_obj_ofertas.getString("desc2"), 
															jdata_obj_ofertas.getString("desc3"),
															jdata_obj_ofertas.getString("desc4"),
															jdata_obj_ofertas.getString("precio"),
															jdata_obj_ofertas.getString("date_publicacion"),
															jdata_obj_ofertas.getInt("type_text"),
															jdata_obj_ofertas.getString("image")
															);
					_info_oferta.add(info_oferta);
				}
			}
			
			_is_object_create = true;
			
		}catch (JSONException ex)
		{
			// Fields filled before the failing key stay set, so a partly built object can remain.
			// Lists not yet reached stay null.
			_is_object_create = false;
			ex.printStackTrace();
		}
	}
	
	public String getColor (){return _color; }
	
	public String getNombreSector ()
	{
		return _nombre_sector;
	}
	
	public Boolean getIsRegistro()
	{
		return _is_register;
	}
	
	public Comercio getComercio()
	{
		return _dataComercio;
	}
	
	public ArrayList<String> getImages()
	{
		return _images;
	}
	
	public ArrayList<InfoOferta> getInfoOferta()
	{
		return _info_oferta;
	}
	
	public Boolean getIsObject()
	{
		return _is_object_create;
	}
}
