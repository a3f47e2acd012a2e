#!/bin/bash
# Called by Maven (exec-maven-plugin, phase generate-sources) with: <basedir> <build dir>.
# maven-dependency-plugin has copied the AARs to <build>/aar/main (compile scope) and <build>/aar/test.
# 1. installs Debian's aapt + android-framework-res when missing
# 2. unzips each AAR and unpacks its classes.jar (+ libs/*.jar) into <build>/classes (main AARs)
#    or <build>/test-classes (test AARs, e.g. androidx.test:monitor): that puts them on the class path
# 3. aapt: app res first (it overrides), then every AAR's res -> R.java for the app package and for each
#    library package (--extra-packages), plus <build>/resources.ap_ (binary manifest, resources, assets)
# 4. writes BuildConfig for the app package and drops aapt's Manifest.java (the project keeps its own)
# 5. points Robolectric at that apk and the manifest via com/android/tools/test_config.properties
set -euo pipefail
BASE=${1:?basedir}; OUT=${2:?build dir}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK" ]; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null
fi

unpack() { # $1 = main|test, $2 = classes dir
  mkdir -p "$2"
  for aar in "$OUT/aar/$1"/*.aar; do
    [ -f "$aar" ] || continue
    d="${aar%.aar}"; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$aar")
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then (cd "$2" && jar xf "$j"); fi
    done
  done
}
unpack main "$OUT/classes"
unpack test "$OUT/test-classes"

MANIFEST=$BASE/src/main/AndroidManifest.xml
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
args=(-S "$BASE/src/main/res")
[ -d "$BASE/src/main/assets" ] && args+=(-A "$BASE/src/main/assets")
pkgs=""
for d in "$OUT"/aar/main/*/; do
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then args+=(-S "$d/res"); pkgs+=":$(pkg_of "$d/AndroidManifest.xml")"; fi
  if [ -n "$(ls -A "$d/assets" 2>/dev/null)" ]; then args+=(-A "$d/assets"); fi
done
[ -n "$pkgs" ] && args+=(--extra-packages "${pkgs#:}")

rm -rf "$OUT/generated-sources/r"; mkdir -p "$OUT/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$MANIFEST" -I "$FRAMEWORK" "${args[@]}" \
  -J "$OUT/generated-sources/r" -F "$OUT/resources.ap_"
# The project keeps its own Manifest.java (C2D_MESSAGE); drop aapt's copy.
APP_PKG=$(pkg_of "$MANIFEST")
APP_DIR="$OUT/generated-sources/r/${APP_PKG//.//}"
rm -f "$APP_DIR/Manifest.java"
cat > "$APP_DIR/BuildConfig.java" <<EOT
package $APP_PKG;

public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "$APP_PKG";
}
EOT

# Robolectric 4.18.1 reads only android_merged_manifest, android_resource_apk, android_custom_package
# (not android_merged_resources/_assets); the apk holds the resources and the assets, and the manifest
# given as android_merged_manifest registers its receivers (OtpListener gets SMS broadcasts).
mkdir -p "$OUT/test-classes/com/android/tools"
printf "android_resource_apk=%s\nandroid_merged_manifest=%s\n" "$OUT/resources.ap_" "$MANIFEST" > "$OUT/test-classes/com/android/tools/test_config.properties"
