#!/usr/bin/env bash
# Does the Android Gradle plugin's part for Maven: unpacks the AARs that copy-dependencies left in
# target/aar, puts their classes on the class path (target/classes, target/test-classes), makes R
# and the resource APK with Debian's aapt, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target
rm -rf "$t/aar/unpacked" "$t/generated-sources/r"
mkdir -p "$t/aar/unpacked" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=(-S src/main/res)
pkgs=()
for aar in "$t"/aar/main/*.aar "$t"/aar/test/*.aar; do
    [ -f "$aar" ] || continue
    d=$t/aar/unpacked/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    case "$aar" in */test/*) classes=$t/test-classes ;; *) classes=$t/classes ;; esac
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    case "$aar" in */test/*) continue ;; esac
    if [ -d "$d/res" ]; then
        # aapt 10 knows no <id name=".."/> shorthand
        find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$d/res")
    fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J "$t/generated-sources/r" -F "$t/resources.apk"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.apk
android_custom_package=io.dcloud.youchat
PROPS
