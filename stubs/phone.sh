#!/bin/sh
# The phone: runs the app's MainActivity under Robolectric as a device would, playing a script of
# user actions (one a line: tap TEXT, type TEXT, soft ID, back, dialog TEXT, wait MS, shot NAME,
# server [DATAFILE], server stop, push FILE, gps LAT LON [SPEED [BEARING]], gps off, gps on,
# play-services; # starts a comment) and printing the screen after each one. The app's data is
# kept between runs in $PHONE_DATA (default target/phone-data), the dispatch stand-in's port beside it
# in $PHONE_DATA.dispatch-port; screenshots go to target/screens/.
# Usage: sh stubs/phone.sh SCRIPT
if [ $# -ne 1 ] || [ ! -f "$1" ]; then
    echo "usage: sh stubs/phone.sh SCRIPT" >&2
    exit 2
fi
SCRIPT=$(cd "$(dirname "$1")" && pwd)/$(basename "$1")
if [ -n "$PHONE_DATA" ]; then
    mkdir -p "$PHONE_DATA"
    PHONE_DATA=$(cd "$PHONE_DATA" && pwd)
    export PHONE_DATA
fi
cd "$(dirname "$0")/.." || exit 1
# Maven's colour resets and Robolectric's notes on SDKs it does not run are left out of the output.
ESC=$(printf '\033')
RC=$(mktemp)
{ mvn -B -q test -Dtest=Phone -Dsurefire.failIfNoSpecifiedTests=false -Dphone.script="$SCRIPT" 2>&1; echo $? > "$RC"; } \
    | sed -e "s/${ESC}\[[0-9;]*m//g" -e '/^\[Robolectric\] WARN: Android SDK [0-9]* requires Java/d'
STATUS=$(cat "$RC")
rm -f "$RC"
exit "$STATUS"
