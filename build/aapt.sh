#!/usr/bin/env bash
# Packages src/main/AndroidManifest.xml and src/main/res with Debian's aapt into $2/resources.ap_.
# Every resource gets the id that the given R.java names: public.xml is made here from R.java for the
# resources present, and each R.id is declared, so that it can be public.
set -euo pipefail
framework=$1 out=$2
root=$(cd "$(dirname "$0")/.." && pwd)
rjava=$root/src/main/java/com/melriren/mobile/edusch/R.java
res=$out/res
rm -rf "$res" && mkdir -p "$out" && cp -r "$root/src/main/res" "$res"
mkdir -p "$res/values"
# names defined by the resources: file names, and <type name=".."> in values
defined=$(
    for d in "$res"/*/; do
        t=$(basename "$d"); t=${t%%-*}
        [ "$t" = values ] && continue
        for f in "$d"*; do [ -f "$f" ] && n=$(basename "$f") && echo "$t ${n%%.*}"; done
    done
    cat "$res"/values*/*.xml | tr '\n' ' ' | grep -oE '<(string|color|dimen|style|array|string-array|integer-array|attr|declare-styleable|item type="[a-z]+")[^>]*name="[^"]+"' |
        sed -E 's/<item type="([a-z]+)"/<\1/; s/<(string-array|integer-array)/<array/; s/^<([a-z-]+)[^>]*name="([^"]+)"/\1 \2/'
)
awk '/public static final class/{c=$5} /public static final int [A-Za-z_0-9]+ = [0-9]+;/{sub(/;/,"",$7); print c, $5, $7}' "$rjava" |
    grep -v '^styleable ' > "$out/r-ids.txt"
{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    awk '$1=="id"{printf "    <item type=\"id\" name=\"%s\"/>\n", $2}' "$out/r-ids.txt"
    echo '</resources>'
} > "$res/values/r_ids.xml"
{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    printf '%s\n' "$defined" | sort -u > "$out/defined.txt"
    awk 'NR==FNR{d[$1" "$2]=1; next} ($1=="id" || d[$1" "$2]){printf "    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", $1, $2, $3}' \
        "$out/defined.txt" "$out/r-ids.txt"
    echo '</resources>'
} > "$res/values/public.xml"
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -M "$root/src/main/AndroidManifest.xml" -S "$res" "${assets[@]}" -I "$framework" -F "$out/resources.ap_"
# Robolectric reads the package (binary resources) through this file on the test class path.
config=$out/test-classes/com/android/tools
mkdir -p "$config"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
    "$root/src/main/AndroidManifest.xml" "$out/resources.ap_" > "$config/test_config.properties"
