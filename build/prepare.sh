#!/usr/bin/env bash
# Build step between dependency resolution and compilation (run by exec-maven-plugin):
#  1. copies the first-commit sources that compile (all but those in pending.txt) to target/app-src,
#  2. unpacks each AAR's classes.jar onto target/classes and its res/ for aapt,
#  3. runs aapt to make R (app and library packages) and target/resources.ap_,
#  4. writes the file through which Robolectric finds those resources.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t="$base/target"
mkdir -p "$t/classes" "$t/generated-sources/r"

rm -rf "$t/app-src"
mkdir -p "$t/app-src"
(cd "$base/src/main/java" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' | sort) > "$t/all-sources.txt"
grep -v '^\s*#' "$base/pending.txt" | sed '/^\s*$/d' | sort > "$t/pending-sorted.txt" || true
comm -23 "$t/all-sources.txt" "$t/pending-sorted.txt" > "$t/built-sources.txt"
(cd "$base/src/main/java" && tar cf - -T "$t/built-sources.txt") | (cd "$t/app-src" && tar xf -)

extra=()
resdirs=()
for aar in "$t"/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  out="$t/aar/$name"
  if [ ! -d "$out" ]; then
    mkdir -p "$out"
    (cd "$out" && unzip -q -o "$aar")
    for jar in "$out/classes.jar" "$out"/libs/*.jar; do
      [ -f "$jar" ] && (cd "$t/classes" && unzip -q -o "$jar" -x 'META-INF/*' || [ $? -eq 1 ])
    done
  fi
  if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
    resdirs+=(-S "$out/res")
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
  fi
done

args=(package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res")
args+=("${resdirs[@]}")
args+=(-I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/resources.ap_")
if [ ${#extra[@]} -gt 0 ]; then
  args+=(--extra-packages "$(IFS=:; echo "${extra[*]}")")
fi
aapt "${args[@]}"

mkdir -p "$t/classes/com/android/tools"
cat > "$t/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.mimevel
PROPS
