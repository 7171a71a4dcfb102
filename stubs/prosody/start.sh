#!/bin/sh
# Starts the local XMPP server (Debian's prosody) for the bot with prosody.cfg.lua of this folder:
# installs prosody if it is missing, registers the bot account and the example users of the
# users file (conf/users.xml), then starts prosody in the background. "start.sh stop" stops it.
set -e
DIR=$(cd "$(dirname "$0")" && pwd)
CFG="$DIR/prosody.cfg.lua"
BASE=/tmp/sipximbot-prosody

if ! command -v prosodyctl >/dev/null 2>&1; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y prosody
fi

mkdir -p "$BASE/data" "$BASE/certs"
if id prosody >/dev/null 2>&1; then
    chown -R prosody "$BASE"
fi

if [ "$1" = "stop" ]; then
    prosodyctl --config "$CFG" stop
    exit 0
fi

# bot account (myAsstAcct / myAsstPswd of conf/sipximbot.properties) and example users
prosodyctl --config "$CFG" register imbot localhost imbot-pw
prosodyctl --config "$CFG" register alice localhost alice-pw
prosodyctl --config "$CFG" register bob localhost bob-pw
prosodyctl --config "$CFG" register carol localhost carol-pw

prosodyctl --config "$CFG" start
