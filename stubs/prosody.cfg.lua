-- Configuration of Debian's prosody as the stand-in for the app's XMPP server (C.HOST, C.PORT).
-- Started and stopped by stubs/start and stubs/stop; its data and log go to stubs/run/.
run_as_root = true
data_path = "run/prosody-data"
log = { info = "run/prosody.log" }
certificates = "run"
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "roster", "saslauth", "disco", "ping" }
modules_disabled = { "s2s", "tls", "offline" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_hashed"

VirtualHost "chat.example"
