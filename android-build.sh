#!/bin/sh
# Run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied (their
# classes into target/classes, or target/test-classes for test-only ones) and links the app's
# resources with those of the AARs through Debian's aapt, making R and target/resources.ap_.
set -e
cd "$(dirname "$0")"
T=target
rm -rf "$T/res" "$T/generated-sources/r"
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/aar"
# aapt un-gzips raw *.gz and drops the extension; as *.gzip they keep their name and bytes.
cp -r src/main/res "$T/res"
for f in "$T"/res/raw/*.gz; do [ -e "$f" ] && mv "$f" "${f%.gz}.gzip"; done
RES="-S $T/res"
PKGS=""
for a in "$T"/aars-main/*.aar "$T"/aars-test/*.aar; do
  [ -e "$a" ] || continue
  name=$(basename "$a" .aar)
  out="$T/classes"
  case "$a" in
    */aars-test/*) [ -e "$T/aars-main/$name.aar" ] && continue; out="$T/test-classes" ;;
  esac
  d="$T/aar/$name"
  rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$out"
  done
  # TabLayout is only imported, never inflated: material's resources are not linked.
  case "$name" in com.google.android.material.*) continue ;; esac
  [ "$out" = "$T/classes" ] || continue
  [ -d "$d/res" ] && RES="$RES -S $d/res"
  [ -s "$d/R.txt" ] && PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES \
  ${PKGS:+--extra-packages ${PKGS#:}} \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
