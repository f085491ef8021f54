#!/usr/bin/env bash
# Build step (run by the pom in generate-sources): unpacks the AARs that Maven copied to
# target/aars, puts their classes on the class path (target/classes), and runs Debian's aapt
# over src/main/res and the AARs' res to make R (for every package in $1 and each AAR's own)
# and the resource package that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=()
pkgs="$1"
# The attribute merge below rewrites the unpacked AARs, and their classes go to target/classes: when
# the set of AARs changes, unpack them anew.
(md5sum "$0"; cd "$T/aars" && md5sum *.aar) > "$T/aars.list"
if ! cmp -s "$T/aars.list" "$T/aar/.list"; then
  rm -rf "$T/aar" "$T/classes"; mkdir -p "$T/aar" "$T/classes"; cp "$T/aars.list" "$T/aar/.list"
fi
for f in "$T"/aars/*.aar; do
  n=$(basename "$f" .aar)
  d="$T/aar/$n"
  if [ ! -f "$d/.unpacked" ] || [ "$f" -nt "$d/.unpacked" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes" -x "META-INF/*" >/dev/null 2>&1 || [ $? -eq 11 ]; fi
      # Kotlin finds a library's top-level functions (viewModelScope, bundleOf, ...) through its module file.
      if [ -f "$j" ]; then unzip -qo "$j" "META-INF/*.kotlin_module" -d "$T/classes" >/dev/null 2>&1 || [ $? -eq 11 ]; fi
    done
    touch "$d/.unpacked"
  fi
  # The app's code uses androidx: the support library's resources (the same names, built for the
  # support classes) stay out of the table; its classes remain for the outside libraries that call them.
  case "$n" in com.android.support.*|android.arch.*) ;; *)
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi ;;
  esac
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
done
python3 scripts/dedupe_attrs.py src/main/res $(printf '%s\n' "${res[@]}" | grep -v '^-S$')
# Tests inline R's ids and are not recompiled when only R changes: they are then compiled anew.
rsum() { { cat "$T/generated-sources/r/com/jalrono/train/ixitrain/R.java" 2>/dev/null || true; } | md5sum; }
before=$(rsum)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" $([ -d src/main/assets ] && echo -A src/main/assets) \
  --extra-packages "$pkgs" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
[ "$before" = "$(rsum)" ] || find "$T/test-classes" -name '*.class' -delete 2>/dev/null || true
root=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$T/resources.ap_
android_custom_package=com.jalrono.train.ixitrain
PROPS
