#!/usr/bin/env bash
# Unpacks the support-library AARs that Maven copied into target/aar, puts their classes on the
# class paths and makes R (and target/resources.apk) from the app's and the AARs' resources with aapt.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
aar="$target/aar"
rm -rf "$aar/x"
mkdir -p "$aar/x" "$target/classes" "$target/test-aar-classes" "$target/generated-sources/r"
res=()
pkgs=()
for kind in main test; do
  into="$target/classes"
  [ "$kind" = test ] && into="$target/test-aar-classes"
  for f in "$aar/$kind"/*.aar; do
    [ -e "$f" ] || continue
    [ "$kind" = test ] && [ -e "$aar/main/$(basename "$f")" ] && continue
    d="$aar/x/$(basename "$f" .aar)"
    mkdir -p "$d"
    unzip -qo "$f" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      # exit 11: an empty jar (support-v4 only gathers the others)
      [ -e "$j" ] && { unzip -qo "$j" -d "$into" -x 'META-INF/*' || [ $? = 11 ]; }
    done
    if [ "$kind" = main ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      res+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$base/src/main/res" "${res[@]}" "${assets[@]}" \
  --extra-packages "$extra:com.evrotia.commerce.tokencoin" \
  -J "$target/generated-sources/r" -F "$target/resources.apk"
