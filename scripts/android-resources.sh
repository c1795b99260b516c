#!/usr/bin/env bash
# Build step: puts the classes of the AARs that Maven copied on the class path (target/classes) and makes R and the
# compiled resources (target/resources.ap_) with Debian's aapt, the libraries' resources included.
# Usage: android-resources.sh <build dir> <framework-res.apk>
set -euo pipefail
out=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
work=$out/aar-unpacked
gen=$out/generated-sources/r
mkdir -p "$work" "$out/classes" "$gen"
res_args=()
packages=()
for aar in "$out"/aars/*.aar; do
    dir=$work/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then
                unzip -q -o "$jar" -d "$out/classes"
            fi
        done
        rm -rf "$out/classes/module-info.class" "$out/classes/META-INF/versions"
        # Debian's aapt rejects <id name=".."/> and the API 31 attribute android:lStar.
        if [ -d "$dir/res" ]; then
            find "$dir/res" -name '*.xml' -exec sed -i -e 's|<id name="\([^"]*\)"[ ]*/>|<item name="\1" type="id"/>|g' \
                -e '/<attr name="android:lStar"[ ]*\/>/d' {} +
        fi
    fi
    if [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -I "$framework" -J "$gen" -F "$out/resources.ap_" --extra-packages "$extra"
# androidx.core still reads the index of the dropped android:lStar: give it that of lStar.
find "$gen" -name R.java -exec sed -i 's/^\( *public static final int ColorStateListItem_\)lStar=\([0-9]*\);/&\n\1android_lStar=\2;/' {} +
