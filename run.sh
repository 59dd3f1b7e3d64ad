#!/bin/sh
# Starts the operator panel stand-in (stubs/) with the queue plug-in in the real Eclipse workbench, on the
# sample PBX state (stubs/sample-state.properties) or on the state file given first; further options are
# passed to Eclipse (e.g. -pluginCustomization transfer.ini). Build first with: mvn -B verify
cd "$(dirname "$0")"
BUNDLES=plugin/target/bundles
STATE=
if [ -n "$1" ] && [ "${1#-}" = "$1" ]; then STATE="$(realpath "$1")"; shift; fi
exec java -cp "$BUNDLES/org.eclipse.osgi.jar:$BUNDLES/com.evleren.operatorpanel.host.jar" \
    com.evleren.operatorpanel.host.Launcher "$BUNDLES" -data "${OPERATORPANEL_WORKSPACE:-$HOME/.operatorpanel}" \
    -application com.evleren.operatorpanel.host.panel -clearPersistedState -consoleLog ${STATE:+-state "$STATE"} "$@"
