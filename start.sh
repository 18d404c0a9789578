#!/usr/bin/env bash
# Builds the agent, indexes the sample's documents into sample/index/ with the indexer stand-in
# (stubs/indexer/IndexBuilder) and starts the applet in the host stand-in (stubs/browser/AppletHost)
# on the files in sample/. Each line typed on standard input calls a public applet method, for example
# "search fox" or "getHit 0 title"; end of input stops the applet.
set -e
cd "$(dirname "$0")"
mvn -B -q -DskipTests package
CP="target/classes:$(cat target/classpath.txt)"
java --limit-modules java.se -cp "$CP" indexer.IndexBuilder sample sample/index
exec xvfb-run -a java --limit-modules java.se -cp "$CP" browser.AppletHost sample ParamFile=params.properties "$@"
