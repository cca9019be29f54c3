/*
 * Parses a JSON array of sectors into Sector objects, one per element, in array order. Each
 * element's comercios entry is either 0, which gives a sector with a logo and no shops, or a JSON
 * array text that Comercios parses into the sector's shops.
 */
package com.quanotix.clases;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sectores 
{
	private ArrayList<Sector>    _list_sectores;
	private ArrayList<Comercios> _list_comercios;
	private Boolean              _is_object_create;

	public Sectores(String code_object)
	{
		_list_sectores    = new ArrayList<Sector>();
		_list_comercios   = new ArrayList<Comercios>();
		_is_object_create = false;
		
		try
		{
			 JSONArray array = new JSONArray(code_object);
			 
			 for (int i = 0; i < array.length(); i++)
			 {
				JSONObject obj = array.getJSONObject(i);
				Log.i("comercio", obj.get("comercios").toString());

				 // Compared as text, so both the number 0 and the string "0" select the logo-only
				 // sector.
				 if (obj.get("comercios").toString().equals("0"))
				 {
					_list_sectores.add(
							new Sector(obj.getInt("p_id_sector"),
							obj.getString("nombre"),
							obj.getString("color"), 
							obj.getInt("visible"), 
							obj.getString("logo"))
					);
				 }
				 else if (obj.get("comercios").toString() != "0")
				 {
					 // A malformed nested shop list does not stop this loop, because Comercios
					 // catches its own error. Check that sector's Comercios isObject instead.
					 _list_sectores.add(
								new Sector(obj.getInt("p_id_sector"),
										   obj.getString("nombre"), 
										   new Comercios(obj.getString("comercios")),
										   obj.getInt("visible"),
										   obj.getString("color"))
					 		);
				 }
			 }

			 _is_object_create = true;

		} 
		catch (JSONException ex) 
		{
			_is_object_create = false;
			ex.printStackTrace();
		}
	}
	
	public ArrayList<Sector> GetSectores ()
	{
		return _list_sectores;
	}
	
	public Boolean IsObject ()
	{
		return _is_object_create;
	}
}
