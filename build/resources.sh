#!/usr/bin/env bash
# The Android resource build: packages src/main/res and the res/ of every AAR dependency (unpacked
# copied by maven-dependency-plugin into target/aars) with Debian's aapt into target/resources.ap_, the
# APK that Robolectric loads, and writes the R classes of the app, of com.velnelia.zypangolin and
# of each AAR's package. Each AAR's classes.jar is unpacked into target/classes; the test
# classpath's AARs (Robolectric's androidx.test ones) go into target/test-classes.
# The committed com.lm.kuailezan.Manifest and com.syverio.acmodule_jg_jverification.R stay the
# only ones: aapt's Manifest classes are dropped.
set -euo pipefail
framework=$1
out=target/generated-sources/r
mkdir -p "$out" target/classes target/test-classes
for file in target/aars/test/*.aar; do
    unzip -qo "$file" classes.jar -d target/aars/test/"$(basename "$file" .aar)"
    unzip -qo target/aars/test/"$(basename "$file" .aar)"/classes.jar -d target/test-classes
done
libs=()
packages=com.velnelia.zypangolin
for file in target/aars/*.aar; do
    [ -f "$file" ] || continue
    aar=target/aars/$(basename "$file" .aar)
    rm -rf "$aar" && unzip -qo "$file" -d "$aar"
    if [ -f "$aar/classes.jar" ]; then
        unzip -qo "$aar/classes.jar" -d target/classes
    fi
    if [ -d "$aar/res" ]; then
        libs+=(-S "$aar/res")
    fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    if [ -n "$package" ]; then
        packages="$packages:$package"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${libs[@]}" \
    -A src/main/assets -I "$framework" --extra-packages "$packages" -J "$out" -F target/resources.ap_
find "$out" -name Manifest.java -delete
