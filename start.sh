#!/usr/bin/env bash
# The README's start command: starts the backend stand-in on 127.0.0.1, then the app in
# Robolectric from its launcher to Home (AppStart), pointed at that server. Prints the texts on
# the screen and writes target/home.png and target/home-drawer.png.
set -euo pipefail
cd "$(dirname "$0")"
port=${BIBLE_BACKEND_PORT:-8089}
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -cp "target/classes:$(cat target/classpath.txt)" backend.BackendServer "$port" &
server=$!
trap 'kill $server' EXIT
mvn -B test -Dtest=AppStart -DredirectTestOutput=false -Dbible.serverUrl="http://127.0.0.1:$port"
