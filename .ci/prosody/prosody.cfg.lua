-- Prosody for the chat tests: one XMPP host on loopback, plain TCP on 5222 (the chat's
-- XMPPHelper connects with TLS disabled and logs in with SCRAM-SHA-1), a MUC service for group
-- chats. .ci/run starts it and registers the two test accounts with prosodyctl.
data_path = "/tmp/prosody-chat"
pidfile = "/tmp/prosody-chat/prosody.pid"
certificates = "/tmp/prosody-chat"
log = { info = "/tmp/prosody-chat/prosody.log"; error = "/tmp/prosody-chat/prosody.err" }

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "roster"; "saslauth"; "disco"; "vcard"; "ping"; "posix" }
modules_disabled = { "s2s"; "s2s_auth_certs" }
c2s_require_encryption = false
authentication = "internal_hashed"
storage = "internal"

VirtualHost "localhost"

Component "conference.localhost" "muc"
    muc_room_locking = false
