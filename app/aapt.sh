#!/bin/sh
# Makes R.java for the app and for each AAR library that has resources, and target/resources.ap_ for Robolectric,
# with Debian's aapt from the manifest, src/main/res and the AARs that ../aar/unpack.sh unpacked.
set -e
cd "$(dirname "$0")"
res=""
packages=""
for d in ../aar/target/aar/*; do
  if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
  if [ -s "$d/R.txt" ]; then
    packages="$packages:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
  fi
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  --extra-packages "${packages#:}" -F target/resources.ap_
