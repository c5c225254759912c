#!/usr/bin/env bash
# Resources with Debian's aapt: the resource package that Robolectric loads, Robolectric's
# test_config.properties, and the R class of each package that the code takes R from (Debian's
# aapt writes R.java flat into -J, so it runs once a package and the file is moved into place).
# Numeric ids that the first commit gives are pinned in src/main/res/values/public.xml.
set -euo pipefail
framework=$1
out=$2
root=$(cd "$(dirname "$0")/.." && pwd)
manifest=$root/src/main/AndroidManifest.xml
res=$root/src/main/res
gen=$out/generated-sources/r
packages="com.obneria.greedgame com.ixtefen.sdk.android"

mkdir -p "$gen" "$out/classes/com/android/tools"
aapt package -f -M "$manifest" -S "$res" -I "$framework" -F "$out/resources.ap_"
for package in $packages; do
    tmp=$(mktemp -d)
    aapt package -f -m -J "$tmp" -M "$manifest" -S "$res" -I "$framework" --custom-package "$package"
    dir=$gen/${package//.//}
    mkdir -p "$dir"
    mv "$(find "$tmp" -name R.java)" "$dir/R.java"
    rm -rf "$tmp"
done
cat > "$out/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_merged_resources=$res
android_merged_assets=$root/src/main/assets
android_resource_apk=$out/resources.ap_
android_custom_package=com.obneria.greedgame
PROPS
