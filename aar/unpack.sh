#!/bin/sh
# Unpacks each AAR that copy-dependencies put in target/aars: the whole AAR into target/aar/<name>/, its
# classes.jar and libs/*.jar into target/classes. The AARs that only Robolectric needs go to target/test-aar/ and
# their classes to target/test-aar-classes. The res are rewritten for Debian's aapt, whose API 29 framework lacks
# android:lStar: it becomes a local attr of the same R field name.
set -e
cd "$(dirname "$0")/target"
rm -rf aar test-aar
for f in aars/*.aar; do
  n=$(basename "$f" .aar)
  case $n in
    monitor-*|espresso-idling-resource-*) d=test-aar/$n; out=test-aar-classes ;;
    *) d=aar/$n; out=classes ;;
  esac
  mkdir -p "$d" "$out"
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
  done
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name=#<item type="id" name=#g' -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
      -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g' {} +
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#="@id/#="@+id/#g' {} +
  fi
done
