#!/bin/bash
# Makes the app's generated sources: R (Debian's aapt, from src/main/res and each support AAR's res)
# into target/generated-sources/r with target/res/resources.ap_, and the protobuf messages
# (protoc, from src/main/proto) into target/generated-sources/proto.
set -euo pipefail
cd "$(dirname "$0")"
src=../src/main
aars=../support/target/aars
gen=target/generated-sources/r
proto=target/generated-sources/proto
mkdir -p "$gen" "$proto" target/res
res_args=(-S "$src/res")
packages=com.zalnolio.c2c:com.zhibao.store:com.zhibao.commlibs:org.platform
for dir in "$aars"/*/; do
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  res_args+=(-S "$dir/res")
  packages+=":$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
done
# assets: the charts' font, a copy of this machine's DejaVu Sans under the name the code opens
mkdir -p target/assets
cp /usr/share/fonts/truetype/dejavu/DejaVuSans.ttf target/assets/OpenSans-Regular.ttf
assets=(-A target/assets)
aapt package -f -m -J "$gen" -M "$src/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F target/res/resources.ap_ \
  --auto-add-overlay --extra-packages "$packages"
if compgen -G "$src/proto/*.proto" >/dev/null; then
  protoc -I "$src/proto" --java_out="$proto" "$src"/proto/*.proto
fi
