/*
 * Parses a received JSON offer into the ID_COMERCIO, NOMBRE, LOGO, ID_OFERTA and DESCRIPCION
 * values, all held as strings, and records whether parsing succeeded. ServiceXmpp checks
 * getIsObject before reading the getters.
 */
package com.quanotix.xmpp;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageRecieverOffer
{
    /**
     * Only the JSON constructor sets this to true, after all five keys have been read. It stays
     * false when the text is not a JSON object, when any key is absent, and for objects built from
     * separate values.
     */
    private Boolean     _is_object_create = false;
    private String		_json;
	private String		_id_comercio;
	private String		_nombre_comercio;
	private String		_logo;
	private String		_id_oferta;
	private String		_descripcion;
	
	public MessageRecieverOffer(String json)
	{
        this._json=json;
        try {
            JSONObject jsonObj = new JSONObject(this._json);

            // get throws JSONException for a missing key, so one absent key stops the fields that
            // follow from being set. toString turns numeric values into text, e.g. 12 becomes
            // "12".
            this._id_comercio=jsonObj.get("ID_COMERCIO").toString();
            this._nombre_comercio=jsonObj.get("NOMBRE").toString();
            this._logo=jsonObj.get("LOGO").toString();
            this._id_oferta=jsonObj.get("ID_OFERTA").toString();
            this._descripcion=jsonObj.get("DESCRIPCION").toString();

            this._is_object_create = true;
        } catch (JSONException e)
        {
            this._is_object_create = false;
            e.printStackTrace();
        }
	}
    /**
     * Sets neither _json nor the flag, so getJson returns null and getIsObject returns false for
     * these objects.
     */
    public MessageRecieverOffer(String id_comercio,String nombre_comercio,String logo, String id_oferta, String descripcion)
    {
        this._id_comercio = id_comercio;
        this._nombre_comercio = nombre_comercio;
        this._logo=logo;
        this._id_oferta=id_oferta;
        this._descripcion=descripcion;
    }

    public Boolean getIsObject()
    {
        return this._is_object_create;
    }
    public String getIdComercio()
    {
        return _id_comercio;
    }
    public String getJson()
    {
        return this._json;
    }
    public String getNombreComercio()
    {
        return this._nombre_comercio;
    }
    public String getLogo()
    {
        return this._logo;
    }
    public String getIdOferta()
    {
        return this._id_oferta;
    }
    public String getDescripcion()
    {
        return this._descripcion;
    }
}
