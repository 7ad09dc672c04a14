#!/usr/bin/env bash
# Puts the classes of the unpacked AARs on the class path (target/classes) and links the resources
# of the app and the AARs with Debian's aapt: R for com.melralor.upn, com.melralor.appcore and each
# AAR's package, and the resources apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}
T=target
mkdir -p $T/classes/com/android/tools $T/aar-classes $T/generated-sources/r
if [ ! -f $T/aars/.classes-done ]; then
  for aar in $T/aar-files/*.aar; do
    n=$(basename "$aar" .aar); mkdir -p $T/aars/$n; unzip -qo "$aar" -d $T/aars/$n
  done
  # this aapt predates the <id> tag of newer AARs
  sed -i -E 's|<id name="([^"]*)" */>|<item type="id" name="\1"/>|g' $T/aars/*/res/values/values.xml
  for jar in $T/aars/*/classes.jar $T/aars/*/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qo "$jar" -d $T/aar-classes || true; }
  done
  touch $T/aars/.classes-done
fi
cp -r $T/aar-classes/. $T/classes/
res=() pkgs=(com.melralor.appcore)
for d in $T/aars/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I "$FRAMEWORK" -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.melralor.upn
PROPS
