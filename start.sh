#!/usr/bin/env bash
# The start command: builds if needed, starts the stand-in server, and runs the app in its host, Robolectric
# (src/test/java/com/jallelia/secondcanvasexhibition/StartApp.java), giving it the steps on the command line:
#   bash start.sh [--admin] [--new] STEP...
#   --admin  start with the admin URI's VIEW intent instead of the launcher intent
#   --new    start as a new install (forget the device storage kept in target/start/device)
#   STEP     tap:ID  item:ID:N  type:ID:TEXT  drag:ID:DX:DY  pinch:ID:FACTOR  doubletap:ID  back  home
#            button:ok|cancel|neutral  wait:SECONDS
# Screenshots go to target/start/. When the app ends its process to restart, the remaining steps run in a new start.
set -euo pipefail
cd "$(dirname "$0")"
admin=false
while [ $# -gt 0 ]; do
  case "$1" in
    --admin) admin=true; shift ;;
    --new) rm -rf target/start/device; shift ;;
    *) break ;;
  esac
done
steps=$(printf '%s\n' "$@")
rm -f target/start/*.png
while true; do
  rm -f target/start/restart
  bash stubs/with-server.sh mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
    -Dstart.admin=$admin "-Dstart.steps=$steps"
  [ -f target/start/restart ] || break
  steps=$(cat target/start/restart)
  admin=false
done
