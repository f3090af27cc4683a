#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin
# copied to target/aars, puts their classes into target/classes, and has Debian's aapt make
# R (app and libraries) and the binary resources that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/aar $T/generated-sources/r $T/test-classes/com/android/tools
res=(-S src/main/res)
pkgs=()
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        (cd "$dir" && jar xf "../../aars/$name.aar")
        if [ -f "$dir/classes.jar" ]; then (cd $T/classes && jar xf "../aar/$name/classes.jar"); fi
        for lib in "$dir"/libs/*.jar; do [ -f "$lib" ] && (cd $T/classes && jar xf "../../$lib"); done
        touch "$dir/.done"
    fi
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ -d "$dir/res" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -A src/main/assets -J $T/generated-sources/r -F $T/resources.ap_ \
    ${extra:+--extra-packages "$extra"}
root=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<EOP
android_resource_apk=$root/$T/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=tosee.tocoding.com.en
EOP
