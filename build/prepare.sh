#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin listed, puts their
# classes on the class path (target/classes, test-only ones in target/test-classes), compiles the
# resources with Debian's aapt into cn.drabevex.android.R and a resource apk, gives each library
# its own R (subclasses of that R), and writes Robolectric's test config.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
out=${1:-$base/target}
aars=$out/aars
gen=$out/generated-sources/r
mkdir -p "$aars" "$gen" "$out/classes" "$out/test-classes/com/android/tools"

# unpack one AAR once; prints its folder
unpack() {
  local aar=$1 dir
  dir=$aars/$(basename "$aar" .aar)
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -d "$dir/res" ]; then
      # aapt 1 does not read three forms aapt2 writes
      find "$dir/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g'
      find "$dir/res" -path '*/layout*' -name '*.xml' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
    fi
    touch "$dir/.done"
  fi
  echo "$dir"
}

main=$(tr ':' '\n' < "$out/aars-main.txt" | grep -v '^$' || true)
tests=$(tr ':' '\n' < "$out/aars-test.txt" | grep -v '^$' | grep -vxF -f <(echo "$main") || true)

res_args=()
libs=()
stamp=$out/aars/.classes-$(echo "$main" | md5sum | cut -c1-8)
for aar in $main; do
  dir=$(unpack "$aar")
  libs+=("$dir")
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
done
if [ ! -f "$stamp" ] || [ ! -f "$out/classes/.aars" ]; then
  for dir in "${libs[@]}"; do
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qq -o "$jar" -x 'META-INF/*' -d "$out/classes"
    done
  done
  touch "$stamp" "$out/classes/.aars"
fi
for aar in $tests; do
  dir=$(unpack "$aar")
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qq -o "$jar" -x 'META-INF/*' -d "$out/test-classes"
  done
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
rm -rf "$gen" && mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --no-crunch --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
  --custom-package cn.drabevex.android "${assets[@]}" -F "$out/watermark.ap_"

# the libraries' R classes extend the app's one, so their static fields resolve through it
r=$gen/cn/drabevex/android/R.java
sed -i 's/public static final class/public static class/' "$r"
for dir in "${libs[@]}"; do
  [ -s "$dir/R.txt" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && [ "$pkg" != cn.drabevex.android ] || continue
  f=$gen/${pkg//.//}/R.java
  [ -f "$f" ] && continue
  mkdir -p "$(dirname "$f")"
  {
    echo "package $pkg;"
    echo "public final class R {"
    for t in $(awk '{print $2}' "$dir/R.txt" | sort -u); do
      echo "  public static final class $t extends cn.drabevex.android.R.$t {}"
    done
    echo "}"
  } > "$f"
done

cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/watermark.ap_
android_custom_package=cn.drabevex.android
EOF
