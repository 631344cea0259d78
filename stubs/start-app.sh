#!/usr/bin/env bash
# Starts the stand-ins (the cloud API server stand-in on port 3000, Debian's mosquitto on 1883 unless one
# already listens there), then the app's launcher, MainActivity, under Robolectric; stops them afterwards.
set -euo pipefail
cd "$(dirname "$0")/.."
pids=()
trap 'kill "${pids[@]}" 2>/dev/null || true' EXIT
java stubs/server/stubserver/ApiServer.java & pids+=($!)
(exec 3<>/dev/tcp/127.0.0.1/1883) 2>/dev/null || { mosquitto -p 1883 & pids+=($!); }
for i in $(seq 100); do (exec 3<>/dev/tcp/127.0.0.1/3000) 2>/dev/null && break; sleep 0.2; done
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
