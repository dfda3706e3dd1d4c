#!/bin/sh
# Makes R.java for the app and for every AAR that brings resources, with one set of ids,
# and the resource apk Robolectric reads. Arguments: unzipped AAR folder, build folder, framework-res.apk.
set -e
aars=$1; out=$2; framework=$3
set -- -S src/main/res
packages=
for dir in "$aars"/*/; do
  [ -d "$dir/res" ] || continue
  set -- "$@" -S "$dir/res"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  packages=${packages:+$packages:}$pkg
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$framework" "$@" -A src/main/assets \
  --extra-packages "$packages" -J "$out/generated-sources/r" -F "$out/resources.ap_"
