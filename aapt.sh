#!/bin/bash
# Run by the build (pom.xml) in target/ with the project's folder as $1: unpacks the aars that
# maven-dependency-plugin copied out, puts their classes on the class paths, makes R for the app
# and every library package with one aapt run, and writes Robolectric's test config.
set -e
base=$1
res=; pkgs=
for scope in main test; do
  dest=classes; [ $scope = test ] && dest=test-classes
  mkdir -p $dest
  for aar in aars-$scope/*.aar; do
    [ -e "$aar" ] || continue
    d=${aar%.aar}; rm -rf $d; unzip -qo $aar -d $d
    [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $dest -x 'META-INF/*'
    if [ $scope = main ] && [ -d $d/res ]; then
      res="$res -S $d/res"
      pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
    fi
  done
done
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M $base/src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S $base/src/main/res $res \
  --extra-packages ${pkgs#:} -J generated-sources/r -F app.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.pribelix.talkingstopwatch\n' \
  $PWD/app.ap_ $base/src/main/AndroidManifest.xml > test-classes/com/android/tools/test_config.properties
