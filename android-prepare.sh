#!/bin/sh
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied every AAR of the
# dependency set to target/aar/<scope>/. Unpacks the AARs, puts their jars' classes on the class path,
# runs aapt once (R.java for the app and for every library that has resources, plus the resource apk
# Robolectric loads), writes Robolectric's test_config.properties and a self-signed TLS key store that
# the API replacement in stubs/server serves and the app's JVM trusts.
set -eu
cd "$(dirname "$0")"
T=$PWD/target
S= P=
for aar in "$T"/aar/*/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && unzip -q "$aar" -d "$d"
  case $aar in "$T"/aar/test/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
  done
  if [ -n "$(find "$d/res" -type f 2>/dev/null | head -n 1)" ]; then
    S="$S -S $d/res"
    P="$P:$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
done
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools" "$T/tls"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "${P#:}" -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
PROPS
if [ ! -f "$T/tls/server.p12" ]; then
  keytool -genkeypair -keystore "$T/tls/server.p12" -storetype PKCS12 -storepass changeit -alias server \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.vk.com \
    -ext SAN=dns:api.vk.com,dns:api.instagram.com > "$T/tls/keytool.log" 2>&1
fi
