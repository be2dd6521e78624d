#!/bin/sh
# Unpacks the AAR dependencies, compiles the resources with aapt and writes Robolectric's test config.
# $1: the build directory (default target).
set -e
T=${1:-target}; mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res="-S src/main/res"; pkgs="cn.valbetor.tiny:cn.valbetor.tinyframe:com.telnenia.vn.octobycimb"
for a in $T/aar/*.aar; do
  d=${a%.aar}; rm -rf $d; mkdir -p $d; unzip -qo $a -d $d
  [ -f $d/classes.jar ] && { unzip -qqo $d/classes.jar -d $T/classes -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; }
  # aapt reads no <id/> tag, the form newer AARs write
  [ -d $d/res ] && sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' $(find $d/res -name '*.xml') 2>/dev/null || true
  [ -d $d/res ] && [ -n "$(ls $d/res)" ] && res="$res -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res $(ls -d src/main/assets 2>/dev/null | sed 's/^/-A /') --extra-packages $pkgs \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_
# the checked-in R classes stay; aapt's copies of them would clash
for r in $(cd src/main/java && find . -name R.java); do rm -f $T/generated-sources/r/$r; done
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=vn.cimbbank.octo
P
