#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks each AAR that copy-dependencies put in target/aars,
# puts its classes into target/classes and makes R for the app, the SDK and each library with aapt.
set -e
FRAMEWORK_RES=${1:-/usr/share/android-framework-res/framework-res.apk}
T=target
mkdir -p $T/classes $T/generated-sources/r
RES=''
PKGS=com.lordatra.smi
for aar in $T/aars/*.aar; do
  d=$T/aars/$(basename "$aar" .aar)
  rm -rf "$d"; unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
  if [ -d "$d/res/values" ]; then
    RES="$RES -S $d/res"
    PKGS=$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" \
  -S src/main/res $RES --extra-packages "$PKGS" -J $T/generated-sources/r -F $T/resources.ap_
