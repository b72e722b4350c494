#!/usr/bin/env bash
# Runs in Maven's generate-sources phase, after maven-dependency-plugin copied every AAR
# (compile and test scope) into target/aar-files/<groupId>.<artifactId>-<version>.aar.
#  0. unzips each AAR into target/aars/<name>/;
#  1. unzips each AAR's classes.jar (and libs/*.jar) into target/classes, so javac, kotlinc
#     and surefire see them (target/classes is on every class path Maven builds);
#  2. merges assets (app + AARs) into target/merged-assets;
#  3. runs aapt over app res + every AAR res -> target/resources.ap_ and R.java files;
#  4. writes com/android/tools/test_config.properties for Robolectric's binary resources.
set -euo pipefail
BASEDIR=$1
TARGET=$2
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PKG=com.stone.wechatfilemanager
AARS=$TARGET/aars
CLASSES=$TARGET/classes
GEN=$TARGET/generated-sources/r
ASSETS=$TARGET/merged-assets
APK=$TARGET/resources.ap_
TESTCFG=$TARGET/generated-test-resources/robolectric/com/android/tools

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install android-framework-res" >&2; exit 1; }

mkdir -p "$CLASSES" "$GEN" "$ASSETS" "$TESTCFG"
rm -rf "$AARS"; mkdir -p "$AARS"
for f in "$TARGET"/aar-files/*.aar; do
  unzip -qqo "$f" -d "$AARS/$(basename "$f" .aar)"
done
rm -rf "$ASSETS"/* "$GEN"/*

res_args=()
pkgs=()
for aar in "$AARS"/*/; do
  aar=${aar%/}
  if [ -f "$aar/classes.jar" ]; then
    unzip -qqo "$aar/classes.jar" -d "$CLASSES" -x 'META-INF/*' >/dev/null 2>&1 || true
  fi
  for j in "$aar"/libs/*.jar; do
    [ -f "$j" ] && unzip -qqo "$j" -d "$CLASSES" -x 'META-INF/*' >/dev/null 2>&1
  done
  if [ -d "$aar/assets" ]; then cp -r "$aar/assets/." "$ASSETS/"; fi
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then res_args+=(-S "$aar/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  # an R class is needed only for libraries that have resource symbols (non-empty R.txt)
  if [ -n "$pkg" ] && { [ ! -f "$aar/R.txt" ] || [ -s "$aar/R.txt" ]; }; then pkgs+=("$pkg"); fi
done
if [ -d "$BASEDIR/src/main/assets" ]; then cp -r "$BASEDIR/src/main/assets/." "$ASSETS/"; fi
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx "$APP_PKG" | paste -sd: -)

aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  -S "$BASEDIR/src/main/res" "${res_args[@]}" \
  -A "$ASSETS" \
  --extra-packages "$extra" \
  -J "$GEN" \
  -F "$APK"

cat > "$TESTCFG/test_config.properties" <<PROPS
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_merged_resources=$BASEDIR/src/main/res
android_merged_assets=$ASSETS
android_resource_apk=$APK
android_custom_package=$APP_PKG
PROPS
