-- XMPP server configuration for running the bot on this machine with Debian's prosody (a real
-- server, not a stand-in). Local use only: one host "localhost", client connections on 5222,
-- no TLS, plain password login allowed, no server-to-server links. Data, log and pid live
-- under /tmp/sipximbot-prosody (start.sh creates it and registers the accounts); the certificate
-- folder there stays empty.

local base = "/tmp/sipximbot-prosody"

data_path = base .. "/data"
pidfile = base .. "/prosody.pid"
certificates = base .. "/certs"
log = {
	info = base .. "/prosody.log";
	error = base .. "/prosody.err";
}

interfaces = { "localhost" }
c2s_ports = { 5222 }

modules_enabled = {
	"roster";
	"saslauth";
	"disco";
	"ping";
	"posix";
}
modules_disabled = {
	"s2s";
	"tls";
}

authentication = "internal_hashed"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true

VirtualHost "localhost"
