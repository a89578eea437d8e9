#!/usr/bin/env bash
# Build step called by pom.xml in generate-sources: unzips each AAR that Maven copied, puts its
# classes.jar on the class path (main AARs into target/classes, test ones into target/aar-test-classes),
# makes R and the resource package with Debian's aapt (the app's res and each AAR's res, with the
# AARs' packages in --extra-packages), and writes the test_config.properties Robolectric reads.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
unpack() { # $1: folder of AARs, $2: where their classes go
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2" -x 'META-INF/*'
  done
  return 0
}
unpack "$target/aar" "$target/classes"
unpack "$target/aar-test" "$target/aar-test-classes"
res=(-S "$base/src/main/res")
packages=com.valtelin.jp.gum.common
# Only the AARs whose classes read their own R at run time (Calligraphy's attr, android.joda's raw
# time zones); the support libraries' res would clash with the app's attr "font".
for dir in "$target"/aar/calligraphy-*/ "$target"/aar/android.joda-*/; do
  res+=(-S "$dir/res")
  packages+=:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)
done
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$packages" -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
PROPS
