#!/bin/sh
# Build step run by Maven (generate-sources) from target/: opens each AndroidX/Material AAR,
# puts its classes on the class path (androidx.test's on the test class path) and runs aapt over
# the app's resources and the libraries', making R and target/res.apk for Robolectric.
set -e
base=$1
fw=$2
mkdir -p classes test-classes aar generated-sources/r
resdirs=""
pkgs=""
for f in aars/*.aar; do
  n=$(basename "$f" .aar)
  d=aar/$n
  if [ ! -f "$d/.opened" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$f" -d "$d"
    out=classes
    case $n in monitor-*|espresso-*) out=test-classes;; esac
    if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$out" -x 'META-INF/*'; fi
    touch "$d/.opened"
  fi
  if [ -d "$d/res" ]; then resdirs="$resdirs -S $d/res"; fi
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    pkgs="$pkgs:$p"
  fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $resdirs \
  -I "$fw" -J generated-sources/r --extra-packages "${pkgs#:}" -F res.apk
