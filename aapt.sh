#!/bin/sh
# Compiles the Android resources with Debian's aapt (v1).
# usage: sh aapt.sh <project.basedir> <project.build.directory>
# Output: <build>/generated-sources/r/**/R.java (app R and one R per library package, same ids)
#         <build>/resources.ap_ (binary resources and manifest, read by Robolectric)
set -e
command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
B="$1"; T="$2"
FW=/usr/share/android-framework-res/framework-res.apk
GEN="$T/generated-sources/r"
mkdir -p "$GEN"
S=""; P="com.zenribex.appupgrade:com.minolix.aodplayer"
for d in "$T"/aars/*; do
  [ -d "$d/res" ] && S="$S -S $d/res"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && P="$P:$pkg"
done
exec aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" \
  -S "$B/src/main/res" $S \
  -A "$B/src/main/assets" \
  -I "$FW" \
  -J "$GEN" --extra-packages "$P" \
  -F "$T/resources.ap_"
