/*
 * Sends the name-value pairs as a URL-encoded UTF-8 form by POST to SERVER.NAME plus the script
 * name. It keeps the status code and the body for later reads. sendPost blocks for up to the
 * connect and read timeouts and must be called before getCodeError, getRespuesta or getResultado.
 */
package com.quanotix.http;

import com.quanotix.constant.SERVER;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

// Envia un formulario por POST a SERVER.NAME + php y guarda el codigo y la respuesta
public class HttpRequest {

	public static final int OK = 200;
	/**
	 * A client-side socket timeout is also reported as 504, so the caller cannot tell it apart
	 * from a gateway timeout sent by the server.
	 */
	public static final int ERROR_TIEMPO_AGOTADO = 504;
	private static final int TIEMPO_ESPERA = 15000;

	private String _php;
	private List<NameValuePair> _parametros;
	/**
	 * A value of 0 means either that no request has finished or that one failed with an I/O error
	 * other than a timeout.
	 */
	private int _code_error = 0;
	private String _respuesta = "";

	public HttpRequest(String php, List<NameValuePair> parametros) {
		_php = php;
		_parametros = parametros;
	}

	public void sendPost() {
		// Both results are reset first, so a repeated call never reports the previous call's
		// values.
		_code_error = 0;
		_respuesta = "";
		try {
			StringBuilder formulario = new StringBuilder();
			for (NameValuePair par : _parametros) {
				if (formulario.length() > 0) {
					formulario.append('&');
				}
				formulario.append(URLEncoder.encode(par.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(par.getValue() == null ? "" : par.getValue(), "UTF-8"));
			}
			byte[] datos = formulario.toString().getBytes("UTF-8");

			HttpURLConnection conexion = (HttpURLConnection) new URL(SERVER.NAME + _php).openConnection();
			conexion.setConnectTimeout(TIEMPO_ESPERA);
			conexion.setReadTimeout(TIEMPO_ESPERA);
			conexion.setRequestMethod("POST");
			conexion.setDoOutput(true);
			conexion.setRequestProperty("User-Agent", SERVER.AGENT_USER);
			conexion.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream salida = conexion.getOutputStream();
			salida.write(datos);
			salida.close();

			int code = conexion.getResponseCode();
			// For codes of 400 and above the body is read from the error stream, so an error page
			// still ends up in the response. When that stream is null, the response stays empty.
			InputStream entrada = code < 400 ? conexion.getInputStream() : conexion.getErrorStream();
			if (entrada != null) {
				ByteArrayOutputStream cuerpo = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int leidos;
				while ((leidos = entrada.read(buffer)) != -1) {
					cuerpo.write(buffer, 0, leidos);
				}
				entrada.close();
				_respuesta = cuerpo.toString("UTF-8");
			}
			conexion.disconnect();
			// The body is assigned only after it has been read completely. A timeout during the
			// read therefore leaves an empty response with code 504.
			_code_error = code;
		} catch (SocketTimeoutException e) {
			_code_error = ERROR_TIEMPO_AGOTADO;
		} catch (IOException e) {
			_code_error = 0;
		}
	}

	public int getCodeError() {
		return _code_error;
	}

	public String getRespuesta() {
		return _respuesta;
	}

	public ResultHttp getResultado() {
		return new ResultHttp(_respuesta);
	}
}
