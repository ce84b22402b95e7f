#!/bin/bash
# Unpacks the support library AARs that the build copied into target/aar, puts their classes on
# the class paths, and makes R and the resource apk with Debian's aapt.
set -e
cd "$(dirname "$0")"
res=()
packages=android.support.v4:com.firebase.ui.auth
for kind in main test; do
    classes=target/classes
    [ $kind = test ] && classes=target/test-classes
    mkdir -p $classes
    for aar in $(find target/aar/$kind -name '*.aar'); do
        dir=target/aar-unpacked/$(dirname "${aar#target/aar/$kind/}" | tr / .)
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $classes
        if [ $kind = main ]; then
            [ -d "$dir/res" ] && res+=(-S "$dir/res")
            packages+=:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
        fi
    done
done
mkdir -p target/generated-sources/r target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages "$packages" -J target/generated-sources/r -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=com.korastar.myapp.android
PROPERTIES
