/*
 * Parses a JSON array of shop objects into a list of Comercio, using the ten-field constructor
 * without contact fields. On any JSONException the list keeps the entries added before the
 * failure, and isObject returns false.
 */
package com.quanotix.clases;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comercios
{
	private ArrayList<Comercio> _lista_comercios;
	private Boolean             _is_object_create;

	public Comercios(String code_json)
	{
		_lista_comercios = new ArrayList<Comercio>();
		_is_object_create = false;
		
		try
		{ 
			// An empty array gives an empty list and still sets the success flag.
			JSONArray ComercioArray   = new JSONArray(code_json);
			
			for (int i = 0; i < ComercioArray.length(); i++)
			{
				JSONObject obj = ComercioArray.getJSONObject(i);
				
				Comercio comercio = 
				new Comercio (obj.getInt   ("id_comercio"),
						      obj.getString("nombre_comercio"),
						      obj.getString("localidad"),
							  obj.getString("provincia"),
							  obj.getString("web"),
							  obj.getString("logo"),
							  obj.getString("descripcion"),
							  obj.getString("longitude"),
							  obj.getString("latitude"),
							  obj.getInt("id_sector"));
				
				_lista_comercios.add(comercio);
			}
			
			_is_object_create = true;
			
		}
		catch (JSONException e)
		{
			// The exception is swallowed here, so a caller such as Sectores never sees it.
			_is_object_create = false;
		}
	}
	
	public ArrayList<Comercio> getComercios()
	{
		return _lista_comercios;
	}
	
	public Boolean isObject()
	{
		return _is_object_create;
	}
}
