#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the AAR dependencies (their classes go
# where javac and surefire find them), links the app's resources with theirs through aapt into
# R.java and a resources .ap_, and writes the test_config.properties that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T="$PWD/target"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-aar-classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

res=(-S src/main/res)
packages=()
unpack() { # aar, directory its classes go to
    local d="$T/aar/$(basename "$1" .aar)"
    mkdir -p "$d"
    (cd "$d" && jar xf "$1")
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$j" ] && (cd "$2" && jar xf "$j")
    done
    rm -rf "$2/META-INF"
    if [ -s "$d/R.txt" ]; then
        [ -d "$d/res" ] && res+=(-S "$d/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
}
for f in "$T"/aars/main/*.aar; do unpack "$f" "$T/classes"; done
for f in "$T"/aars/test/*.aar; do unpack "$f" "$T/test-aar-classes"; done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -M src/main/AndroidManifest.xml "${res[@]}" -I "$FRAMEWORK" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.pelrevex.app
EOF
