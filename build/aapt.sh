#!/usr/bin/env bash
# Resources with Debian's aapt: the resource package that Robolectric loads, Robolectric's
# test_config.properties, and the R class of each package that the code takes R from: the packages
# of the first commit's hand-written R holders and of the code's R imports, less the libraries'
# (Debian's aapt writes R.java flat into -J; the one R is copied into each package).
# Numeric ids that the first commit gives are pinned in src/main/res/values/public.xml.
set -euo pipefail
framework=$1
out=$2
aars=${3:-}
root=$(cd "$(dirname "$0")/.." && pwd)
manifest=$root/src/main/AndroidManifest.xml
res=$root/src/main/res
gen=$out/generated-sources/r
src=$root/src/main/java
packages=$( { find "$src" -name 'R.java' -o -name 'R$*.java' | xargs -r grep -h '^package ' | sed 's/package \(.*\);/\1/';
              grep -rhoE '^import [a-zA-Z0-9_.]+\.R;?$' "$src" | sed -E 's/import (.*)\.R;?/\1/'; } | grep -v '^androidx\.' | sort -u)

# The libraries' own resources (an AAR's res/ and the package its manifest names) are linked too,
# so that the library code finds its R; those whose resources this framework can't compile stay out.
resdirs=(-S "$res")
libs=$out/aar-res
rm -rf "$libs"
mkdir -p "$gen" "$out/classes/com/android/tools" "$libs/checkr"
# the libraries are checked against the manifest less its themes and library values (a theme or value may be a library's)
app_manifest=$manifest
mkdir -p "$libs/checkm"; manifest=$libs/checkm/AndroidManifest.xml
sed -e 's#android:theme="@style/[^"]*"##' -e 's#"@integer/google_play_services_version"#"0"#' "$app_manifest" > "$manifest"
if [ -n "$aars" ] && [ -d "$aars" ]; then
    # twice: a library whose resources use another's (appcompat uses core's attrs) links on the second pass
    for pass in 1 2; do
    for aar in "$aars"/*.aar; do
        name=$(basename "$aar" .aar)
        [[ " ${resdirs[*]} " == *" $libs/$name/res "* ]] && continue
        unzip -q -o "$aar" 'res/*' AndroidManifest.xml -d "$libs/$name" 2>/dev/null || true
        [ -d "$libs/$name/res" ] || continue
        # this aapt knows ids only in the <item type="id"> form
        find "$libs/$name/res" -path '*/values*/*.xml' -exec sed -i 's#<id name="\([^"]*\)"[ ]*/>#<item type="id" name="\1"/>#g' {} +
        # nor android:lStar (API 31), which core's ColorStateListItem names; appcompat links once core does
        find "$libs/$name/res" -path '*/values*/*.xml' -exec sed -i '/<attr name="android:lStar"\/>/d' {} +
        # nor cardview's attributes (not among the libraries), which Facebook's device-login layouts set; login and share link once common does
        find "$libs/$name/res" -path '*/layout*/*.xml' -exec sed -i -E 's#app:(card[A-Za-z]*|contentPadding)="[^"]*"##g' {} +
        if aapt package -f -M "$manifest" "${resdirs[@]}" -S "$libs/$name/res" --auto-add-overlay -I "$framework" -F "$libs/check.ap_" -m -J "$libs/checkr" >/dev/null 2>&1; then
            resdirs+=(-S "$libs/$name/res")
            packages="$packages $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$libs/$name/AndroidManifest.xml" | head -1)"
        fi
    done
    done
fi
manifest=$app_manifest
# the app's own resources that take a library's (AppCompat themes) link once the libraries are in
[ -d "$root/src/main/res-appcompat" ] && resdirs+=(-S "$root/src/main/res-appcompat")
aapt package -f -M "$manifest" "${resdirs[@]}" --auto-add-overlay -I "$framework" -F "$out/resources.ap_"
tmp=$(mktemp -d)
aapt package -f -m -J "$tmp" -M "$manifest" "${resdirs[@]}" --auto-add-overlay -I "$framework"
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
