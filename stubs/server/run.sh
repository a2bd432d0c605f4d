#!/bin/sh
# Starts the replacement of the driver app's backend and message server (stubs/server) for this machine as its
# own process on 127.0.0.1, at the ports src/main/assets/config/baseConfig.properties names. Ctrl-C stops it.
# Needs `mvn -q test-compile` first (the pom compiles stubs/server/java with the tests).
# Arguments (optional): [properties file] [seed file].
set -e
cd "$(dirname "$0")/../.."
cp=target/stub-server.classpath
[ -s "$cp" ] || mvn -q dependency:build-classpath -DincludeArtifactIds=fastjson,Java-WebSocket -Dmdep.outputFile="$cp"
exec java -cp "target/test-classes:$(cat "$cp")" stubserver.StubServer "$@"
