#!/bin/bash
# generate-sources step: puts the AARs' classes on the class paths, runs aapt for R and the
# resources apk, rewrites the Android Extensions plugin jar, and lays out the sources to compile
# (src/main/java less the pom's leftOut list).
# Usage: prepare.sh <basedir> <build dir> <framework-res.apk> "<left-out paths>" [lenient]
# lenient (the full compile): resource files that aapt rejects are reported and left out, so that
# the compile can go on and print the code's errors too.
set -euo pipefail
base=$1; target=$2; framework=$3; leftout=${4:-}; mode=${5:-strict}
aars=$target/aars
mkdir -p "$aars" "$target/classes" "$target/test-classes"

# 1. AARs listed by dependency:list (group:artifact:aar:version:scope:path)
resdirs=(); packages=()
: > "$aars/order.txt"
grep -E '\.aar' "$target/aar-list.txt" | sed -E 's/ -- .*//; s/^[[:space:]]+//' | while IFS= read -r line; do
  path=${line##*:}; rest=${line%:*}; scope=${rest##*:}
  dir=$aars/$(echo "$line" | cut -d: -f1,2,4 | tr : _)
  if [ ! -d "$dir" ]; then mkdir -p "$dir"; unzip -qo "$path" -d "$dir"; fi
  dest=$target/classes; [ "$scope" = test ] && dest=$target/test-classes
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qqo "$jar" -d "$dest"
  done
  rm -f "$dest"/META-INF/*.kotlin_module "$dest"/META-INF/MANIFEST.MF "$dest"/META-INF/*.SF "$dest"/META-INF/*.RSA
  if [ "$scope" != test ] && [ -s "$dir/R.txt" ] && [ -d "$dir/res" ]; then
    echo "$(wc -l < "$dir/R.txt") $dir" >> "$aars/order.txt"
  fi
done
while read -r n dir; do
  resdirs+=(-S "$dir/res")
  packages+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done < <(sort -rn "$aars/order.txt")

# 2. aapt: the app's R for kotlinc, the libraries' R for javac, the resources apk for Robolectric
rm -rf "$target/generated-sources/r" "$target/generated-sources/rlib"
mkdir -p "$target/generated-sources/r" "$target/generated-sources/rlib"
rm -rf "$target/res"; cp -a "$base/src/main/res" "$target/res"
appres=(-S "$target/res"); [ -d "$base/stubs/libs/res" ] && appres+=(-S "$base/stubs/libs/res")
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
run_aapt() {
  aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    "${appres[@]}" "${resdirs[@]}" "${assets[@]}" -J "$target/generated-sources/rlib" \
    ${extra:+--extra-packages "$extra"} -F "$target/resources.ap_" 2>&1
}
for try in 1 2 3 4 5 6 7 8; do
  if out=$(run_aapt); then break; fi
  echo "$out"
  bad=$(echo "$out" | grep -oE "^$target/res/[^:]+" | sort -u || true)
  if [ "$mode" != lenient ] || [ -z "$bad" ] || [ $try = 8 ]; then exit 1; fi
  echo "aapt: left out for this compile: ${bad//$target\/res\//}"
  rm -f $bad
done
mkdir -p "$target/generated-sources/r/com/caldalix"
mv "$target/generated-sources/rlib/com/caldalix/eentertainment" "$target/generated-sources/r/com/caldalix/"

# 3. the Android Extensions compiler plugin, loadable by the plain compiler
plugin=$(ls "$target"/plugin/kotlin-android-extensions-*.jar | head -1)
[ "$target/android-extensions.jar" -nt "$plugin" ] || java "$base/build/RewritePluginJar.java" "$plugin" "$target/android-extensions.jar"

# 4. the sources to compile: src/main/java less what the pom leaves out
rm -rf "$target/included-src"; cp -a "$base/src/main/java" "$target/included-src"
for p in $leftout; do rm -rf "$target/included-src/"$p; done
