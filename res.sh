#!/bin/sh
# Unpacks the AAR dependencies' classes into target/classes and compiles resources with aapt.
set -e
cd "$(dirname "$0")"
mkdir -p target/aar-classes target/generated-sources/r
S=""; P=""
for a in target/aars/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && unzip -qo "../$(basename "$a")")
  [ -f "$d/classes.jar" ] && (cd target/aar-classes && unzip -qo "../../$d/classes.jar")
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd target/aar-classes && unzip -qo "../../$j"); done
  if [ -d "$d/res" ]; then
    # aapt 1 reads neither <id> tags nor a format on a framework attribute, which newer AARs use.
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    S="$S -S $d/res"
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && P="$P:$pkg"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${P#:}:io.rong.imkit" \
  -J target/generated-sources/r -F target/resources.ap_
