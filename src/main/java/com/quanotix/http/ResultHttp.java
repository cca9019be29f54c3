/*
 * Parses a JSON response text into five string fields and records whether parsing succeeded.
 */
package com.quanotix.http;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultHttp {

	private String _status, _body, _code, _object, _sectores;
	private boolean _is_object_create;

	/**
	 * Each of STATUS, BODY, CODE, OBJECT and SECTORES must be present; invalid JSON or a missing
	 * key makes getIsObject return false, leaving that field and every later one null.
	 */
	public ResultHttp(String code_object) {
		try {
			JSONObject jsonObj = new JSONObject(code_object);
			// toString turns nested objects or arrays into their JSON text, so callers parse those
			// again.
			_status = jsonObj.get("STATUS").toString();
			_body = jsonObj.get("BODY").toString();
			_code = jsonObj.get("CODE").toString();
			_object = jsonObj.get("OBJECT").toString();
			_sectores = jsonObj.get("SECTORES").toString();
			_is_object_create = true;
		} catch (JSONException e) {
			_is_object_create = false;
			e.printStackTrace();
		}

	}

	public String getStatus() {

		return _status;
	}

	public String getBody() {
		return _body;
	}

	public String getCode() {
		return _code;
	}

	public String getSectores() {
		return _sectores;
	}

	public String getTypeObject() {
		return _object;
	}

	public Boolean getIsObject() {
		return _is_object_create;
	}
}
