#!/usr/bin/env bash
# Puts the classes of each AAR dependency on the class path and builds R and the
# resource APK with aapt from src/main/res, the AARs' resources and the assets.
set -euo pipefail
base=$1; target=$2
aars=$target/aars; out=$target/aar-unpacked
mkdir -p "$target/classes" "$target/generated-sources/r" "$out"
res_args=(); pkgs=()
for aar in "$aars"/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar); dir=$out/$name
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes"
  for jar in "$dir"/libs/*.jar; do [ -e "$jar" ] && unzip -qo "$jar" -d "$target/classes"; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    for f in "$dir"/res/values*/*.xml; do [ -e "$f" ] && sed -i 's/<id name=/<item type="id" name=/g' "$f"; done
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=(); [ ${#pkgs[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
aapt package -f -m --auto-add-overlay --custom-package de.thieme.prometheus.LernKarten \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${assets[@]}" "${res_args[@]}" "${extra[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
