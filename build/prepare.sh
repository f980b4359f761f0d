#!/usr/bin/env bash
# Lays out what Maven compiles: unpacks the AARs' classes, runs aapt over the app's and the AARs' resources
# (writing R and target/resources.ap_), and copies the sources that are in the build (all of src/main/java
# but build/excluded-sources.txt, plus stubs/) into target/sources.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
t="$root/target"
mkdir -p "$t/classes" "$t/aar" "$t/generated-sources/r" "$t/test-classes/com/android/tools"

pkgs=()
resdirs=()
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  d="$t/aar/$name"
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && unzip -qo "$aar")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd "$t/classes" && unzip -qo "$j" -x 'META-INF/*' && { unzip -qo "$j" 'META-INF/*.kotlin_module' 2>/dev/null || true; })
    done
    if [ -d "$d/res" ]; then
      # aapt 10 reads these after three plain rewrites.
      find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr) format="[^"]*" (name="android:[^"]*")#\1 \2#g' {} +
      find "$d/res" -name '*.xml' -path '*/layout*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
    touch "$d/.done"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    resdirs+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${resdirs[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -F "$t/resources.ap_"

pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$root/src/main/AndroidManifest.xml" | head -1)
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=$pkg
PROPS

rm -rf "$t/sources"; mkdir -p "$t/sources"
(cd "$root/src/main/java" && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's#^\./##' | sort \
  | grep -vxF -f <(grep -v '^#' "$root/build/excluded-sources.txt" | sed '/^$/d') \
  | xargs -d '\n' cp --parents -t "$t/sources")
[ -d "$root/stubs" ] && (cd "$root/stubs" && find . -type f \( -name '*.kt' -o -name '*.java' \) | xargs -r -d '\n' cp --parents -t "$t/sources")
echo "prepare: $(find "$t/sources" -type f | wc -l) source files in the build"
