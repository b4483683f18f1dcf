#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied, puts their classes on the class path and runs aapt
# once over the app's resources and theirs. Makes R (app + every AAR package), the resource apk and the
# test_config.properties that Robolectric reads. Called by exec-maven-plugin with the build directory.
set -euo pipefail
base=$(cd "$(dirname "$0")/../.." && pwd)
out=${1:-$base/target}
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"

unpack() { # unpack AAR_DIR CLASSES_DIR
    for aar in "$1"/*.aar; do
        dir="$out/aar/$(basename "$aar" .aar)"
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            unzip -qo "$aar" -d "$dir"
        fi
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
        done
    done
}
unpack "$out/aars" "$out/classes"
# AARs that only the tests need (androidx.test monitor and the like)
mkdir -p "$out/test-aars-only"
for aar in "$out"/test-aars/*.aar; do
    [ -f "$out/aars/$(basename "$aar")" ] || cp "$aar" "$out/test-aars-only/"
done
if compgen -G "$out/test-aars-only/*.aar" > /dev/null; then unpack "$out/test-aars-only" "$out/test-classes"; fi

res=() packages=()
for aar in "$out"/aars/*.aar; do
    dir="$out/aar/$(basename "$aar" .aar)"
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
    -A "$base/src/main/assets" -I "$framework" \
    -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$extra"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.welsabex.worldcuisinerecipes
PROPS
