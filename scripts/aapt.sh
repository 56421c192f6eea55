#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to <target>/aars, puts their classes into the class folder,
# and makes R (for the app and every library with resources) and resources.ap_ with Debian's aapt.
# Usage: scripts/aapt.sh <target folder> <class folder> <framework-res.apk>
set -euo pipefail
target=$1
classes=$2
framework=$3
aars=$target/aars
gen=$target/generated-sources/r

mkdir -p "$classes" "$gen"
res=()
packages=()
for aar in "$aars"/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes"; fi
    done
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -I "$framework" \
    -J "$gen" -F "$target/resources.ap_" -A src/main/assets \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -S src/main/res "${res[@]}"
