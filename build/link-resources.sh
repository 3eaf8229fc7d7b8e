#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (and target/test-aars), links the app's res/
# with every AAR's res/ through Debian's aapt into R.java for the app and each library package
# and into target/resources.ap_ (the resources Robolectric loads), and unpacks each AAR's
# classes.jar beside the compiled classes, since Maven puts no AAR on a class path.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/generated-sources/r" && mkdir -p "$t/generated-sources/r" "$t/classes" "$t/test-classes"
res=(-S src/main/res)
pkgs=()
declare -A seen
# Material first: where it and AppCompat define the same resource, Material's wins.
for aar in "$t"/aars/material-*.aar "$t"/aars/*.aar; do
  dir="${aar%.aar}"
  [ -n "${seen[$dir]:-}" ] && continue
  seen[$dir]=1
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$t/classes"; fi
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
for aar in "$t"/test-aars/*.aar; do
  [ -e "$aar" ] && [ ! -e "$t/aars/$(basename "$aar")" ] || continue
  unzip -qo "$aar" classes.jar -d "${aar%.aar}" && unzip -qo "${aar%.aar}/classes.jar" -d "$t/test-classes"
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  -F "$t/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
