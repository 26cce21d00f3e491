#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs onto the class path and
# makes R and each program's resource APK with aapt, plus Robolectric's test_config.
set -e
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
for a in $T/aar/*.aar; do
  n=$(basename $a .aar); d=$T/aar/$n; rm -rf $d; mkdir -p $d; unzip -qo $a -d $d
  case $n in monitor|espresso-idling-resource) out=$T/test-classes;; *) out=$T/classes;; esac
  for j in $d/classes.jar $d/libs/*.jar; do
    if [ -f $j ]; then unzip -qo $j -d $out -x 'META-INF/*'; fi
  done
done
RES="-S src/main/res -S $T/aar/appcompat-v7/res -S $T/aar/recyclerview-v7/res -S $T/aar/library/res"
EXTRA=android.support.v7.appcompat:android.support.v7.recyclerview:com.kyleduo.switchbutton
# program name, manifest
build() {
  aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M $2 $RES -A src/main/assets -I $FRAMEWORK \
    --custom-package com.norvatix.app --extra-packages $EXTRA -F $T/$1.ap_
  printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.norvatix.app\n' \
    $PWD/$T/$1.ap_ $PWD/$2 > $T/test-classes/$3
}
build main src/main/AndroidManifest.xml com/android/tools/test_config.properties
# The tv app: same res and R, its own manifest; its tests load these properties (src/test/java/support/TvRunner.java).
build tv src/tv/AndroidManifest.xml tv_test_config.properties
rm -f $T/generated-sources/r/com/norvatix/app/Manifest.java
# R is compiled here: the first commit's older R.java in src/main/java is excluded from Maven's compile.
javac -nowarn --release 8 -d $T/classes $(find $T/generated-sources/r -name '*.java')
