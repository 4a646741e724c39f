#!/usr/bin/env bash
# Build step run by Maven at generate-sources: unpacks the AARs and the apklib, puts the unpacked AARs' classes on the class path,
# makes the R classes and the resource APK with aapt, and writes Robolectric's test config.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
mkdir -p "$aars" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

for file in "$target"/aar-files/*; do
  name=$(basename "$file"); name=${name%.*}
  [ -d "$aars/$name" ] || unzip -qo "$file" -d "$aars/$name"
done

res_args=() packages=()
for dir in "$aars"/*/; do
  dir=${dir%/}
  case $(basename "$dir") in
    androidx.test*) dest=$target/test-classes ;;   # test-only AARs
    *) dest=$target/classes ;;
  esac
  if [ -f "$dir/classes.jar" ]; then   # an AAR; the apklib brings sources, compiled with the app
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
    done
  fi
  [ "$dest" = "$target/classes" ] || continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done

packages+=(de.ixrolor.baselib de.ixrolor.uilib de.quavotor.android.service.info de.tormetra.tafdroid)
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$extra"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=de.ixrolor.leipzigmobil
PROPS
