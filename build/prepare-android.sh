#!/usr/bin/env bash
# Android build step run by Maven (generate-sources): unpacks the AARs copied to target/aar/{main,test},
# runs aapt over the app's and the AARs' resources (R.java + target/resources.ap_), and writes the
# test_config.properties through which Robolectric finds those resources.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$PWD
fw=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$fw" ] || { echo "need: apt-get install -y aapt android-framework-res" >&2; exit 1; }

x=target/aar-x
rm -rf "$x" target/generated-sources/r
mkdir -p "$x" target/classes target/test-classes/com/android/tools target/generated-sources/r

args=(-S src/main/res)
pkgs=()
# unpack AAR $1, put its classes into $2, add its resources to the aapt run
unpack() {
    local d="$x/$(basename "$1" .aar)" j
    mkdir -p "$d"
    unzip -qo "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$2"
    done
    [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && args+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
}
for f in target/aar/main/*.aar; do unpack "$f" target/classes; done
for f in target/aar/test/*.aar; do
    [ -f "target/aar/main/$(basename "$f")" ] || unpack "$f" target/test-classes
done

[ -d src/main/assets ] && args+=(-A src/main/assets)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml \
    "${args[@]}" -I "$fw" -F target/resources.ap_ ${extra:+--extra-packages "$extra"}

cat > target/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$root/target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.zenlero.driver
EOF
