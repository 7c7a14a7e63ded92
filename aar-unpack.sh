#!/bin/sh
# Unpacks the AARs that maven-dependency-plugin copied and puts their classes on Maven's class paths.
# usage: sh aar-unpack.sh <project.build.directory>
#   target/aar-files/compile/*.aar -> target/aars/<name>/ ; classes.jar (+libs/*.jar) extracted into target/classes
#   target/aar-files/test/*.aar    -> target/test-aars/<name>/ ; classes extracted into target/test-classes
set -e
T="$1"
for scope in compile test; do
  if [ "$scope" = compile ]; then out="$T/aars"; dest="$T/classes"; else out="$T/test-aars"; dest="$T/test-classes"; fi
  mkdir -p "$out" "$dest"
  for f in "$T"/aar-files/$scope/*.aar; do
    [ -e "$f" ] || continue
    d="$out/$(basename "$f" .aar)"
    [ -d "$d" ] && continue            # already unpacked (incremental builds)
    mkdir -p "$d"
    (cd "$d" && jar xf "$f")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd "$dest" && jar xf "$j")
    done
  done
  rm -rf "$dest/META-INF/MANIFEST.MF"
done
