#!/usr/bin/env bash
# Build step (Maven generate-sources): unpacks the Android libraries that Maven copied to
# target/aars, compiles the app's resources beside theirs with Debian's aapt into the R classes
# and target/resources.ap_ (which Robolectric loads), and makes the backend replacement's keystore.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=$1
aars=$target/aars
res_args=()
packages=()
for lib in "$aars"/*.aar "$aars"/*.apklib; do
  [ -e "$lib" ] || continue
  dir=${lib%.*}
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$lib" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      # the apklib brings an old support-v4 jar: support 28 stands instead
      [ "${jar##*/}" = android-support-v4.jar ] && continue
      [ -e "$jar" ] && { unzip -qqo "$jar" -x 'META-INF/*' -d "$target/classes" 2>/dev/null || [ $? = 11 ]; }
    done
    # an apklib brings its sources (viewpagerindicator's: IcsLinearLayout and the two indicators on it
    # override a LinearLayout member that SDK 35 made protected, and the app uses neither)
    if [ -d "$dir/src" ]; then
      mkdir -p "$target/apklib-src" && cp -r "$dir/src/." "$target/apklib-src/"
      rm -f "$target"/apklib-src/com/viewpagerindicator/{IcsLinearLayout,IconPageIndicator,TabPageIndicator}.java
    fi
  fi
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
done

mkdir -p "$target/generated-sources/r"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" --extra-packages "$extra" \
  -F "$target/resources.ap_"

if [ ! -f "$target/localhost.jks" ]; then
  keytool -genkeypair -alias localhost -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=localhost -ext san=dns:localhost -storepass changeit -keypass changeit \
    -keystore "$target/localhost.jks" >/dev/null 2>&1
fi
