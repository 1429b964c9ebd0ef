#!/usr/bin/env bash
# Build step, run by pom.xml in generate-sources: unpacks the AARs that Maven copied to
# target/aar/{main,test} into the class folders, links the app's and the main AARs' resources with
# Debian's aapt into target/resources.ap_, and tells Robolectric where that APK is.
set -euo pipefail
cd target
res=() pkgs=()
for scope in main test; do
  classes=classes; [ $scope = test ] && classes=test-classes
  for aar in aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    d=aar/unpacked/$(basename "$aar" .aar)
    rm -rf "$d" && mkdir -p "$d" $classes && unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d $classes
    done
    if [ $scope = main ] && [ -d "$d/res" ]; then
      # aapt v1 does not know aapt2's <id name="x"/>.
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
      res+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
mkdir -p generated-sources/aapt test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J generated-sources/aapt -F resources.ap_
# The checked-in R.java keeps the app's ids.
rm generated-sources/aapt/rendaro/ttrview/R.java
cat > test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/resources.ap_
android_merged_manifest=$(cd .. && pwd)/src/main/AndroidManifest.xml
android_custom_package=rendaro.ttrview
PROPS
