#!/usr/bin/env bash
# Stand-in launcher: runs CMD with stubs/server/StandInServer.java answering, the stand-in for the
# exhibition web service, the stats server, the media host and the video services (127.0.0.1:443/80).
# Starts the server unless it already answers, waits until it does, runs CMD, stops the server it
# started and exits with CMD's status. Server output: target/stand-in.log, uploaded stats: target/stats.
# Usage (from the project root): bash stubs/with-server.sh CMD [ARGS...]
set -u
cd "$(dirname "$0")/.."
answers() {
  curl -ks -o /dev/null --max-time 2 --resolve studio.artviewer.example:443:127.0.0.1 \
    "https://studio.artviewer.example/ws_exhibitions.php?action=getLanguages&p=demo"
}
pid=
if ! answers; then
  mkdir -p target
  java stubs/server/StandInServer.java --data stubs/server --stats target/stats >target/stand-in.log 2>&1 &
  pid=$!
  trap 'kill "$pid" 2>/dev/null; wait "$pid" 2>/dev/null' EXIT
  for _ in $(seq 60); do
    answers && break
    kill -0 "$pid" 2>/dev/null || { cat target/stand-in.log >&2; echo "stand-in server did not start" >&2; exit 1; }
    sleep 1
  done
  answers || { echo "stand-in server does not answer" >&2; exit 1; }
fi
"$@"
exit $?
