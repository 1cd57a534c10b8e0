#!/usr/bin/env bash
# Runs the library's example against a loopback serial device: a socat pty linked as /dev/ttyS78
set -eu
socat PTY,link=/dev/ttyS78,raw,echo=0 EXEC:cat &
trap 'kill $!' EXIT
for i in $(seq 50); do [ -e /dev/ttyS78 ] && break; sleep 0.1; done
mvn -B -q compile org.codehaus.mojo:exec-maven-plugin:3.5.0:java -Dexec.mainClass=com.beldaza.example.UartEcho -Dexec.args="/dev/ttyS78 '${1:-hello}'"
