#!/usr/bin/env bash
# Runs Maven (its arguments are this script's) with the ad server's stand-in, stubs/AdServer.java,
# up on 127.0.0.1:443. The SDK asks for the ad server by its host names, unchanged: a hosts file
# leads them to this machine and a trust store holds the stand-in's certificate (both made here,
# under target/stub), handed to the tests' JVM through the property server.args.
set -euo pipefail
cd "$(dirname "$0")/.."
dir=$PWD/target/stub
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$dir"
if [ ! -f "$dir/keystore.p12" ]; then
  keytool -genkeypair -alias adserver -keyalg RSA -keysize 2048 -validity 3650 -dname CN=mb.adserver.example \
    -ext san=dns:mb.adserver.example,dns:sx.mb.adserver.example \
    -keystore "$dir/keystore.p12" -storetype PKCS12 -storepass lorrilio -keypass lorrilio
fi
printf '127.0.0.1 localhost mb.adserver.example sx.mb.adserver.example\n::1 localhost\n' > "$dir/hosts"
aapt package -f -M stubs/game/AndroidManifest.xml -I "$framework" -F "$dir/game.apk"
: > "$dir/requests.log"

java stubs/AdServer.java 443 "$dir/keystore.p12" lorrilio "$dir/game.apk" "$dir/requests.log" &
server=$!
trap 'kill $server 2>/dev/null || true' EXIT
for _ in $(seq 100); do
  (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && break
  kill -0 $server 2>/dev/null || { echo "the stand-in did not start" >&2; exit 1; }
  sleep 0.2
done

mvn -B "$@" "-Dserver.args=-Dhttp.keepAlive=false -Djdk.net.hosts.file=$dir/hosts -Djavax.net.ssl.trustStore=$dir/keystore.p12 -Djavax.net.ssl.trustStorePassword=lorrilio -Dadserver.record=$dir/requests.log"
