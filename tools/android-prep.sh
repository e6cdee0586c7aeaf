#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources). $1 = ${project.build.directory}, $2 = the app's package
# 1) unpack each AAR copied by dependency:copy-dependencies into target/aar/<name>/
# 2) merge their classes.jar (+ libs/*.jar) into target/classes (on every class path Maven builds)
# 3) aapt: R.java for the app + every AAR package, resources.ap_ for Robolectric
set -euo pipefail
T=$(realpath "$1"); B=$(dirname "$T")
APP_PKG=$2
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
RES_ARGS=(); PKGS=()
[ -s "$T/fw-attrs.txt" ] || aapt dump resources "$FW" | grep -oE 'spec resource 0x0101[0-9a-f]+ android:attr/[A-Za-z_]+' | sed 's#.*/##' | sort -u > "$T/fw-attrs.txt"
for f in "$T"/aar-files/*.aar; do
  n=$(basename "$f" .aar); d="$T/aar/$n"
  if [ ! -f "$d/.done" ] || [ "$f" -nt "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qqo "$f" -d "$d" -x 'jni/*'
    [ -d "$d/res" ] && python3 "$(dirname "$0")/aar-res-fix.py" "$T/fw-attrs.txt" "$d/res"
    touch "$d/.done"
  fi
  if [ ! -f "$T/classes/.aar-$n" ]; then
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qqo "$j" -d "$T/classes" -x 'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*'
    done
    touch "$T/classes/.aar-$n"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  p=$(grep -oE 'package="[^"]+"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2 || true)
  if [ -n "$p" ] && [ -f "$d/R.txt" ] && [ -s "$d/R.txt" ]; then PKGS+=("$p"); fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
# placeholder attrs for android:* attrs newer than API 29 that AAR styleables list (see aar-res-fix.py)
mkdir -p "$T/compat-res/values"
{ echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  cat "$T"/aar/*/compat-attrs.txt 2>/dev/null | sort -u | sed 's#.*#  <attr name="android_&" format="reference|string|integer|boolean|color|float|dimension|fraction"/>#'
  echo '</resources>'; } > "$T/compat-res/values/compat_attrs.xml"
RES_ARGS+=(-S "$T/compat-res")
# the Compose app's JS core (src/main/js) becomes raw/bundle in a generated res dir (tools/bundle.py)
if [ -d "$B/src/main/js" ]; then python3 "$(dirname "$0")/bundle.py" "$B/src/main/js" "$T/generated-res/raw/bundle"; RES_ARGS+=(-S "$T/generated-res"); fi
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
ASSET_ARGS=(); [ -d "$B/src/main/assets" ] && ASSET_ARGS=(-A "$B/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${ASSET_ARGS[@]}" "${RES_ARGS[@]}" \
  -I "$FW" -J "$T/generated-sources/r" --extra-packages "$EXTRA" \
  -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
# an app whose R.java is given (ids pinned with res/values/public.xml) keeps its own
[ -f "$B/src/main/java/${APP_PKG//.//}/R.java" ] && rm -f "$T/generated-sources/r/${APP_PKG//.//}/R.java"
echo "android-prep: ${#PKGS[@]} AAR packages, R.java in $T/generated-sources/r"
