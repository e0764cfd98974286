#!/usr/bin/env bash
# Start: herni stand-in s modem jako JMENO (vychozi Pepa_CZ); prikazy hry cte ze standardniho vstupu.
#   printf 'join mc.example\ntick 40\nscreen\n' | ./start.sh [JMENO]
#   NO_WEB=1   bez web stand-inu: stahovani selze a mod ukaze snapshot ulozeny na disku
#   GAME_DIR   slozka hry (vychozi run/; config modu a ulozeny snapshot jsou v GAME_DIR/config)
set -e
cd "$(dirname "$0")"
if [ ! -f target/cp.txt ] || [ -n "$(find pom.xml src stubs/src -newer target/cp.txt -print -quit)" ]; then
    mvn -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=runtime >&2
fi
CP="target/classes:$(cat target/cp.txt)"
if [ "${NO_WEB:-}" != 1 ]; then
    java -cp "$CP" standin.web.WebStandIn </dev/null &
    web=$!
    trap 'kill $web 2>/dev/null; wait $web || :' EXIT
    until (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; do
        kill -0 $web 2>/dev/null || { echo "Web stand-in nebezi" >&2; exit 1; }
        sleep 0.2
    done
fi
java -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=target/web/truststore.p12 \
    -Djavax.net.ssl.trustStorePassword=changeit -cp "$CP" \
    net.minecraft.client.main.Main --username "${1:-Pepa_CZ}" --gameDir "${GAME_DIR:-run}"
