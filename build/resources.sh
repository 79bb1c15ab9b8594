#!/usr/bin/env bash
# Unpacks the aars Maven copied (classes into target/classes, test ones into target/test-libs)
# and makes R for com.pelnotra.mp3download and the support libraries with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-libs $t/generated-sources/r $t/exploded
res=()
for scope in compile provided runtime test; do
  [ -d $t/aars/$scope ] || continue
  for aar in $t/aars/$scope/*.aar; do
    d=$t/exploded/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then mkdir -p "$d"; unzip -qo "$aar" -d "$d"; fi
    dest=$t/classes; [ $scope = test ] && dest=$t/test-libs
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $dest; done
    rm -f $dest/META-INF/MANIFEST.MF
    case "$(basename "$aar")" in (appcompat*|cardview*|design*|recyclerview*|support-compat*|transition*|coordinatorlayout*|roundedimageview*|calligraphy*|library-circular*)
      [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && res+=(-S "$d/res");; esac
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages android.support.v7.appcompat:android.support.v7.cardview:android.support.coordinatorlayout:android.support.design:android.support.v7.recyclerview:android.support.compat:android.support.transition:com.makeramen.roundedimageview:uk.co.chrisjenx.calligraphy:fr.castorflex.android.circularprogressbar \
  -F $t/resources.ap_
