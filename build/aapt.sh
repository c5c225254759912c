#!/usr/bin/env bash
# Resources with Debian's aapt: the resource package that Robolectric loads, Robolectric's
# test_config.properties, and the R class of each package that the code takes R from: the packages
# of the first commit's hand-written R holders and of the code's R imports, less the libraries'
# (Debian's aapt writes R.java flat into -J; the one R is copied into each package).
# Numeric ids that the first commit gives are pinned in src/main/res/values/public.xml.
set -euo pipefail
framework=$1
out=$2
root=$(cd "$(dirname "$0")/.." && pwd)
manifest=$root/src/main/AndroidManifest.xml
res=$root/src/main/res
gen=$out/generated-sources/r
src=$root/src/main/java
packages=$( { find "$src" -name 'R.java' -o -name 'R$*.java' | xargs -r grep -h '^package ' | sed 's/package \(.*\);/\1/';
              grep -rhoE '^import [a-zA-Z0-9_.]+\.R;?$' "$src" | sed -E 's/import (.*)\.R;?/\1/'; } | grep -v '^androidx\.' | sort -u)
# androidx.startup reads its own R.string.androidx_startup (the AAR's classes.jar carries no R)
packages="$packages androidx.startup"

mkdir -p "$gen" "$out/classes/com/android/tools"
aapt package -f -M "$manifest" -S "$res" -I "$framework" -F "$out/resources.ap_"
tmp=$(mktemp -d)
aapt package -f -m -J "$tmp" -M "$manifest" -S "$res" -I "$framework"
for package in $packages; do
    dir=$gen/${package//.//}
    mkdir -p "$dir"
    sed "s/^package .*;/package $package;/" "$(find "$tmp" -name R.java)" > "$dir/R.java"
done
rm -rf "$tmp"
cat > "$out/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_merged_resources=$res
android_merged_assets=$root/src/main/assets
android_resource_apk=$out/resources.ap_
android_custom_package=com.obneria.greedgame
PROPS
