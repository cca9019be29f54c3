#!/usr/bin/env python3
# Stand-in for the app's shop server (SERVER.NAME, http://shop.example/mobile_ct/*.php) and its
# image folders (SERVER.PROFILES, SERVER.NAME_ROOT + "log_pg/"). Python 3 standard library only.
# It answers the app's form POSTs from the seed data in datos.json, keeps users and follows in
# memory while it runs, and serves the placeholder images under imagenes/ (404 for others).
import hashlib
import json
import os
import shutil
import subprocess
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

AQUI = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(AQUI, 'datos.json'), encoding='utf-8') as f:
	DATOS = json.load(f)
CERROJO = threading.Lock()
CAMPOS_COMERCIO = ('id_comercio', 'nombre_comercio', 'localidad', 'provincia', 'web', 'logo',
	'descripcion', 'longitude', 'latitude', 'id_sector')


def comercio_corto(c):
	return {k: c[k] for k in CAMPOS_COMERCIO}


def sector(s, comercios):
	datos = {k: s[k] for k in ('p_id_sector', 'nombre', 'color', 'visible', 'logo')}
	datos['comercios'] = [comercio_corto(c) for c in comercios] if comercios is not None else 0
	return datos


def sectores_con(comercios, todos=False):
	# Sectors holding the given shops, in seed order; with todos, also the ones holding none.
	lista = []
	for s in DATOS['sectores']:
		suyos = [c for c in comercios if c['id_sector'] == s['p_id_sector']]
		if suyos or todos:
			lista.append(sector(s, suyos))
	return lista


def respuesta(status, body='', sectores=''):
	return {'STATUS': status, 'BODY': body, 'CODE': '', 'OBJECT': 'USER', 'SECTORES': sectores}


def usuario_ok(u):
	body = {'id_user': u['id_user'], 'email': u['email'], 'pass': u['pass']}
	return respuesta('OK', body, [sector(s, None) for s in DATOS['sectores']])


def registrar_xmpp(u):
	# As the real back end does for its XMPP server: account U<id>, password SHA-1 of the e-mail.
	config = os.path.join(AQUI, 'prosody.cfg.lua')
	if os.path.exists(config) and shutil.which('prosodyctl'):
		clave = hashlib.sha1(u['email'].encode('utf-8')).hexdigest()
		subprocess.run(['prosodyctl', '--config', config, 'register', 'U%d' % u['id_user'],
			'chat.example', clave], cwd=AQUI, stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)


def validate_user(p):
	for u in DATOS['usuarios']:
		if u['email'] == p.get('email') and u['pass'] == p.get('pass'):
			return usuario_ok(u)
	return respuesta('NO_VALIDATE')


def register_user(p):
	email = p.get('email', '')
	if any(u['email'] == email for u in DATOS['usuarios']):
		return respuesta('EXIST_USER')
	u = {'id_user': max(u['id_user'] for u in DATOS['usuarios']) + 1, 'email': email,
		'pass': p.get('pass', ''), 'nacimiento': p.get('nacimiento', ''), 'sexo': p.get('sexo', '')}
	DATOS['usuarios'].append(u)
	registrar_xmpp(u)
	return usuario_ok(u)


def sigue(id_user, id_comercio):
	return {'id_user': id_user, 'id_comercio': id_comercio} in DATOS['seguidos']


def load_inicio(p):
	return sectores_con(DATOS['comercios'], todos=True)


def load_comercios(p):
	id_sector = int(p.get('id_sector', 0))
	return [sector(s, [c for c in DATOS['comercios'] if c['id_sector'] == id_sector])
		for s in DATOS['sectores'] if s['p_id_sector'] == id_sector]


def load_favorite(p):
	id_user = int(p.get('id_usuario', 0))
	return sectores_con([c for c in DATOS['comercios'] if sigue(id_user, c['id_comercio'])])


def load_search(p):
	q = p.get('q', '').lower()
	return sectores_con([c for c in DATOS['comercios'] if q in c['nombre_comercio'].lower()])


def load_comercio(p):
	id_comercio, id_user = int(p.get('id_comercio', 0)), int(p.get('id_user', 0))
	c = next((c for c in DATOS['comercios'] if c['id_comercio'] == id_comercio), None)
	if c is None:
		return {'COMERCIO': 'null', 'SECTORES': 'null', 'IMAGES': 'null', 'OFERTAS': 'null'}
	datos = {k: v for k, v in c.items() if k != 'images'}
	datos['registro'] = 1 if sigue(id_user, id_comercio) else 0
	s = next(s for s in DATOS['sectores'] if s['p_id_sector'] == c['id_sector'])
	return {'COMERCIO': datos, 'SECTORES': {'nombre': s['nombre'], 'color': s['color']},
		'IMAGES': [{'image': i} for i in c['images']],
		'OFERTAS': [{k: v for k, v in o.items() if k != 'id_comercio'}
			for o in DATOS['ofertas'] if o['id_comercio'] == id_comercio]}


def register_comercio(p):
	seguido = {'id_user': int(p.get('id_user', 0)), 'id_comercio': int(p.get('id_comercio', 0))}
	if seguido in DATOS['seguidos']:
		DATOS['seguidos'].remove(seguido)
		return 'DELETE_OK'
	DATOS['seguidos'].append(seguido)
	return 'INSERT_OK'


RUTAS = {'validate_user.php': validate_user, 'register_user.php': register_user,
	'load_inicio.php': load_inicio, 'load_comercios.php': load_comercios,
	'load_favorite.php': load_favorite, 'load_search.php': load_search,
	'load_comercio.php': load_comercio, 'register_comercio.php': register_comercio}


class Manejador(BaseHTTPRequestHandler):

	def responder(self, codigo, cuerpo, tipo):
		self.send_response(codigo)
		self.send_header('Content-Type', tipo)
		self.send_header('Content-Length', str(len(cuerpo)))
		self.end_headers()
		self.wfile.write(cuerpo)

	def do_POST(self):
		largo = int(self.headers.get('Content-Length', 0))
		p = {k: v[0] for k, v in parse_qs(self.rfile.read(largo).decode('utf-8')).items()}
		ruta = self.path.split('?')[0]
		funcion = RUTAS.get(ruta[len('/mobile_ct/'):]) if ruta.startswith('/mobile_ct/') else None
		if funcion is None:
			return self.responder(404, b'', 'text/plain')
		with CERROJO:
			resultado = funcion(p)
		if isinstance(resultado, str):
			return self.responder(200, resultado.encode('utf-8'), 'text/plain; charset=utf-8')
		self.responder(200, json.dumps(resultado, ensure_ascii=False).encode('utf-8'),
			'application/json; charset=utf-8')

	def do_GET(self):
		base = os.path.join(AQUI, 'imagenes')
		fichero = os.path.normpath(os.path.join(base, self.path.split('?')[0].lstrip('/')))
		if not fichero.startswith(base + os.sep) or not os.path.isfile(fichero):
			return self.responder(404, b'', 'text/plain')
		with open(fichero, 'rb') as f:
			tipo = 'image/png' if fichero.endswith('.png') else 'image/jpeg'
			self.responder(200, f.read(), tipo)

	def log_message(self, formato, *args):
		pass


if __name__ == '__main__':
	puerto = int(sys.argv[1]) if len(sys.argv) > 1 else 80
	ThreadingHTTPServer(('127.0.0.1', puerto), Manejador).serve_forever()
