#!/bin/bash
# Unpacks each AAR's classes into target/classes and its res/ beside it, then runs aapt to write R
# for the app and the AARs' packages, the resource package and Robolectric's test_config.properties.
set -e
cd "$(dirname "$0")/.."
T=${1:-target}
mkdir -p $T/classes $T/aar $T/generated-sources/r $T/test-classes/com/android/tools
RES_ARGS=()
PKGS=()
for aar in $T/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  [ -d "$dir" ] || { mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"; }
  if [ -f "$dir/classes.jar" ] && [ ! -f "$T/classes/.aar-$name" ]; then
    unzip -q -o "$dir/classes.jar" -d $T/classes -x 'META-INF/*' 2>/dev/null || true
    touch "$T/classes/.aar-$name"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then RES_ARGS+=(-S "$dir/res"); fi
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && PKGS+=("$pkg")
done
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  ${EXTRA:+--extra-packages "$EXTRA"} -F $T/resources.ap_ "${ASSETS[@]}"
B=$(cd $T && pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$B/resources.ap_
android_merged_assets=$(pwd)/src/main/assets
android_custom_package=com.bravovio.wm.client
P
