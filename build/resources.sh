#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/, puts their classes on the class paths and
# has Debian's aapt make R (final ids) and the resource apk that Robolectric loads.
set -euo pipefail
framework=$1
t=target
mkdir -p $t/aars $t/classes $t/test-classes $t/generated-sources/r
unpack() { # folder of .aar files, where their jars go
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    n=$(basename "$f" .aar)
    mkdir -p "$t/aars/$n"
    unzip -qo "$f" -d "$t/aars/$n"
    for j in "$t/aars/$n/classes.jar" "$t/aars/$n"/libs/*.jar; do
      [ -e "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*'
    done
    echo "$n"
  done
}
libs=$(unpack $t/aar-libs $t/classes)
unpack $t/aar-support $t/classes >/dev/null
unpack $t/aar-test $t/test-classes >/dev/null
res=(-S src/main/res)
pkgs=()
for n in $libs; do
  [ -d "$t/aars/$n/res" ] && res+=(-S "$t/aars/$n/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$t/aars/$n/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --min-sdk-version 21 --target-sdk-version 34 \
  -M src/main/AndroidManifest.xml -I "$framework" "${res[@]}" "${assets[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/generated-sources/r -F $t/app.ap_
