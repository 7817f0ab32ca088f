#!/bin/sh
# Run by Maven in generate-sources: unpacks the AARs, compiles the app's resources with theirs by aapt,
# and tells Robolectric where the packed resources and the manifest are.
set -e
cd "$(dirname "$0")"
T=target
res="-S src/main/res"
packages=""
for kind in main test; do
    dest=$T/classes
    [ $kind = test ] && dest=$T/test-classes
    mkdir -p $dest
    for aar in $T/aar/$kind/*.aar; do
        [ -e "$aar" ] || continue
        dir=$T/aar/unpacked/$(basename "$aar" .aar)
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $dest
        if [ $kind = main ] && [ -s "$dir/R.txt" ]; then
            [ -d "$dir/res" ] && res="$res -S $dir/res"
            pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
            packages="${packages:+$packages:}$pkg"
        fi
    done
done
mkdir -p $T/generated-sources/aapt
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk $res -A src/main/assets \
    --extra-packages "$packages" -F $T/resources.ap_ -J $T/generated-sources/aapt
# The app's own R is src/main/java/com/solravex/mpc/R.java, whose ids public.xml pins.
rm -f $T/generated-sources/aapt/com/solravex/mpc/R.java
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.solravex.mpc
EOF
