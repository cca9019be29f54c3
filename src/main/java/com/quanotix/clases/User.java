/*
 * Holds one user's id, email and password, either parsed from a JSON object or given directly.
 */
package com.quanotix.clases;

import org.json.JSONException;
import org.json.JSONObject;

public class User 
{
	private String _id_user;
	private String _mail;
	private String _pass;
	private String _pof;
	
	private Boolean _is_object_create;
	
	public User (String code_object)
	{
		try
		{
			JSONObject jObject = new JSONObject(code_object);
			// get followed by toString accepts numbers or text, so a numeric id_user is kept as
			// its decimal text. A missing key throws and sets the success flag to false.
			_id_user           = jObject.get("id_user").toString();
			_mail              = jObject.get("email"  ).toString();
			_pass              = jObject.get("pass"   ).toString();
			
			_is_object_create = true;
	
		} 
		catch (JSONException ex) 
		{
			_is_object_create = false;
			ex.printStackTrace();
		}
	}
	
	/**
	 * Always reports success, since nothing is parsed.
	 */
	public User (String id_user, String mail, String pass)
	{
		_id_user = id_user;
		_mail    = mail;
		_pass    = pass;
		
		_is_object_create = true;
	}
	
	public String getMail ()
	{
		return _mail;
	}
	
	public String getIdUser ()
	{
		return _id_user;
	}

	public String getPass ()
	{
		return _pass;
	}
	
	public String getPassOF ()
	{
		return _pof;
	}

	public Boolean getIsObject ()
	{
		return _is_object_create;
	}
}
