#!/bin/sh
# R and the resource table from Debian's aapt (Android 10): src/main/res over the AARs' res.
# Arguments: the target folder, the generated R folder, the framework apk.
set -e
target=$1; rdir=$2; framework=$3
mkdir -p "$rdir"
res=""; pk=""
for d in "$target"/aars/*; do
  [ -d "$d/res" ] && res="$res -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pk="$pk:$p"
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I "$framework" -J "$rdir" -F "$target/app.ap_" --custom-package com.peltario.fuengirola \
  --extra-packages "${pk#:}" -S src/main/res $res
