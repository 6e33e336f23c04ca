#!/usr/bin/env bash
# Starts the ad server stand-in on 127.0.0.1:8080 (the manifest's SERVER) serving FOLDER, then
# runs UnityExample, which does Unity's part: it asks for PUB's ad at POS and prints what came.
# Usage: bash stubs/example.sh [PUB [POS [FOLDER]]]   (defaults: demo TOP stubs/ads)
set -e
cd "$(dirname "$0")/.."
mkdir -p target
java stubs/AdServer.java 8080 "${3:-stubs/ads}" > target/adserver.log 2>&1 &
server=$!
trap 'kill $server' EXIT
for i in $(seq 100); do
	(echo > /dev/tcp/127.0.0.1/8080) 2> /dev/null && break
	sleep 0.2
done
mvn -q test -Dtest=UnityExample -Dpub="${1:-demo}" -Dpos="${2:-TOP}" 2>&1 | grep -v 'WARN: Android SDK'
echo "The ad server's log:"
cat target/adserver.log
