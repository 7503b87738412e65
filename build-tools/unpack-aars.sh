#!/bin/sh
# Maven puts no AAR on a class path: unpack each one (run in target/). Its jars go into classes/
# (a test-only AAR's into test-classes/), and its res is made readable to aapt 1.
set -e
mkdir -p classes test-classes aars aars-test
for f in aar-files/all/*.aar; do
  n=$(basename "$f" .aar)
  if [ -f "aar-files/main/$n.aar" ]; then d=aars/$n; c=classes; else d=aars-test/$n; c=test-classes; fi
  [ -d "$d" ] && continue
  mkdir -p "$d"; unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$c" -x 'META-INF/*'; fi
  done
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E \
      -e 's/<id name=/<item type="id" name=/g' \
      -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' \
      -e 's/<attr format="[^"]*" (name="android:)/<attr \1/g' {} +
    find "$d/res" -path '*layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
  fi
done
