#!/bin/bash
set -euo pipefail
base=$1; out=$2
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
manifest_pkg() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
explode() { # $1 dir with *.aar, $2 destination for classes
  mkdir -p "$2"
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
  done
}
explode "$out/aar" "$out/classes"
explode "$out/aar-test" "$out/test-classes"
res=(-S "$base/src/main/res"); pkgs=()
for d in "$out"/aar/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(manifest_pkg "$d/AndroidManifest.xml")"); fi
done
rm -rf "$out/generated-sources/r"; mkdir -p "$out/generated-sources/r"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" --extra-packages "$extra" \
  -I "$FRAMEWORK_RES" -J "$out/generated-sources/r" -F "$out/app.ap_"
mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/app.ap_
android_custom_package=$(manifest_pkg "$base/src/main/AndroidManifest.xml")
P
