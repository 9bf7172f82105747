#!/usr/bin/env bash
# Run by the pom's antrun step with the AAR files as arguments. Unpacks each AAR into
# target/aar/NAME, then Debian's aapt makes R for the app and every AAR package into target/r,
# and the resources package target/resources.ap_ that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
rm -rf target/aar target/r
mkdir -p target/aar target/r target/test-classes/com/android/tools
res=()
packages=()
for aar in "$@"; do
  dir=target/aar/$(basename "$aar" .aar)
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  if [ -d "$dir/res" ]; then
    # aapt v1 rejects <id name="..."/> in values files.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$dir/res")
  fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J target/r -F target/resources.ap_
echo "android_resource_apk=$PWD/target/resources.ap_" > target/test-classes/com/android/tools/test_config.properties
