#!/usr/bin/env bash
# Builds the MIDlet, starts the stand-in mail and update service (stubs/) on a free loopback port
# and opens MicroEmulator with the JVM's HTTP proxy pointed at it. Under Xvfb: DISPLAY=:99 ./run.sh
set -euo pipefail
cd "$(dirname "$0")"
[ -f target/mobilemail.jar ] || mvn -B -q -ntp package -DskipTests
[ -f target/classpath ] || mvn -B -q -ntp dependency:build-classpath -Dmdep.outputFile=target/classpath
coproc SERVER { exec java "$@" stubs/MailServer.java 0; }
trap 'kill $SERVER_PID 2>/dev/null' EXIT
read -r _ port <&"${SERVER[0]}"
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" -cp "$(cat target/classpath):target/mobilemail.jar" \
     org.microemu.app.Main main.Midlet --propertiesjad mobilemail.jad
