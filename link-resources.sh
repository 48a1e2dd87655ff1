#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to target/aar: its classes go to target/classes, its
# resources are linked with src/main/res by aapt, which writes R for the app and each library.
set -euo pipefail
cd target/aar
mkdir -p ../classes ../generated-sources/r
res=() pkgs=()
for aar in *.aar; do
  name="${aar%.aar}"
  rm -rf "$name" && mkdir "$name" && unzip -q -o "$aar" -d "$name"
  [ -f "$name/classes.jar" ] && unzip -q -o "$name/classes.jar" -d ../classes -x 'META-INF/*'
  [ -d "$name/res" ] && res+=(-S "target/aar/$name/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$name/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
cd ../..
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r --extra-packages "$extra" -F target/resources.ap_
