#!/usr/bin/env bash
# Maven puts no AAR on a class path: take classes.jar out of each AAR in $1 and unpack its classes into $2.
set -euo pipefail
src=$1 dest=$2
mkdir -p "$dest"
shopt -s nullglob
for aar in "$src"/*.aar; do
    stamp="$dest/.$(basename "$aar").unpacked"
    [ -f "$stamp" ] && continue
    tmp=$(mktemp -d)
    unzip -q -o "$aar" classes.jar -d "$tmp" 2>/dev/null || true
    [ -f "$tmp/classes.jar" ] && unzip -q -o "$tmp/classes.jar" -d "$dest"
    rm -rf "$tmp"
    touch "$stamp"
done
