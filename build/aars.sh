#!/bin/sh
# Unpacks the AARs copied into target/aars: their classes go into target/classes (so javac and
# kotlinc both see them), their res/ folders and packages go to aapt, which writes R for the app
# and every library package, and target/resources.ap_ for Robolectric.
set -e
target=$1
gen=$2
base=$(cd "$(dirname "$0")/.." && pwd)
classes=$target/classes
mkdir -p "$classes" "$target/aar"
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar/$name
  # each AAR once: a new one in the list is unpacked on the next build
  [ -f "$dir/.unpacked" ] && continue
  rm -rf "$dir" && mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$j" ] && (cd "$classes" && jar xf "$j")
  done
  rm -rf "$classes/META-INF"
  touch "$dir/.unpacked"
done
res=""
pkgs=""
for dir in "$target"/aar/*/; do
  [ -d "$dir/res" ] && [ -n "$(ls "$dir/res")" ] || continue
  res="$res -S $dir/res"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  pkgs="$pkgs${pkgs:+:}$pkg"
done
mkdir -p "$gen" "$base/src/main/res"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" $res -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$target/resources.ap_" --extra-packages "$pkgs"
