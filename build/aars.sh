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
  [ -f "$dir/.unpacked-2" ] && continue
  rm -rf "$dir" && mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$j" ] && (cd "$classes" && jar xf "$j")
  done
  rm -rf "$classes/META-INF"
  # flexible-adapter 5.1.0, its only served version, is stamped for Java 21 (class version 65) though
  # its code uses nothing newer than Java 7 (no invokedynamic, old java.* members only): stamp it 61
  # (Java 17) so that javac and the JVM of Java 17 read it
  case $name in flexible-adapter-*)
    find "$classes/eu/davidea" -name '*.class' | while read -r c; do
      printf '\000\075' | dd of="$c" bs=1 seek=6 count=2 conv=notrunc 2>/dev/null
    done
  esac
  touch "$dir/.unpacked-2"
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
# a build's own resources ($3, e.g. the generator profile's) come first: aapt takes the first -S
# folder holding a resource
overlay=${3:+-S $3}
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  $overlay -S "$base/src/main/res" $res -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$target/resources.ap_" --extra-packages "$pkgs"
